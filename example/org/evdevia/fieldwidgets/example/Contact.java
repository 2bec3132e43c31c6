/*
 * Example data object whose package-private fields cover text, dates, booleans, numbers and a byte
 * array, each carrying the annotations that pick its label, widget, echo, read-only format,
 * allowed values or spinner scale; Example sets these fields directly because it shares the
 * package.
 */
package org.evdevia.fieldwidgets.example;

import java.util.Date;

import org.evdevia.fieldwidgets.FieldWidgetType;
import org.evdevia.fieldwidgets.ReadOnlyFormat;
import org.evdevia.fieldwidgets.annotations.LabelText;
import org.evdevia.fieldwidgets.annotations.Password;
import org.evdevia.fieldwidgets.annotations.PreferredWidget;
import org.evdevia.fieldwidgets.annotations.ReadOnly;
import org.evdevia.fieldwidgets.annotations.TranslatedInt;
import org.evdevia.validation.annotations.I18nText;
import org.evdevia.validation.annotations.LabeledIntEnumItem;
import org.evdevia.validation.annotations.LabeledIntEnumValidation;
import org.evdevia.validation.annotations.RangeValidation;
import org.evdevia.validation.annotations.StringEnumValidation;
import org.evdevia.validation.annotations.TimeZoneValidation;

/**
 * The example's POJO: one field of each kind the factory handles.
 */
public class Contact {
	@LabelText(@I18nText("Name")) String name;
	@PreferredWidget(FieldWidgetType.TEXT_MULTILINE) String notes;
	@Password String password;
	@ReadOnly(format = ReadOnlyFormat.DATE_TIME) Date created;
	/**
	 * Only the two listed strings pass validation.
	 */
	@StringEnumValidation({"private", "business"}) String kind;
	@TimeZoneValidation String timezone;
	@PreferredWidget(FieldWidgetType.FILECHOOSER) @LabelText(@I18nText("Photo file")) String photo;
	Boolean active;
	Date birthday;
	@PreferredWidget(FieldWidgetType.DATETIME) Date nextCall;
	Long phone;
	/**
	 * The spinner shows minutes with the unit name, and validation keeps the value from 0 to 1440,
	 * the minutes in 24 hours.
	 */
	@TranslatedInt(unitName = "min") @RangeValidation(minValue = 0, maxValue = 1440) int callLength;
	/**
	 * Only 1 and 2 are valid, and the widget shows them by their labels.
	 */
	@LabeledIntEnumValidation({@LabeledIntEnumItem(value = 1, label = @I18nText("low")),
		@LabeledIntEnumItem(value = 2, label = @I18nText("high"))}) Integer priority;
	double rating;
	byte[] key;
}
