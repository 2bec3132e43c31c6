package org.evdevia.validation.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the maker's validation library, which can't be had.
 * A string and its label.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface LabeledStringEnumItem {
	String value();
	I18nText label();
}
