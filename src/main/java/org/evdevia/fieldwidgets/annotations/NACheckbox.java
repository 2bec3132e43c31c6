/*
 * A field annotation kept at run time that pairs the N/A box's mode with its label.
 */
package org.evdevia.fieldwidgets.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.evdevia.fieldwidgets.NACheckboxMode;
import org.evdevia.validation.annotations.I18nText;

/**
 * Mode and label of the field's N/A box.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NACheckbox {
	/**
	 * Has no default, so every use must name a mode.
	 */
	NACheckboxMode mode();
	/**
	 * Has no default either; the label is an I18nText.
	 */
	I18nText label();
}
