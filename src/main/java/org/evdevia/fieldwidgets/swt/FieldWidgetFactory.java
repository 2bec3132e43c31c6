/*
 * Builds the SWT field widget for one field of a class. It gets the field's FieldValidator from a
 * ValidatorFactory, then picks a widget class from the field's Java type, a PreferredWidget
 * annotation, and annotations such as ReadOnly, Password and the enum validations. Branches are
 * tested in order and the first match wins. An unknown field or unsupported type is logged and
 * yields null, which callers must check.
 */
package org.evdevia.fieldwidgets.swt;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.fieldwidgets.FieldWidgetType;
import org.evdevia.fieldwidgets.annotations.OgnlTimezone;
import org.evdevia.fieldwidgets.annotations.Password;
import org.evdevia.fieldwidgets.annotations.PreferredWidget;
import org.evdevia.fieldwidgets.annotations.ReadOnly;
import org.evdevia.fieldwidgets.annotations.TranslatedInt;
import org.evdevia.util.datetime.UtcTimestamp;
import org.evdevia.validation.FieldValidator;
import org.evdevia.validation.POJOValidator;
import org.evdevia.validation.ValidatorFactory;
import org.evdevia.validation.annotations.IntEnumValidation;
import org.evdevia.validation.annotations.LabeledBoolEnum;
import org.evdevia.validation.annotations.LabeledIntEnumValidation;
import org.evdevia.validation.annotations.LabeledStringEnumValidation;
import org.evdevia.validation.annotations.RegExValidation;
import org.evdevia.validation.annotations.StringEnumValidation;
import org.evdevia.validation.annotations.TimeZoneValidation;
import org.evdevia.validation.factories.AnnotationValidatorFactory;
import org.eclipse.swt.widgets.Composite;

public class FieldWidgetFactory {
	protected static Logger logger = Logger.getLogger(FieldWidgetFactory.class);

	private ValidatorFactory validatorFactory;

	
	public FieldWidget createFieldWidget(Class clazz, String fieldName, EditMode editMode, Composite parent) {
		// Delegates with a span of 1.
		return createFieldWidget(clazz, fieldName, editMode, parent, 1);
	}
	
	public FieldWidget createFieldWidget(Class clazz, String fieldName, EditMode editMode, Composite parent, int span) {
		// A null edit mode is treated as Edit.
		if (editMode == null) {
			editMode = EditMode.Edit;
		}

		// Without an injected factory, an AnnotationValidatorFactory is created on first use and
		// kept for later calls.
		if (validatorFactory == null) {
			validatorFactory = new AnnotationValidatorFactory();
		}
		POJOValidator pojoVal = validatorFactory.getPOJOValidator(clazz);

		FieldValidator fieldVal;
		try {
			fieldVal = pojoVal.getFieldValidator(fieldName);
		} catch (NoSuchFieldException e) {
			logger.error("createFieldWidget(" + clazz.getName() + "." + fieldName + "): NoSuchFieldExc " +
					"searching for field " + fieldName + " in class " + clazz.getName(), e);
			return null;
		}

		Class fieldClass = fieldVal.getType();
		PreferredWidget prefWidgetAnn = fieldVal.getAnnotation(PreferredWidget.class);
		ReadOnly readOnly = fieldVal.getAnnotation(ReadOnly.class);
		FieldWidgetType prefWidgetType = FieldWidgetType.UNKNOWN;
		// Without PreferredWidget, the type stays UNKNOWN, which matches none of the preference
		// checks below.
		if (prefWidgetAnn != null && prefWidgetAnn.value() != null) {
			prefWidgetType = prefWidgetAnn.value();
		}
		
		// This is tested before the type branches, so a timezone preference or TimeZoneValidation
		// turns even a String field into the timezone widget.
		if (fieldClass == TimeZone.class || prefWidgetType == FieldWidgetType.TIMEZONE
				|| fieldVal.getAnnotation(TimeZoneValidation.class) != null) {
			return new LabeledTimezoneFieldWidget(clazz, fieldVal, editMode,
					parent, span);
		} else if (fieldClass == String.class) {
			// File and directory choosers share one widget class; the boolean argument selects
			// directory mode.
			if (prefWidgetType == FieldWidgetType.FILECHOOSER
					|| prefWidgetType == FieldWidgetType.DIRECTORYCHOOSER) {
				return new LabeledFileChooserFieldWidget(clazz, fieldVal,
						editMode, parent,
						prefWidgetType == FieldWidgetType.DIRECTORYCHOOSER,
						span);
			}
			StringEnumValidation stringEnumAnn = fieldVal.getAnnotation(StringEnumValidation.class);
			LabeledStringEnumValidation labStringEnumAnn = fieldVal.getAnnotation(LabeledStringEnumValidation.class);
			// Either enum annotation or a combo preference makes a string a dropdown, even when
			// ReadOnly or Password is also present.
			if (stringEnumAnn != null || labStringEnumAnn != null ||
					prefWidgetType == FieldWidgetType.COMBO_DROPDOWN) {
				return new LabeledEnumFieldWidget(clazz, fieldVal, editMode, parent, span);
			}
			
			if (prefWidgetType == FieldWidgetType.TEXT_MULTILINE) {
				LabeledTextFieldWidget fw = new LabeledTextFieldWidget(clazz, fieldVal,
						editMode, parent, span);
				// ReadOnly on a multiline field keeps the editable widget class but makes its text
				// non-editable, and Password is not applied on this path.
				if (readOnly != null) {
					fw.textComposite.setEditable(false);
				}
				return fw;
			} else {
				LabeledStringFieldWidget fw = null;
				if (readOnly != null) {
					fw = new ReadOnlyFieldWidget(readOnly, clazz, fieldVal,
							editMode, parent, span);
				} else {
					fw = new LabeledStringFieldWidget(clazz, fieldVal, editMode, parent, span);
				}
				// Masking applies to both the read-only and the editable single-line widget.
				if (fieldVal.getAnnotation(Password.class) != null) {
					fw.textComposite.setEchoChar('*');
				}
				return fw;
			}			
		} else if (fieldClass == Boolean.class || fieldClass == boolean.class) {
			LabeledBoolEnum labBoolEnumAnn = fieldVal.getAnnotation(LabeledBoolEnum.class);
			// Boolean fields become a checkbox unless labeled values or a combo preference ask for
			// a dropdown.
			if (labBoolEnumAnn != null || prefWidgetType == FieldWidgetType.COMBO_DROPDOWN) {
				return new LabeledEnumFieldWidget(clazz, fieldVal, editMode, parent, span);
			} else {
				return new LabeledCheckboxFieldWidget(clazz, fieldVal, editMode, parent, span);
			}
		} else if (
				Calendar.class.isAssignableFrom(fieldClass) ||
				UtcTimestamp.class.isAssignableFrom(fieldClass) ||
				Date.class.isAssignableFrom(fieldClass)) {
			// ReadOnly date fields get the generic read-only widget, so DATETIME and OgnlTimezone
			// have no effect for them.
			if (readOnly != null) {
				return new ReadOnlyFieldWidget(readOnly, clazz, fieldVal,
						editMode, parent, span);
			}
			
			boolean withTime = false;
			// A time part is shown only with the DATETIME preference; any other preference gives a
			// date-only widget.
			if (prefWidgetType == FieldWidgetType.DATETIME)
				withTime = true;
			// This is null when the annotation is absent and is passed on as is.
			OgnlTimezone ognlTimezone = fieldVal.getAnnotation(OgnlTimezone.class);
			return new LabeledDateTimeFieldWidget(clazz, fieldVal, editMode,
						parent, span, withTime, ognlTimezone);
		} else if (fieldClass == Long.class || fieldClass == long.class) {
			// Long fields end here, ahead of the integral-type branch, so they get a text int
			// widget regardless of enum annotations or a combo or SPINNER preference.
			LabeledIntFieldWidget fw = null;
			if (readOnly != null) {
				fw = new ReadOnlyIntFieldWidget(readOnly, clazz, fieldVal,
						editMode, parent, span);
			} else {
				fw = new LabeledIntFieldWidget(clazz, fieldVal, editMode,
						parent, span);
			}
			return fw;
		} else if (fieldClass == Byte.class || fieldClass == byte.class ||
				fieldClass == Short.class || fieldClass == short.class ||
				fieldClass == Integer.class || fieldClass == int.class ||
				fieldClass == Long.class || fieldClass == long.class
				) {
			IntEnumValidation intEnumAnn = fieldVal.getAnnotation(IntEnumValidation.class);
			LabeledIntEnumValidation labeledIntEnumAnn = fieldVal.getAnnotation(LabeledIntEnumValidation.class);
			// Int enum annotations or a combo preference give a dropdown before any spinner or
			// text choice is made.
			if (intEnumAnn != null || labeledIntEnumAnn != null ||
					prefWidgetType == FieldWidgetType.COMBO_DROPDOWN) {
				return new LabeledEnumFieldWidget(clazz, fieldVal, editMode, parent, span);
			}
			TranslatedInt transIntAnn = fieldVal.getAnnotation(TranslatedInt.class);
			// TranslatedInt or a SPINNER preference always yields a spinner. Otherwise a text
			// widget is used only with TEXT_SINGLE_LINE or RegExValidation, so a plain int field
			// gets a spinner, and ReadOnly is honoured only on the text path.
			if (transIntAnn == null && prefWidgetType != FieldWidgetType.SPINNER) {
				RegExValidation reAnn = fieldVal.getAnnotation(RegExValidation.class);

				if (prefWidgetType == FieldWidgetType.TEXT_SINGLE_LINE ||
						reAnn != null) {
					LabeledIntFieldWidget fw = null;
					if (readOnly != null) {
						fw = new ReadOnlyIntFieldWidget(readOnly, clazz, fieldVal,
								editMode, parent, span);
					} else {
						fw = new LabeledIntFieldWidget(clazz, fieldVal, editMode,
								parent, span);
					}
					return fw;
				} else {
					return new LabeledSpinnerFieldWidget(clazz, fieldVal, editMode,
							parent, span);
				}
			} else {
				return new LabeledSpinnerFieldWidget(clazz, fieldVal, editMode,
						parent, span);
			}
			
		} else if (fieldClass == Double.class || fieldClass == double.class ||
				fieldClass == Float.class || fieldClass == float.class) {
			return new LabeledFloatingpointFieldWidget(clazz, fieldVal, editMode, parent, span);
		} else if (fieldClass == byte[].class) {
			return new LabeledByteArrayFieldWidget(clazz, fieldVal, editMode, parent, span);
		} else {
			// Types matched by no branch, such as char or any other class, are logged and yield
			// null.
			logger.error("createFieldWidget(" + clazz.getName() + "." + fieldName + "): " +
					"Unsupported field type not supported: " + fieldClass.getName());
			return null;
		}
	}
	
	public ValidatorFactory getValidatorFactory() {
		// Null until the first createFieldWidget call or an explicit set.
		return validatorFactory;
	}
	
	public void setValidatorFactory(ValidatorFactory validatorFactory) {
		// A factory set before the first call replaces the default AnnotationValidatorFactory;
		// setting null makes the next call create a new default.
		this.validatorFactory = validatorFactory;
	}
}
