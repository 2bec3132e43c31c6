/*
 * A field annotation kept at run time that names the FieldWidgetType to use, as Contact's notes,
 * photo and nextCall do.
 */
package org.evdevia.fieldwidgets.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.evdevia.fieldwidgets.FieldWidgetType;

/**
 * Widget type preferred for the field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PreferredWidget {
	/**
	 * Required, since it has no default widget type.
	 */
	FieldWidgetType value();
}
