package org.evdevia.validation;

/**
 * Stand-in for the maker's validation library, which can't be had.
 * Gives the validator of a POJO class.
 */
public interface ValidatorFactory {
	public POJOValidator getPOJOValidator(Class clazz);
}
