package org.evdevia.util.datetime;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Stand-in for the maker's utility library, which can't be had.
 * An instant and the time zone its fields are read in. Months count 1..12.
 */
public class UtcTimestamp {
	private long millis;
	private TimeZone timeZone;

	/**
	 * Now, in UTC.
	 */
	public UtcTimestamp() {
		this(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Now, in the given zone.
	 */
	public UtcTimestamp(TimeZone timeZone) {
		this.millis = System.currentTimeMillis();
		this.timeZone = timeZone;
	}

	public UtcTimestamp(Calendar cal) {
		this.millis = cal.getTimeInMillis();
		this.timeZone = cal.getTimeZone();
	}

	public UtcTimestamp(UtcTimestamp other) {
		this.millis = other.millis;
		this.timeZone = other.timeZone;
	}

	public Calendar toCalendar() {
		Calendar cal = Calendar.getInstance(timeZone);
		cal.setTimeInMillis(millis);
		return cal;
	}

	public int getYear() {
		return toCalendar().get(Calendar.YEAR);
	}

	public int getMonth() {
		return toCalendar().get(Calendar.MONTH) + 1;
	}

	public int getDay() {
		return toCalendar().get(Calendar.DAY_OF_MONTH);
	}

	public int getHour() {
		return toCalendar().get(Calendar.HOUR_OF_DAY);
	}

	public int getMinute() {
		return toCalendar().get(Calendar.MINUTE);
	}

	public int getSecond() {
		return toCalendar().get(Calendar.SECOND);
	}

	public int getMilliSecond() {
		return toCalendar().get(Calendar.MILLISECOND);
	}

	/**
	 * Sets the instant from wall-clock fields read in the given zone, which this timestamp keeps.
	 */
	public void setDateTime(int year, int month, int day, int hour, int minute, int second, TimeZone tz) {
		setDateTime(year, month, day, ((hour * 60 + minute) * 60 + second) * 1000, tz);
	}

	public void setDateTime(int year, int month, int day, int millisOfDay, TimeZone tz) {
		Calendar cal = Calendar.getInstance(tz);
		cal.clear();
		cal.set(year, month - 1, day);
		cal.add(Calendar.MILLISECOND, millisOfDay);
		this.millis = cal.getTimeInMillis();
		this.timeZone = tz;
	}
}
