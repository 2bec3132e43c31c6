package org.evdevia.fieldwidgets;

/**
 * How a read-only widget renders its value.
 */
public enum ReadOnlyFormat {
	TEXT, DATE, DATE_TIME, ISO_DATE_TIME
}
