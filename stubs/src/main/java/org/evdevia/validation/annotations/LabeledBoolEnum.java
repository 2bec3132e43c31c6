package org.evdevia.validation.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the maker's validation library, which can't be had.
 * The value must be a Boolean; the labels name false and true.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LabeledBoolEnum {
	I18nText falseLabel();
	I18nText trueLabel();
}
