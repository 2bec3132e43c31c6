package org.evdevia.validation.validators;

/**
 * Stand-in for the maker's validation library, which can't be had.
 * Value validator of a field without validation annotations: it accepts any value but a
 * missing one of a mandatory field.
 */
public class NopValidator {
	protected final boolean mandatory;

	public NopValidator(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public boolean validate(Object value) {
		return value != null || !mandatory;
	}
}
