/*
 * Defines a fixed set of widget-kind constants, including an UNKNOWN member, with no behavior.
 */
package org.evdevia.fieldwidgets;

/**
 * Simple UI elements.
 *
 */
public enum FieldWidgetType {
    TEXT_SINGLE_LINE, TEXT_MULTILINE, SPINNER, COMBO_DROPDOWN, RADIOS, CHECKBOX, DATETIME, UNKNOWN,
    TIMEZONE, FILECHOOSER, DIRECTORYCHOOSER
};
