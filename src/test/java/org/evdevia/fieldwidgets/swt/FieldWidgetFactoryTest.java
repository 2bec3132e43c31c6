/*
 * Checks which widget class the factory picks for each field of a sample class, going by the
 * field's Java type and its annotations. Each widget is made through the base's widget helper,
 * which also adds it to the shared group, so later lookups by field name return the same instance.
 * Beyond the class, the test checks three more things: the echo character of a password field, how
 * many date/time controls a plain date field gets compared with a calendar field that prefers
 * DATETIME, and that an unsupported type or an unknown field name gives null.
 */
package org.evdevia.fieldwidgets.swt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.fieldwidgets.FieldWidgetType;
import org.evdevia.fieldwidgets.annotations.Password;
import org.evdevia.fieldwidgets.annotations.PreferredWidget;
import org.evdevia.fieldwidgets.annotations.ReadOnly;
import org.evdevia.util.datetime.UtcTimestamp;
import org.evdevia.validation.annotations.I18nText;
import org.evdevia.validation.annotations.LabeledBoolEnum;
import org.evdevia.validation.annotations.LabeledIntEnumItem;
import org.evdevia.validation.annotations.LabeledIntEnumValidation;
import org.evdevia.validation.annotations.RegExValidation;
import org.evdevia.validation.annotations.StringEnumValidation;
import org.evdevia.validation.annotations.TimeZoneValidation;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.junit.Test;

public class FieldWidgetFactoryTest extends FormTestBase {

	/**
	 * One field per case the factory tells apart; no values are ever set, because only the
	 * declared types and annotations are read. FormTest reuses this class to build every kind of
	 * widget at once.
	 */
	static class AllKinds {
		String name;
		@PreferredWidget(FieldWidgetType.TEXT_MULTILINE) String notes;
		@Password String secret;
		@ReadOnly String fixed;
		@StringEnumValidation({"a", "b"}) String choice;
		@PreferredWidget(FieldWidgetType.COMBO_DROPDOWN) String comboText;
		@PreferredWidget(FieldWidgetType.FILECHOOSER) String file;
		@PreferredWidget(FieldWidgetType.DIRECTORYCHOOSER) String dir;
		TimeZone zone;
		@PreferredWidget(FieldWidgetType.TIMEZONE) String zoneId;
		@TimeZoneValidation String validatedZoneId;
		Boolean flag;
		@LabeledBoolEnum(falseLabel = @I18nText("off"), trueLabel = @I18nText("on")) Boolean onOff;
		@PreferredWidget(FieldWidgetType.COMBO_DROPDOWN) boolean comboFlag;
		Date day;
		@PreferredWidget(FieldWidgetType.DATETIME) Calendar moment;
		UtcTimestamp stamp;
		@ReadOnly Date created;
		Long big;
		@ReadOnly long fixedBig;
		Integer count;
		@LabeledIntEnumValidation({@LabeledIntEnumItem(value = 1, label = @I18nText("one"))}) Integer level;
		@PreferredWidget(FieldWidgetType.COMBO_DROPDOWN) byte comboByte;
		@PreferredWidget(FieldWidgetType.TEXT_SINGLE_LINE) short typed;
		@RegExValidation("[0-9]+") Integer matched;
		double ratio;
		Float part;
		byte[] bytes;
		List list;
	}

	@Test
	public void picksTheWidgetFromTypeAndAnnotations() {
		// Pairs of field name and expected widget class. ReadOnly wins over the type: a read-only
		// Date gets ReadOnlyFieldWidget and a read-only long gets ReadOnlyIntFieldWidget. An
		// Integer gets a spinner unless another annotation or preference applies, as with level
		// and matched.
		Object[][] expected = {
			{"name", LabeledStringFieldWidget.class}, {"notes", LabeledTextFieldWidget.class},
			{"secret", LabeledStringFieldWidget.class}, {"fixed", ReadOnlyFieldWidget.class},
			{"choice", LabeledEnumFieldWidget.class}, {"comboText", LabeledEnumFieldWidget.class},
			{"file", LabeledFileChooserFieldWidget.class}, {"dir", LabeledFileChooserFieldWidget.class},
			{"zone", LabeledTimezoneFieldWidget.class}, {"zoneId", LabeledTimezoneFieldWidget.class},
			{"validatedZoneId", LabeledTimezoneFieldWidget.class}, {"flag", LabeledCheckboxFieldWidget.class},
			{"onOff", LabeledEnumFieldWidget.class}, {"comboFlag", LabeledEnumFieldWidget.class},
			{"day", LabeledDateTimeFieldWidget.class}, {"moment", LabeledDateTimeFieldWidget.class},
			{"stamp", LabeledDateTimeFieldWidget.class}, {"created", ReadOnlyFieldWidget.class},
			{"big", LabeledIntFieldWidget.class}, {"fixedBig", ReadOnlyIntFieldWidget.class},
			{"count", LabeledSpinnerFieldWidget.class}, {"level", LabeledEnumFieldWidget.class},
			{"comboByte", LabeledEnumFieldWidget.class}, {"typed", LabeledIntFieldWidget.class},
			{"matched", LabeledIntFieldWidget.class}, {"ratio", LabeledFloatingpointFieldWidget.class},
			{"part", LabeledFloatingpointFieldWidget.class}, {"bytes", LabeledByteArrayFieldWidget.class},
		};
		for (Object[] e : expected) {
			FieldWidget fw = widget(AllKinds.class, (String) e[0], EditMode.Edit);
			// The field name is the assertion message, so a failure names the field whose widget
			// class differs.
			assertEquals((String) e[0], e[1], fw.getClass());
		}
		// The lookup only works because the loop above already added the secret field to the
		// group.
		assertEquals('*', ((LabeledStringFieldWidget) group.getFieldWidgetByFieldName("secret"))
				.getTextComposite().getEchoChar());
		// A Date field has one DateTime control next to its today button, while a Calendar that
		// prefers DATETIME has two.
		assertEquals(1, dateTimeControls("day"));
		assertEquals(2, dateTimeControls("moment"));
		// Null both for a type with no widget and for a name with no field; in either case the
		// helper adds nothing to the group.
		assertNull(widget(AllKinds.class, "list", EditMode.Edit));
		assertNull(widget(AllKinds.class, "missing", EditMode.Edit));
	}

	/**
	 * Counts the DateTime controls that share a parent with the widget's today button.
	 */
	private int dateTimeControls(String fieldName) {
		LabeledDateTimeFieldWidget fw = (LabeledDateTimeFieldWidget) group.getFieldWidgetByFieldName(fieldName);
		int n = 0;
		for (Control c : fw.getTodayBtn().getParent().getChildren()) {
			if (c instanceof DateTime)
				n++;
		}
		return n;
	}
}
