package org.evdevia.validation;

import java.util.Map;

/**
 * Stand-in for the maker's validation library, which can't be had.
 * Holds the field validators of one POJO class by field name.
 */
public class POJOValidator {
	private final Map<String, FieldValidator> fieldValidators;

	public POJOValidator(Map<String, FieldValidator> fieldValidators) {
		this.fieldValidators = fieldValidators;
	}

	public FieldValidator getFieldValidator(String fieldName) throws NoSuchFieldException {
		FieldValidator fv = fieldValidators.get(fieldName);
		if (fv == null)
			throw new NoSuchFieldException(fieldName);
		return fv;
	}
}
