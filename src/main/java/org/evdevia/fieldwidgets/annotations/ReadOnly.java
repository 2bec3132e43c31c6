package org.evdevia.fieldwidgets.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.evdevia.fieldwidgets.ReadOnlyFormat;

/**
 * The field is shown read-only, in the given format.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ReadOnly {
	ReadOnlyFormat format() default ReadOnlyFormat.TEXT;
}
