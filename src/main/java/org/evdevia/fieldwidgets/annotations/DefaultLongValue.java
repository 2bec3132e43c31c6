/*
 * Kept at run time on fields only, so form code can read it by reflection.
 */
package org.evdevia.fieldwidgets.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Default value of a long field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DefaultLongValue {
	/**
	 * An int literal such as 7 widens to long, so no L suffix is needed.
	 */
	long value();
}
