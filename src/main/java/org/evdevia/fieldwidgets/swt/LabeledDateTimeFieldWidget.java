/*
 * Edits a date, optionally with a time of day, in SWT. It uses a date picker, a button that opens
 * a calendar popup, an optional time picker, a button that sets the current date and, when null is
 * allowed, an N/A checkbox. Every setter ends in setDateTime(UtcTimestamp), which shows the
 * instant in the resolved zone, changes only the picker fields that differ and records it in
 * current. getAsUtcTimestamp rebuilds an instant from the pickers in that same zone. testModified
 * leaves a pending event in modifiedEvent, and setDateTime hands it to the registered selection
 * listeners and then clears it. Each read and each write resolves the zone again through
 * getOgnlTimezone.
 */
package org.evdevia.fieldwidgets.swt;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

import ognl.Ognl;
import ognl.OgnlException;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.fieldwidgets.annotations.OgnlTimezone;
import org.evdevia.util.datetime.UtcTimestamp;
import org.evdevia.validation.FieldValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.xnap.commons.i18n.I18n;
import org.xnap.commons.i18n.I18nFactory;

/**
 * Also listens to its own today button and pickers, so picker changes reach widgetSelected before
 * any outside listener hears of them.
 */
public class LabeledDateTimeFieldWidget extends LabeledFieldWidget implements SelectionListener, FieldWidget {

	private static I18n i18n = I18nFactory.getI18n(LabeledDateTimeFieldWidget.class);

	/**
	 * ONE_DAY works out to 24 × 3,600,000 = 86,400,000 milliseconds.
	 */
	public static final long ONE_HOUR = 3600 * 1000L;
	public static final long ONE_DAY = 24 * ONE_HOUR;
	// average Gregorian year of 365.2425 days
	public static final long ONE_YEAR = 31556952000L;

	private DateTime dateWidget;
	private Button datePopupBtn;
	private DateTime timeWidget;
	private Button todayBtn;
	/**
	 * Fixed at construction, so timeWidget is null exactly when this is false; every use of
	 * timeWidget checks for null.
	 */
	private final boolean withTime;
	private DatePopupButtonListener popupListener;

	/**
	 * Each mouse listener that addMouseListener passes on to the child controls is also recorded
	 * here.
	 */
	private Vector<MouseListener> forwardedMouseListeners;

	/**
	 * Outside listeners. setDateTime calls them only while an event is pending, never for raw
	 * picker events.
	 */
	private Vector<SelectionListener> selectionListeners;

	/**
	 * Zone in which the pickers show and read instants; null until the first resolution.
	 */
	private TimeZone timezone;

	/**
	 * Source of an OGNL expression for the zone. It is cleared by setTimezone and by a failed
	 * evaluation, after which a zone already stored is kept.
	 */
	private OgnlTimezone ognlTimezone;

	/**
	 * Last value written by setDateTime, already in the resolved zone; normalizeDate compares the
	 * pickers against it.
	 */
	private UtcTimestamp current;

	/**
	 * While set, setDateTime skips its own testModified and the popup listener's dispose() does
	 * nothing.
	 */
	private Event modifiedEvent;

	@Override
	public void widgetDisposed(DisposeEvent e) {
		if (dateWidget != null && !dateWidget.isDisposed())
			dateWidget.dispose();
		if (datePopupBtn != null && !datePopupBtn.isDisposed())
			datePopupBtn.dispose();
		if (popupListener != null && !popupListener.isDisposed())
			popupListener.dispose();
		if (timeWidget != null && !timeWidget.isDisposed())
			timeWidget.dispose();
		if (todayBtn != null && !todayBtn.isDisposed())
			todayBtn.dispose();

		super.widgetDisposed(e);
	}

	/**
	 * Span of 1 and no OGNL zone.
	 */
	public LabeledDateTimeFieldWidget(Class pojoClazz, FieldValidator fv, EditMode editMode, Composite parent,
			boolean withTime) {
		this(pojoClazz, fv, editMode, parent, 1, withTime, null);
	}

	public LabeledDateTimeFieldWidget(Class pojoClazz, FieldValidator fv, EditMode editMode, Composite parent, int span,
			boolean withTime, OgnlTimezone ognlTimezone) {
		super(pojoClazz, fv, editMode, parent);
		// These fields are set before createGUI, which reads withTime and ognlTimezone and reaches
		// testModified through setToday.
		this.withTime = withTime;
		forwardedMouseListeners = new Vector<MouseListener>();
		selectionListeners = new Vector<SelectionListener>();
		this.ognlTimezone = ognlTimezone;
		createGUI(span);
	}

	public void createGUI(int span) {
		Composite dateComp = new Composite(parent, SWT.NONE);
		dateComp.setToolTipText(labelComposite.getToolTipText());

		// Example: with time and null allowed, 3 + 1 + 1 = 5 columns (checkbox, date, popup
		// button, time, today button); with neither, 3.
		GridLayout gl = new GridLayout(3 + (withTime ? 1 : 0) + (isNullAllowed() ? 1 : 0), false);

		gl.marginTop = 0;
		gl.marginBottom = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;

		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		dateComp.setLayout(gl);
		// Spans span * 2 - 1 parent columns: span 1 gives 1, span 2 gives 3.
		dateComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, span * 2 - 1, 1));

		if (isNullAllowed()) {
			createNaBox(dateComp);
		}

		dateWidget = new DateTime(dateComp, SWT.DATE | SWT.LONG);
		dateWidget.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

		datePopupBtn = new Button(dateComp, SWT.PUSH);
		datePopupBtn.setText("...");
		datePopupBtn.setToolTipText(i18n.tr("show calendar..."));
		datePopupBtn.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
		popupListener = new DatePopupButtonListener(this);
		datePopupBtn.addSelectionListener(popupListener);

		if (withTime) {
			timeWidget = new DateTime(dateComp, SWT.TIME | SWT.LONG);
			timeWidget.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
		}
		todayBtn = new Button(dateComp, SWT.NO_FOCUS);
		todayBtn.setText("!");
		todayBtn.setToolTipText(i18n.tr("set current date"));
		todayBtn.addSelectionListener(this);
		todayBtn.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));

		// Fills the pickers with the current time and then round-trips and verifies them. No
		// outside listener is registered yet, so none is called.
		setToday();
		normalizeDate();
	}

	@Override
	public void addSelectionListener(SelectionListener listener) {
		super.addSelectionListener(listener);
		dateWidget.addSelectionListener(this);
		if (timeWidget != null)
			timeWidget.addSelectionListener(this);
		selectionListeners.add(listener);
	}

	@Override
	public void addMouseListener(MouseListener mouseListener) {
		super.addMouseListener(mouseListener);
		dateWidget.addMouseListener(mouseListener);
		datePopupBtn.addMouseListener(mouseListener);
		forwardedMouseListeners.add(mouseListener);
		if (timeWidget != null)
			timeWidget.addMouseListener(mouseListener);
		todayBtn.addMouseListener(mouseListener);
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * The today button resets to now, and any other source except the N/A checkbox makes the value
	 * normalize.
	 */
	public void widgetSelected(SelectionEvent e) {
		if (e.getSource().equals(todayBtn)) {
			setToday();
		} else if (e.getSource() != naCheckbox) {
			normalizeDate();
		}

	}

	/**
	 * Prepares a pending event for the selection listeners if the widgets
	 * currently show a different value than the given one.
	 */
	private void testModified(UtcTimestamp test) {
		// The date is compared first, and the time only if the date matches. The month gets +1
		// because the picker counts months from 0 and UtcTimestamp from 1. Any nonzero millisecond
		// counts as a change, since the pickers hold none.
		if (selectionListeners != null && test != null) {
			Widget widget = null;
			if (dateWidget.getYear() != test.getYear() || dateWidget.getMonth() + 1 != test.getMonth()
					|| dateWidget.getDay() != test.getDay()) {
				widget = dateWidget;
			}
			if (widget == null && timeWidget != null
					&& (timeWidget.getHours() != test.getHour() || timeWidget.getMinutes() != test.getMinute()
							|| timeWidget.getSeconds() != test.getSecond() || 0 != test.getMilliSecond())) {
				widget = timeWidget;
			}
			if (widget != null) {
				Event e = new Event();
				// Seconds since the epoch, masked to the low 32 bits before the int cast.
				e.time = (int) (System.currentTimeMillis() / 1000 & 0xFFFFFFFFL);
				e.type = SWT.KeyUp;
				e.data = this;
				e.display = widget.getDisplay();
				e.widget = widget;
				modifiedEvent = e;
			}

		}
	}

	private void normalizeDate() {
		// Comparing the pickers with current before reading them back makes a user edit leave a
		// pending event, which setDateTime then sends to the listeners.
		testModified(current);
		setDateTime(getAsUtcTimestamp());
		verify();
	}

	public void setToday() {
		// The zone must be resolved first, since the current time is built in it.
		getOgnlTimezone();
		UtcTimestamp next = new UtcTimestamp(timezone);
		// Prepares the notification before setDateTime, so listeners hear of it only when now
		// differs from the shown value.
		testModified(next);
		setDateTime(next);
	}

	public Date getAsDate() {
		return getAsCalendar().getTime();
	}

	public Calendar getAsCalendar() {
		return getAsUtcTimestamp().toCalendar();
	}

	public UtcTimestamp getAsUtcTimestamp() {
		UtcTimestamp ret = new UtcTimestamp();
		getOgnlTimezone();
		// Keeps the zone non-null even if resolution left it unset.
		if (timezone == null)
			timezone = TimeZone.getDefault();
		// Without a time picker, the shown date is combined with a 0 argument in the same zone.
		if (timeWidget != null)
			ret.setDateTime(dateWidget.getYear(), dateWidget.getMonth() + 1, dateWidget.getDay(),
					timeWidget.getHours(), timeWidget.getMinutes(), timeWidget.getSeconds(), timezone);
		else
			ret.setDateTime(dateWidget.getYear(), dateWidget.getMonth() + 1, dateWidget.getDay(),
					0, timezone);
		return ret;
	}

	public void setDateTime(Date date) {
		setNaChecked(date == null);
		// Uses the default Calendar instance and expects it to be Gregorian.
		GregorianCalendar cal = (GregorianCalendar) Calendar.getInstance();
		// A null date is handed on as null, so N/A stays checked.
		if (date != null)
			cal.setTime(date);
		setDateTime(date == null ? null : cal);
	}

	public void setDateTime(Calendar cal) {
		setNaChecked(cal == null);

		if (cal == null)
			setDateTime((UtcTimestamp) null);
		else
			setDateTime(new UtcTimestamp(cal));
	}

	public void setDateTime(UtcTimestamp cal) {
		setNaChecked(cal == null);
		// The instant is shown in the resolved zone, the one getAsUtcTimestamp() reads it back in.
		getOgnlTimezone();

		if (cal == null)
			cal = new UtcTimestamp(timezone);
		else {
			Calendar inZone = cal.toCalendar();
			inZone.setTimeZone(timezone);
			cal = new UtcTimestamp(inZone);
		}

		// An event built earlier by normalizeDate or setToday is kept rather than recomputed
		// against the converted value.
		if (modifiedEvent == null)
			testModified(cal);

		int val;

		// The date is set whole, because the picker refuses a part that makes an invalid date
		// with the others, such as February while it shows the 31st.
		if (dateWidget.getYear() != cal.getYear() || dateWidget.getMonth() != cal.getMonth() - 1
				|| dateWidget.getDay() != cal.getDay()) {
			dateWidget.setDate(cal.getYear(), cal.getMonth() - 1, cal.getDay());
		}

		if (timeWidget != null) {

			// Each time field is written only if it differs from the value being shown.
			val = cal.getHour();
			if (timeWidget.getHours() != val) {
				timeWidget.setHours(val);
			}

			val = cal.getMinute();
			if (timeWidget.getMinutes() != val) {
				timeWidget.setMinutes(val);
			}

			val = cal.getSecond();
			if (timeWidget.getSeconds() != val) {
				timeWidget.setSeconds(val);
			}
		}
		// current is updated before the listeners run, so a listener that reads back sees the new
		// value.
		current = cal;
		if (modifiedEvent != null) {
			for (SelectionListener listener : selectionListeners) {
				// Each listener gets a fresh SelectionEvent built from the same pending event, and
				// the event is cleared afterwards so it fires once.
				listener.widgetSelected(new SelectionEvent(modifiedEvent));
			}
			modifiedEvent = null;
		}
		verify();
	}

	@Override
	public void setEnabled(boolean val) {
		// canBeEnabled can force the widget off.
		if (!canBeEnabled())
			val = false;
		// Enabling while N/A is checked leaves the children disabled and only passes the state to
		// super.
		if (!(val && naChecked)) {
			dateWidget.setEnabled(val);
			datePopupBtn.setEnabled(val);
			if (timeWidget != null)
				timeWidget.setEnabled(val);
			todayBtn.setEnabled(val);
		}
		super.setEnabled(val);
	}

	@Override
	public void setVisible(boolean val) {
		dateWidget.setVisible(val);
		datePopupBtn.setVisible(val);
		if (timeWidget != null)
			timeWidget.setVisible(val);
		todayBtn.setVisible(val);
		super.setVisible(val);
	}

	@Override
	public void setNaChecked(boolean naChecked) {
		super.setNaChecked(naChecked);
		// While N/A is checked every child control is disabled, and the checkbox itself stays
		// usable.
		dateWidget.setEnabled(!naChecked);
		datePopupBtn.setEnabled(!naChecked);
		if (timeWidget != null)
			timeWidget.setEnabled(!naChecked);
		todayBtn.setEnabled(!naChecked);
	}

	public boolean isEnabeled() {
		// Reports the date picker's state, which follows both setEnabled and the N/A checkbox.
		return dateWidget.isEnabled();
	}

	public Button getTodayBtn() {
		return todayBtn;
	}

	@Override
	public Object getDisplayedValue() {
		// Returns null while N/A is checked. Otherwise the validator's field type picks the
		// result, tried as Calendar, then Date, then UtcTimestamp; any other type gives null.
		if (naChecked)
			return null;
		if (Calendar.class.isAssignableFrom(fieldValidator.getType())) {
			return getAsCalendar();
		} else if (Date.class.isAssignableFrom(fieldValidator.getType())) {
			return getAsDate();
		} else if (UtcTimestamp.class.isAssignableFrom(fieldValidator.getType())) {
			return getAsUtcTimestamp();
		}
		return null;
	}

	@Override
	protected void parseDefaultValue() {
		// A field that allows null defaults to null, and any other field to the current time.
		if (nullAllowed)
			defaultValue = null;
		else
			defaultValue = new Date();
	}

	@Override
	public void setDisplayedValue(Object value) {
		if (value == null) {
			// A null value shows now, and it is marked N/A only when a checkbox exists. Without
			// one, the field just shows the current time.
			setDateTime(new UtcTimestamp(timezone));
			if (naCheckbox != null) {
				setNaChecked(true);
			}
			return;
		}
		setNaChecked(false);
		if (Calendar.class.isAssignableFrom(value.getClass())) {
			Calendar c = (Calendar) value;
			setDateTime(c);
		} else if (Date.class.isAssignableFrom(value.getClass())) {
			Date d = (Date) value;
			setDateTime(d);
		} else if (UtcTimestamp.class.isAssignableFrom(value.getClass())) {
			UtcTimestamp u = (UtcTimestamp) value;
			setDateTime(u);
		} else {
			// Only Calendar, Date and UtcTimestamp values, or their subclasses, are accepted.
			throw new RuntimeException(
					"LabeledDateTimeFieldWidget.setDisplayedValue(): Unsupported object type " + value.getClass());
		}

	}

	@Override
	public void addModifyListener(ModifyListener modifyListener) {
		super.addModifyListener(modifyListener);
	}

	@Override
	public Rectangle getBounds() {
		// The union of super's bounds and each child's bounds, built in a Region. The Region is
		// disposed because it holds a native resource.
		Region reg = new Region();
		reg.add(super.getBounds());
		if (dateWidget != null)
			reg.add(dateWidget.getBounds());
		if (datePopupBtn != null)
			reg.add(datePopupBtn.getBounds());
		if (timeWidget != null)
			reg.add(timeWidget.getBounds());
		if (todayBtn != null)
			reg.add(todayBtn.getBounds());
		Rectangle bounds = reg.getBounds();
		reg.dispose();
		return bounds;
	}

	@Override
	public Point computeSize(int wHint, int hHint) {
		// Takes the largest width and the largest height among the parts, not their sum.
		Point pt = super.computeSize(wHint, hHint);
		if (dateWidget != null) {
			Point p1 = dateWidget.computeSize(wHint, hHint);
			pt.x = Math.max(pt.x, p1.x);
			pt.y = Math.max(pt.y, p1.y);
		}
		if (datePopupBtn != null) {
			Point p1 = datePopupBtn.computeSize(wHint, hHint);
			pt.x = Math.max(pt.x, p1.x);
			pt.y = Math.max(pt.y, p1.y);
		}
		if (timeWidget != null) {
			Point p1 = timeWidget.computeSize(wHint, hHint);
			pt.x = Math.max(pt.x, p1.x);
			pt.y = Math.max(pt.y, p1.y);
		}
		if (todayBtn != null) {
			Point p1 = todayBtn.computeSize(wHint, hHint);
			pt.x = Math.max(pt.x, p1.x);
			pt.y = Math.max(pt.y, p1.y);
		}
		return pt;
	}

	/**
	 * Owns the calendar popup. It is created on the first click and reused while it stays open.
	 */
	public class DatePopupButtonListener extends SelectionAdapter {
		private final LabeledDateTimeFieldWidget parent;
		private Shell popupShell;
		private DateTime popupDateWidget;

		public DatePopupButtonListener(LabeledDateTimeFieldWidget parent) {
			super();
			this.parent = parent;
		}

		public void dispose() {
			// Leaves the popup open while a change notification is pending.
			if (parent.modifiedEvent != null)
				return;
			if (popupShell != null && !popupShell.isDisposed())
				popupShell.dispose();
		}

		public void disposePopup() {
			dispose();
		}

		public boolean isDisposed() {
			if (popupShell == null)
				return true;
			return popupShell.isDisposed();
		}

		@Override
		public void widgetSelected(SelectionEvent e1) {
			// A reference to a shell already disposed, for example closed by the user, is dropped
			// so that a new one can be made. A click while the popup is open does nothing.
			if (popupShell != null && popupShell.isDisposed())
				popupShell = null;

			if (popupShell == null) {
				popupShell = new Shell(parent.parent.getShell(), SWT.BORDER | SWT.CLOSE);
				popupShell.setLayout(new GridLayout(1, false));
				popupShell.setText("Select Date");

				popupDateWidget = new DateTime(popupShell, SWT.CALENDAR | SWT.BORDER);
				// Opens on the date picker's date; both pickers count months from 0.
				popupDateWidget.setDate(parent.dateWidget.getYear(), parent.dateWidget.getMonth(),
						parent.dateWidget.getDay());

				popupDateWidget.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e2) {
						// Keeps the parent's hour, minute and second and replaces only the date,
						// in the parent's zone. setDateTime then updates the pickers and notifies
						// the listeners.
						UtcTimestamp curr = new UtcTimestamp(parent.getAsUtcTimestamp());
						curr.setDateTime(popupDateWidget.getYear(), popupDateWidget.getMonth() + 1,
								popupDateWidget.getDay(), curr.getHour(), curr.getMinute(), curr.getSecond(),
								parent.timezone);
						parent.setDateTime(curr);
					}
				});

				popupDateWidget.addKeyListener(new KeyListener() {

					public void keyPressed(KeyEvent e) {
					}

					public void keyReleased(KeyEvent e) {
						// Either Enter key closes the popup.
						if (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR) {
							disposePopup();
						}
					}

				});

				// place the popup at the button's absolute position
				Rectangle bounds = parent.datePopupBtn.getBounds();
				// The popup is a top-level shell, so the button's position is turned into display
				// coordinates.
				popupShell.setLocation(parent.datePopupBtn.getParent().toDisplay(bounds.x, bounds.y));
				popupShell.pack();
				popupShell.open();
			}
		}
	}

	@Override
	public void disposePopups() {
		// Also closes the calendar popup if it is open.
		super.disposePopups();

		if (popupListener != null && !popupListener.isDisposed()) {
			popupListener.disposePopup();
		}
	}

	public void setTimezone(TimeZone timezone) {
		this.timezone = timezone;
		// The zone set here replaces the annotation's.
		this.ognlTimezone = null;
	}

	protected void getOgnlTimezone() {
		// The expression is evaluated again against ognlContext on every call. A TimeZone result
		// is used as is, and a String goes to TimeZone.getTimeZone, which yields GMT for an
		// unknown ID. A null or other result falls through to the default.
		if (ognlContext != null && ognlTimezone != null) {
			final String value = ognlTimezone.value();
			if (value == null || value.length() == 0) {
				/*
				 * No value, no chance to get the timezone from. Uses the default time zone.
				 */
				useDefaultTimeZone();
				return;
			}

			try {
				final Object obj = Ognl.getValue(parseOgnlExpression(value), ognlContext);

				if (obj != null) {
					if (obj instanceof TimeZone) {
						this.timezone = (TimeZone) obj;
						return;
					} else if (obj instanceof String) {
						this.timezone = TimeZone.getTimeZone((String) obj);
						return;
					}
				}
			} catch (OgnlException e) {
				logger.error("Can't get TimeZone from OGNL.", e);
				useDefaultTimeZone();
				/*
				 * Prevents trying another time to get the TimeZone from an invalid OGNL expression.
				 */
				this.ognlTimezone = null;
				return;
			}
		}
		useDefaultTimeZone();
	}

	private void useDefaultTimeZone() {
		// With an annotation, its default zone ID, or otherwise the JVM default, replaces any
		// stored zone. Without one, a stored zone is kept.
		if (ognlTimezone != null) {
			String defaultTimezoneId = ognlTimezone.defaultTimeZone();
			if (defaultTimezoneId != null && defaultTimezoneId.length() != 0) {
				this.timezone = TimeZone.getTimeZone(defaultTimezoneId);
			} else {
				this.timezone = TimeZone.getDefault();
			}
		} else if (this.timezone == null) {
			// A zone already set, by setTimezone or an earlier call, is kept.
			this.timezone = TimeZone.getDefault();
		}
	}
}
