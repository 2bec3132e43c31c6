/*
 * Checks German texts under a default locale set before any widget is made. It covers a label and
 * tooltip from I18nText keys, the N/A box text, and a plain field whose label stays its name. It
 * also covers the first item of a mandatory enum combo, a region item of the time zone widget, and
 * a read-only date shown in German order.
 */
package org.evdevia.fieldwidgets.swt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.fieldwidgets.ReadOnlyFormat;
import org.evdevia.fieldwidgets.annotations.LabelText;
import org.evdevia.fieldwidgets.annotations.ReadOnly;
import org.evdevia.fieldwidgets.annotations.TooltipText;
import org.evdevia.validation.annotations.I18nText;
import org.evdevia.validation.annotations.Mandatory;
import org.evdevia.validation.annotations.StringEnumValidation;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs in a JVM of its own (see the pom), since the widgets translate their texts once.
 */
public class LanguageTest extends FormTestBase {

	static class Pojo {
		/**
		 * The key Other must come out as Andere, and the tooltip joins the label with the N/A
		 * text.
		 */
		@LabelText(@I18nText("Other")) @TooltipText(@I18nText("N/A")) String labeled;
		String plain;
		@Mandatory @StringEnumValidation({"a"}) String choice;
		java.util.TimeZone zone;
		@ReadOnly(format = ReadOnlyFormat.DATE) Calendar day;
	}

	@BeforeClass
	public static void german() {
		// Set in BeforeClass so the locale already holds when the first widget in this JVM
		// translates its texts.
		Locale.setDefault(Locale.GERMAN);
	}

	@Test
	public void labelsAndTheWidgetsOwnTextsAreTranslated() {
		LabeledStringFieldWidget labeled = (LabeledStringFieldWidget) widget(Pojo.class, "labeled", EditMode.Edit);
		assertEquals("Andere", labeled.getLabelComposite().getText());
		assertEquals("Andere: n.v.", labeled.getLabelComposite().getToolTipText());
		assertEquals("n.v.", labeled.naCheckbox.getText());
		assertEquals("plain", widget(Pojo.class, "plain", EditMode.Edit).label());

		LabeledEnumFieldWidget choice = (LabeledEnumFieldWidget) widget(Pojo.class, "choice", EditMode.Edit);
		// A mandatory enum combo starts with a prompt item ahead of the allowed values.
		assertEquals("-- Bitte ausw\u00e4hlen --", choice.getCombo().getItem(0));
		LabeledTimezoneFieldWidget zone = (LabeledTimezoneFieldWidget) widget(Pojo.class, "zone", EditMode.Edit);
		assertTrue(Arrays.asList(zone.regionCombo.getItems()).contains("Andere"));

		FieldWidget day = widget(Pojo.class, "day", EditMode.Edit);
		day.setDisplayedValue(new GregorianCalendar(2024, Calendar.MARCH, 9));
		// The DATE read-only format follows the locale: day.month.year with two-digit day and
		// month.
		assertEquals("09.03.2024", ((ReadOnlyFieldWidget) day).getText());
	}
}
