package org.evdevia.util.datetime;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Stand-in for the maker's utility library, which can't be had.
 * An ISO 8601 date format: a SimpleDateFormat's pattern that formats a Date, and a Calendar in
 * the calendar's own zone. SimpleDateFormat itself refuses a Calendar in its final format
 * method, so this wraps one.
 */
public class ISO8601Format extends Format {
	public static final String DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX";

	private final String pattern;

	public ISO8601Format(String pattern) {
		this.pattern = pattern;
	}

	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		if (obj instanceof Calendar) {
			df.setTimeZone(((Calendar) obj).getTimeZone());
			obj = ((Calendar) obj).getTime();
		}
		return df.format(obj, toAppendTo, pos);
	}

	@Override
	public Object parseObject(String source, ParsePosition pos) {
		return new SimpleDateFormat(pattern).parseObject(source, pos);
	}
}
