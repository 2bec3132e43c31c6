package org.evdevia.fieldwidgets;

/**
 * Meaning of the N/A box: Negative (ticked means null), Positive (ticked means a value is
 * present), NoCheckbox (no box).
 */
public enum NACheckboxMode {
	Negative, Positive, NoCheckbox
}
