package org.evdevia.validation.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the maker's validation library, which can't be had.
 * A number and its label.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface LabeledIntEnumItem {
	int value();
	I18nText label();
}
