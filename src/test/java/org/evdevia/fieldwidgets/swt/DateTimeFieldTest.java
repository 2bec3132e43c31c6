/*
 * Tests the DATETIME widget for Date, Calendar and UtcTimestamp fields. It covers round-trips
 * through the POJO, the today button and the popup calendar behind the "..." button, and time
 * zones chosen through OgnlTimezone from another value in the group, with fallbacks. It also
 * checks that a value is shown in the zone it is read in and that null ticks the N/A box. Most
 * tests set values on the pickers and compare instants built with an explicit zone, so the results
 * do not depend on the machine's zone except where the default zone is the subject.
 */
package org.evdevia.fieldwidgets.swt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.Instant;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.fieldwidgets.FieldWidgetType;
import org.evdevia.fieldwidgets.annotations.OgnlTimezone;
import org.evdevia.fieldwidgets.annotations.PreferredWidget;
import org.evdevia.util.datetime.UtcTimestamp;
import org.evdevia.validation.annotations.TimeZoneValidation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.junit.Test;

public class DateTimeFieldTest extends FormTestBase {

	static class Pojo {
		Date day;
		@PreferredWidget(FieldWidgetType.DATETIME) Calendar moment;
		@PreferredWidget(FieldWidgetType.DATETIME) UtcTimestamp stamp;
		@TimeZoneValidation String zoneId;
		TimeZone zone;
		@PreferredWidget(FieldWidgetType.DATETIME) @OgnlTimezone("zoneId") Date byId;
		@PreferredWidget(FieldWidgetType.DATETIME) @OgnlTimezone("zone") Date byZone;
		@PreferredWidget(FieldWidgetType.DATETIME) @OgnlTimezone(value = "zoneId", defaultTimeZone = "Asia/Tokyo") Date withDefault;
		@PreferredWidget(FieldWidgetType.DATETIME) @OgnlTimezone("tz") Date start;
	}

	/**
	 * Finds a widget that an earlier widget() call added to the group.
	 */
	private LabeledDateTimeFieldWidget dateTime(String field) {
		return (LabeledDateTimeFieldWidget) group.getFieldWidgetByFieldName(field);
	}

	/**
	 * The date picker, the "..." button, the time picker if any, in the row's order.
	 */
	private static Control[] controls(LabeledDateTimeFieldWidget fw) {
		// Keeps DateTime controls and the "..." button among the today button's siblings, in child
		// order, and skips every other sibling.
		java.util.List<Control> ret = new java.util.ArrayList<Control>();
		for (Control c : fw.getTodayBtn().getParent().getChildren()) {
			if (c instanceof DateTime || (c instanceof Button && "...".equals(((Button) c).getText())))
				ret.add(c);
		}
		return ret.toArray(new Control[0]);
	}

	/**
	 * Uses the default time zone, and the month counts from zero.
	 */
	private static Calendar calendar(int year, int month, int day, int hour, int minute, int second) {
		return new GregorianCalendar(year, month, day, hour, minute, second);
	}

	@Test
	public void calendarDateAndTimestampRoundTrip() {
		for (String field : new String[] {"day", "moment", "stamp"})
			widget(Pojo.class, field, EditMode.Edit);
		Pojo p = new Pojo();
		// day has no PreferredWidget but still gets a LabeledDateTimeFieldWidget, as the cast in
		// the next test shows.
		p.day = calendar(2024, Calendar.MARCH, 9, 0, 0, 0).getTime();
		p.moment = calendar(2024, Calendar.MARCH, 9, 13, 45, 10);
		p.stamp = new UtcTimestamp(calendar(1999, Calendar.DECEMBER, 31, 23, 59, 58));
		group.setPojo(p);
		DateTime time = (DateTime) controls(dateTime("moment"))[2];
		assertEquals(13, time.getHours());
		// Only the minutes change, so the seconds value of 10 must survive the round-trip.
		time.setMinutes(50);
		Date day = p.day;
		// The fields are cleared so the asserts show updatePojo wrote fresh values instead of
		// leaving old ones.
		p.day = null;
		p.moment = null;
		p.stamp = null;
		group.updatePojo();
		assertEquals(day, p.day);
		// 13:45:10 with the minutes set to 50 gives 13:50:10.
		assertEquals(calendar(2024, Calendar.MARCH, 9, 13, 50, 10).getTimeInMillis(), p.moment.getTimeInMillis());
		assertEquals(calendar(1999, Calendar.DECEMBER, 31, 23, 59, 58).getTimeInMillis(),
				p.stamp.toCalendar().getTimeInMillis());
	}

	@Test
	public void todayButtonAndCalendarPopupSetTheDate() {
		LabeledDateTimeFieldWidget day = (LabeledDateTimeFieldWidget) widget(Pojo.class, "day", EditMode.Edit);
		Pojo p = new Pojo();
		p.day = calendar(2000, Calendar.JANUARY, 1, 0, 0, 0).getTime();
		group.setPojo(p);
		Control[] controls = controls(day);
		// Clicking "..." opens a popup shell whose first child is a DateTime calendar.
		controls[1].notifyListeners(SWT.Selection, new Event());
		DateTime popup = (DateTime) shell.getShells()[0].getChildren()[0];
		assertEquals(2000, popup.getYear());
		popup.setDate(2010, Calendar.JUNE, 15);
		// Selecting in the popup writes that date into the widget at midnight.
		popup.notifyListeners(SWT.Selection, new Event());
		assertEquals(calendar(2010, Calendar.JUNE, 15, 0, 0, 0).getTime(), day.getDisplayedValue());

		day.getTodayBtn().notifyListeners(SWT.Selection, new Event());
		Calendar today = Calendar.getInstance();
		DateTime picker = (DateTime) controls[0];
		assertEquals(today.get(Calendar.YEAR), picker.getYear());
		// Only the year and the day of the year are compared, since the date picker holds no time
		// of day.
		assertEquals(today.get(Calendar.DAY_OF_YEAR), calendar(picker.getYear(), picker.getMonth(), picker.getDay(), 0, 0, 0)
				.get(Calendar.DAY_OF_YEAR));
	}

	@Test
	public void ognlTimezoneTakesAnotherFieldThenTheDefaultZoneOfTheAnnotationThenTheDefaultZone() {
		// zoneId and zone are the values that the OgnlTimezone expressions name; group.put sets
		// them below.
		for (String field : new String[] {"zoneId", "zone", "byId", "byZone", "withDefault"})
			widget(Pojo.class, field, EditMode.Edit);
		group.put("zoneId", "America/New_York");
		group.put("zone", TimeZone.getTimeZone("Europe/Berlin"));
		for (String field : new String[] {"byId", "byZone", "withDefault"}) {
			// Index 0 is the date picker and index 2 the time picker.
			DateTime[] pickers = {(DateTime) controls(dateTime(field))[0], (DateTime) controls(dateTime(field))[2]};
			pickers[0].setDate(2024, Calendar.JANUARY, 15);
			pickers[1].setTime(12, 0, 0);
		}
		// The pickers hold the wall time 12:00 on 15 January 2024, and at() turns the same wall
		// time in a named zone into the expected instant.
		assertEquals(at("America/New_York"), group.get("byId"));
		assertEquals(at("Europe/Berlin"), group.get("byZone"));
		// withDefault reads zoneId first, so its own Asia/Tokyo default is unused while zoneId is
		// set.
		assertEquals(at("America/New_York"), group.get("withDefault"));

		// With zoneId null, withDefault falls back to Asia/Tokyo, while byId, which has no
		// default, falls back to the JVM's default zone.
		group.put("zoneId", null);
		assertEquals(at("Asia/Tokyo"), group.get("withDefault"));
		assertEquals(at(TimeZone.getDefault().getID()), group.get("byId"));
	}

	@Test
	public void aValueIsShownInTheZoneItIsReadIn() {
		// stamp has no OgnlTimezone, while start reads tz, which has no widget and is only put
		// into the group.
		widget(Pojo.class, "stamp", EditMode.Edit);
		LabeledDateTimeFieldWidget start = (LabeledDateTimeFieldWidget) widget(Pojo.class, "start", EditMode.Edit);
		group.put("tz", "Asia/Tokyo");
		Pojo p = new Pojo();
		Calendar berlin = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"));
		// clear() resets the milliseconds that getInstance took from the current time, so the
		// round-trip compares whole seconds.
		berlin.clear();
		berlin.set(2025, Calendar.MAY, 20, 14, 45, 10);
		p.stamp = new UtcTimestamp(berlin);
		// 00:30 UTC on 15 March 2025 is 09:30 in Tokyo (UTC+9), which the time picker shows.
		p.start = Date.from(Instant.parse("2025-03-15T00:30:00Z"));
		group.setPojo(p);
		DateTime time = (DateTime) controls(start)[2];
		assertEquals(9, time.getHours());
		assertEquals(30, time.getMinutes());
		group.updatePojo();
		// The Berlin instant comes back unchanged after updatePojo.
		assertEquals(berlin.getTimeInMillis(), p.stamp.toCalendar().getTimeInMillis());
		assertEquals(Date.from(Instant.parse("2025-03-15T00:30:00Z")), p.start);
		// 18:00 Tokyo wall time on the same date is 09:00 UTC.
		time.setTime(18, 0, 0);
		assertEquals(Date.from(Instant.parse("2025-03-15T09:00:00Z")), group.get("start"));

		LabeledDateTimeFieldWidget stamp = dateTime("stamp");
		stamp.setTimezone(TimeZone.getTimeZone("Asia/Tokyo"));
		// After setTimezone to Tokyo, the same 00:30 UTC instant shows hour 9 on this widget too.
		stamp.setDisplayedValue(Date.from(Instant.parse("2025-03-15T00:30:00Z")));
		assertEquals(9, ((DateTime) controls(stamp)[2]).getHours());
	}

	@Test
	public void aDateIsShownWholeAndNullTicksNA() {
		LabeledDateTimeFieldWidget day = (LabeledDateTimeFieldWidget) widget(Pojo.class, "day", EditMode.Edit);
		day.setDisplayedValue(calendar(2024, Calendar.JANUARY, 31, 0, 0, 0).getTime());
		// Going from day 31 to a February date checks that the new date is set whole, since
		// February has no day 31.
		day.setDisplayedValue(calendar(2024, Calendar.FEBRUARY, 15, 0, 0, 0).getTime());
		assertEquals(calendar(2024, Calendar.FEBRUARY, 15, 0, 0, 0).getTime(), day.getDisplayedValue());
		// Null ticks the N/A box, and getDisplayedValue then returns null.
		day.setDateTime((Date) null);
		assertTrue(day.naCheckbox.getSelection());
		assertNull(day.getDisplayedValue());
	}

	/**
	 * Gives the instant of 12:00:00 on 15 January 2024 as wall time in the given zone; clear()
	 * first removes leftover milliseconds so it equals the pickers' value.
	 */
	private static Date at(String zoneId) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(zoneId));
		cal.clear();
		cal.set(2024, Calendar.JANUARY, 15, 12, 0, 0);
		return cal.getTime();
	}
}
