package org.evdevia.fieldwidgets.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Spinner scaling of a whole-number field: the spinner holds the value times factor.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TranslatedInt {
	int factor() default 1;
	int spinnerStep() default 1;
	int spinnerPageStep() default 10;
	String unitName() default "";
	boolean roundUp() default false;
	int digits() default 0;
}
