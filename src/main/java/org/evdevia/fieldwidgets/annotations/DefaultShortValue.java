/*
 * Kept at run time on fields only, so form code can read it by reflection.
 */
package org.evdevia.fieldwidgets.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Default value of a short field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DefaultShortValue {
	/**
	 * An int literal fits here only if it lies in -32768 to 32767; others need a cast.
	 */
	short value();
}
