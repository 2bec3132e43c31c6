package org.evdevia.fieldwidgets;

/**
 * How a form treats its POJO: Create shows the defaults, Edit and View show the POJO's values.
 */
public enum EditMode {
	Create, Edit, View
}
