/*
 * Shows an arbitrary value without allowing edits: it keeps the raw object, so getDisplayedValue
 * returns it unchanged, and renders it in the inherited wrapping Text according to the ReadOnly
 * annotation's format. setText(Format) formats Dates, Calendars and UtcTimestamps. The TEXT format
 * and any other type fall back to toString, and null shows nullText.
 */
package org.evdevia.fieldwidgets.swt;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.fieldwidgets.ReadOnlyFormat;
import org.evdevia.fieldwidgets.annotations.ReadOnly;
import org.evdevia.util.datetime.ISO8601Format;
import org.evdevia.util.datetime.UtcTimestamp;
import org.evdevia.validation.FieldValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ReadOnlyFieldWidget extends LabeledTextFieldWidget {

	private ReadOnly readOnly;
	private Object object;

	public ReadOnlyFieldWidget(ReadOnly readOnly, Class pojoClazz, FieldValidator fv, EditMode editMode,
			Composite parent) {
		this(readOnly,pojoClazz,fv,editMode,parent,1);
	}
	
	public ReadOnlyFieldWidget(ReadOnly readOnly, Class pojoClazz, FieldValidator fv, EditMode editMode,
			Composite parent, int span) {
		super(pojoClazz,fv,editMode, parent,span);
		// readOnly is assigned only after the super constructor returns, so it is still null in
		// anything that constructor calls.
		this.readOnly = readOnly;
		textComposite.setEditable(false);
		defaultValue = null;
	}

	@Override
	public Object getDisplayedValue() {
		return object;
	}

	@Override
	public void setDisplayedValue(Object value) {
		// object is stored first, because setText(Format) reads this field instead of taking the
		// value as a parameter.
		object = value;
		if (value == null) {
			setText(nullText);
			return;
		}

		if (readOnly.format() == ReadOnlyFormat.TEXT) {
			if (value.getClass() == String.class) {
				setText((String)value);
			} else {
				setText(value.toString());
			}
		} else if (readOnly.format() == ReadOnlyFormat.DATE) {
			setText(new SimpleDateFormat(dateFormat));
		} else if (readOnly.format() == ReadOnlyFormat.DATE_TIME) {
			setText(new SimpleDateFormat(dateTimeFormat));
		} else if (readOnly.format() == ReadOnlyFormat.ISO_DATE_TIME) {
			setText(new ISO8601Format(ISO8601Format.DATETIME_FORMAT));
		}
	}
	
	/**
	 * ISO8601Format is given a Calendar, so a plain Date is wrapped in a UTC Calendar; the other
	 * formats get a Date. For example, a Long under DATE matches no branch and shows its toString.
	 */
	private void setText(Format df) {
		boolean set=true;
		// ISO8601 format is special
		if (df instanceof ISO8601Format) {							
			// UtcTimestamp
			if (object instanceof UtcTimestamp) {
				setText(df.format(((UtcTimestamp) object).toCalendar()));
			}
			// Calendar
			else if (object instanceof Calendar) {
				setText(df.format((Calendar)object));
			}
			// Date
			else if (object instanceof Date) {
				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				cal.setTime((Date) object);
				setText(df.format(cal));
			} else {
				set = false;
			}
		} else {
			// UtcTimestamp
			if (object instanceof UtcTimestamp) {
				setText(df.format(((UtcTimestamp) object).toCalendar().getTime()));
			}
			// Calendar
			else if (object instanceof Calendar) {
				setText(df.format(((Calendar) object).getTime()));
			}
			// Date
			else if (object instanceof Date) {
				setText(df.format(object));
			} else {
				set = false;
			}
		}
		if(!set) {
			if (object.getClass() == String.class) {
					setText((String)object);
				} else {
					setText(object.toString());
			}
		}
	}

	@Override
	public boolean isNullAllowed() {
		return false;
	}
	
	@Override
	public boolean isValid() {
		return true;
	}
	
	@Override
	protected int getLineMode() {
		return super.getLineMode() | SWT.FLAT;
	}

	@Override
	public void verify() {
		// this widget can never change...
	}	
	
}
