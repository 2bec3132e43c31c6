package org.evdevia.validation.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the maker's validation library, which can't be had.
 * A translatable text.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface I18nText {
	String value();
}
