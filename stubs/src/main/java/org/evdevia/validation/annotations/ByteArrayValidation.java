package org.evdevia.validation.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the maker's validation library, which can't be had.
 * The value must be a byte array within these length bounds; a positive length fixes it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ByteArrayValidation {
	int minLength() default 1;
	int maxLength() default 256;
	int length() default 0;
}
