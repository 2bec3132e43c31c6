/*
 * Checks read-only widgets in View mode. Each ReadOnlyFormat shows its value in its own form, and
 * a null value shows as three dashes. The original object comes back through the map view and
 * updatePojo, and the text cannot be edited. The group stays valid even though a Mandatory field
 * is empty.
 */
package org.evdevia.fieldwidgets.swt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.fieldwidgets.ReadOnlyFormat;
import org.evdevia.fieldwidgets.annotations.ReadOnly;
import org.evdevia.util.datetime.UtcTimestamp;
import org.evdevia.validation.annotations.Mandatory;
import org.junit.Test;

public class ReadOnlyFieldTest extends FormTestBase {

	static class Pojo {
		@ReadOnly @Mandatory String text;
		@ReadOnly(format = ReadOnlyFormat.DATE) Date day;
		@ReadOnly(format = ReadOnlyFormat.DATE_TIME) Calendar moment;
		@ReadOnly(format = ReadOnlyFormat.ISO_DATE_TIME) UtcTimestamp stamp;
		@ReadOnly(format = ReadOnlyFormat.ISO_DATE_TIME) Date isoDay;
		@ReadOnly long count;
		@ReadOnly Long none;
	}

	private String shown(String field) {
		return ((LabeledStringFieldWidget) group.getFieldWidgetByFieldName(field)).getText();
	}

	@Test
	public void showsTheValueInItsFormatAndReturnsItUnchanged() {
		for (String field : new String[] {"text", "day", "moment", "stamp", "isoDay", "count", "none"})
			widget(Pojo.class, field, EditMode.View);
		Pojo p = new Pojo();
		p.day = new GregorianCalendar(2024, Calendar.MARCH, 9).getTime();
		p.moment = new GregorianCalendar(2024, Calendar.MARCH, 9, 13, 45, 10);
		Calendar berlin = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"));
		berlin.setTimeInMillis(0);
		p.stamp = new UtcTimestamp(berlin);
		p.isoDay = new Date(0);
		p.count = 42;
		p.none = 5L;
		group.setPojo(p);
		// The pojo changes after loading; revertDisplayed reloads it, so none then shows as null.
		p.none = null;
		group.revertDisplayed();

		// Both the null Mandatory text and the reloaded null Long show as three dashes.
		assertEquals("---", shown("text"));
		assertEquals("2024-03-09", shown("day"));
		assertEquals("2024-03-09 13:45:10", shown("moment"));
		// ISO_DATE_TIME keeps the calendar's own zone, so the zero instant shows with a +01:00
		// offset. A plain Date in the next line is shown in UTC with a Z suffix.
		assertEquals("1970-01-01T01:00:00+01:00", shown("stamp"));
		assertEquals("1970-01-01T00:00:00Z", shown("isoDay"));
		assertEquals("42", shown("count"));
		assertEquals("---", shown("none"));
		// The map view returns the very timestamp object, and updatePojo leaves the field holding
		// the same reference.
		assertSame(p.stamp, group.get("stamp"));

		Object stamp = p.stamp;
		group.updatePojo();
		assertSame(stamp, p.stamp);
		assertEquals(42, p.count);
		assertTrue(group.isValid());
		// The read-only widgets' texts are not editable, whether the field is a number or a date.
		assertFalse(((LabeledStringFieldWidget) group.getFieldWidgetByFieldName("count")).getTextComposite().getEditable());
		assertFalse(((LabeledStringFieldWidget) group.getFieldWidgetByFieldName("day")).getTextComposite().getEditable());
	}
}
