/*
 * Shows a date as a row of SWT controls: a read-only weekday text, a year spinner, a month
 * drop-down, a day spinner and a today button, plus a not-available checkbox when null is allowed.
 * createGUI builds the controls, fills them with today and registers the widget as its own
 * selection listener. Each selection then runs updateDate, which reads the controls into a lenient
 * Calendar at local midnight and writes the normalized result back. setDisplayedValue and
 * getDisplayedValue convert between the display and Calendar, Date or UtcTimestamp values, with
 * null tied to the checkbox. Enabling, visibility, bounds and size apply the same change to each
 * of the five date controls as well as the inherited ones.
 */
package org.evdevia.fieldwidgets.swt;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.util.datetime.UtcTimestamp;
import org.evdevia.validation.FieldValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.xnap.commons.i18n.I18n;
import org.xnap.commons.i18n.I18nFactory;

public class LabeledCalendarFieldWidget extends LabeledFieldWidget implements SelectionListener, FieldWidget {

	protected static I18n i18n = I18nFactory.getI18n( LabeledCalendarFieldWidget.class);

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0 and Saturday (7)
	 * maps to index 6.
	 */
	private static String[] DOW = {i18n.tr("Sun"), i18n.tr("Mon"), i18n.tr("Tue"), i18n.tr("Wed"), i18n.tr("Thu"), i18n.tr("Fri"), i18n.tr("Sat")};

	/**
	 * Durations in milliseconds; ONE_DAY works out to 24 times 3,600,000, that is 86,400,000.
	 */
	public static final long ONE_HOUR = 60l * 60l * 1000l;
	public static final long ONE_DAY = 24l * ONE_HOUR;
	public static final long ONE_YEAR = 31556952000l;

	private Text dow;
	protected Spinner year;
	protected Combo month;
	protected Spinner day;
	protected Button todayBtn;
	/**
	 * Holds the last value setEnabled applied to the date controls; an enable request while the
	 * box is checked leaves it unchanged, and isEnabeled reports it.
	 */
	private boolean isEnabeled;
	/**
	 * Nesting depth of widgetSelected; it rises above one when the forwarded listener leads back
	 * into this widget's own handler.
	 */
	int notifications;
	/**
	 * The single external listener that widgetSelected forwards to; createGUI first sets it to
	 * this widget.
	 */
	SelectionListener listener;
	
	
	/**
	 * Disposes only the date controls still alive, then runs the inherited cleanup, so a repeated
	 * dispose event skips controls already gone.
	 */
	@Override
	public void widgetDisposed(DisposeEvent e) {
		if( !dow.isDisposed() ) {
			dow.dispose();
		}
		if( !year.isDisposed() ) {
			year.dispose();
		}
		if( !month.isDisposed() ) {
			month.dispose();
		}
		if( !day.isDisposed() ) {
			day.dispose();
		}
		if( !todayBtn.isDisposed() ) {
			todayBtn.dispose();
		}
		super.widgetDisposed(e);
	}
	
    public LabeledCalendarFieldWidget(Class pojoClazz, FieldValidator fv, EditMode editMode, Composite parent) {
        this( pojoClazz, fv, editMode, parent, 1);
    }

    public LabeledCalendarFieldWidget(Class pojoClazz, FieldValidator fv, EditMode editMode, Composite parent, int span) {
    	super( pojoClazz, fv, editMode, parent);
    	createGUI( span);
    }
    
    /**
     * One column for each date control (weekday, year, month, day, today button), plus one for the
     * not-available checkbox when null is allowed.
     */
    protected int getGridLayoutColumnCount() {
    	return isNullAllowed() ? 6 : 5;
    }
    
    /**
     * Builds the row in a new composite on the parent, in this order: the optional checkbox, the
     * date fields, then the today button.
     */
    public void createGUI(int span) {
		Composite dateComp = new Composite( parent, SWT.NONE);
		GridLayout dateCompLayout = new GridLayout( getGridLayoutColumnCount(), false);
		dateComp.setLayout(dateCompLayout);
		if( isNullAllowed())
			createNaBox( dateComp);

		addFields(dateComp);
		
		
		this.todayBtn = new Button( dateComp, SWT.NO_FOCUS);
		todayBtn.setText("!");
		todayBtn.setToolTipText("set current Date"); //$NON-NLS-1$
		todayBtn.addSelectionListener( this);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		// With span 1 the composite covers one grid column; with span 2 it covers three.
		gridData.horizontalSpan = span * 2 - 1;
		dateComp.setLayoutData(gridData);

		// Order matters: setToday selects a month before updateDate runs, because getDate returns
		// null while no month is selected, and addSelectionListener needs every control to exist
		// already.
		setToday();
		addSelectionListener(this);
		updateDate();
    }
    
    /**
     * Month entries follow Calendar.MONTH order, so index 0 is January and the combo's selection
     * index can go straight into Calendar.
     */
    protected void addFields(Composite dateComp) {
		this.dow = new Text( dateComp, SWT.NONE);
		dow.setEditable(false);
		GregorianCalendar cal;
		this.year = new Spinner( dateComp, SWT.BORDER);
		cal = (GregorianCalendar)GregorianCalendar.getInstance();
		// The range is centred on the current year: if that year is Y, the spinner accepts Y-100
		// through Y+100.
		year.setMinimum(cal.get(Calendar.YEAR) - 100);
		year.setMaximum(cal.get(Calendar.YEAR) + 100);
		year.setIncrement(1);
		year.setPageIncrement(20);
		
		this.month = new Combo( dateComp, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		month.add( i18n.tr("January"));
		month.add( i18n.tr("February"));
		month.add( i18n.tr("March"));
		month.add( i18n.tr("April"));
		month.add( i18n.tr("May"));
		month.add( i18n.tr("June"));
		month.add( i18n.tr("July"));
		month.add( i18n.tr("August"));
		month.add( i18n.tr("September"));
		month.add( i18n.tr("October"));
		month.add( i18n.tr("November"));
		month.add( i18n.tr("December"));
		
		month.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false));
		
		this.day = new Spinner( dateComp, SWT.BORDER);
		// Day accepts 0 to 32 so the user can step past either end of a month; updateDate then
		// rolls the value into the adjacent month.
		day.setMinimum(0);
		day.setMaximum(32);
		day.setIncrement(1);
		day.setPageIncrement(50);	    	
    }
    
    /**
     * Keeps only the latest listener and forwards to it from widgetSelected. This widget stays
     * registered on the controls once, however often this is called.
     */
    @Override
    public void addSelectionListener( SelectionListener lnr) {
    	// The checkbox sends its events to the listener directly rather than through
    	// widgetSelected.
    	if( this.naCheckbox != null) 
    		this.naCheckbox.addSelectionListener( lnr);
    	this.listener = lnr;
		// Removing before adding keeps this widget registered only once per control, even though
		// createGUI has already added it to the today button.
		this.year.removeSelectionListener(this);
		this.year.addSelectionListener(this);
		this.month.removeSelectionListener(this);
		this.month.addSelectionListener(this);
		this.day.removeSelectionListener(this);
		this.day.addSelectionListener(this);
		this.todayBtn.removeSelectionListener(this);
		this.todayBtn.addSelectionListener(this);
    }

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void widgetSelected(SelectionEvent e) {
		// The today button first resets the controls, then the same update runs as for any other
		// control.
		if( e.getSource().equals(todayBtn))
			setToday();
		// The counter goes up before the update and the forward, so a nested call sees a value
		// above one. With listener set to this widget, the forwarded call comes back here at 2,
		// updates once more and returns without forwarding.
		++this.notifications;
		updateDate();
		// only the outermost selection event is forwarded to the listener
		if( notifications == 1)
			this.listener.widgetSelected(e);
		--this.notifications;
	}

	/**
	 * Reads the controls and writes them back so that lenient rollover becomes visible: February
	 * 31 in a non-leap year becomes March 3, and day 0 of March becomes the last day of February.
	 */
	private void updateDate() {
		Calendar cal = getDate();
		dow.setText( DOW[cal.get(Calendar.DAY_OF_WEEK) - 1]);
		setDate(getDate());
		verify();
	}

	public void setToday() {
		setDate(GregorianCalendar.getInstance());
	}

	/**
	 * Builds the date from the controls at local midnight. The calendar is lenient, so
	 * out-of-range days roll over instead of failing.
	 */
	public Calendar getDate() {
		if( month.getSelectionIndex() < 0)
			return null;
		GregorianCalendar cal = (GregorianCalendar)GregorianCalendar.getInstance();
		cal.set(Calendar.YEAR, year.getSelection());
		cal.set( Calendar.MONTH, month.getSelectionIndex());
		cal.set(Calendar.DAY_OF_MONTH, day.getSelection());
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/**
	 * A null argument shows the current date. The weekday text comes from the calendar, and verify
	 * runs after the fields are set.
	 */
	public void setDate(Calendar cal) {
		if( cal == null)
			cal = (GregorianCalendar)GregorianCalendar.getInstance();
		month.select( cal.get( Calendar.MONTH));
		year.setSelection( cal.get(Calendar.YEAR));
		day.setSelection( cal.get(Calendar.DAY_OF_MONTH));
		dow.setText( DOW[cal.get(Calendar.DAY_OF_WEEK) - 1]);
		verify();
	}

    /**
     * While the not-available box is checked, an enable request leaves the date controls disabled;
     * the inherited part is called in every case.
     */
    @Override
    public void setEnabled(boolean val) {
    	if( val && naChecked)
    		;
    	else {
    		isEnabeled = val;
			day.setEnabled(val);
			month.setEnabled(val);
			dow.setEnabled(val);
			todayBtn.setEnabled(val);
			year.setEnabled(val);
    	}
    	super.setEnabled(val);
    }
    
    @Override
    public void setVisible(boolean val) {
		day.setVisible(val);
		month.setVisible(val);
		dow.setVisible(val);
		todayBtn.setVisible(val);
		year.setVisible(val);
    	super.setVisible(val);
    }
    
	public boolean isEnabeled() {
		return isEnabeled;
	}
	public Spinner getDay() {
		return day;
	}
	public Combo getMonth() {
		return month;
	}
	public Button getTodayBtn() {
		return todayBtn;
	}
	public Spinner getYear() {
		return year;
	}

	/**
	 * Returns null while the box is checked, and otherwise a Calendar at local midnight of the
	 * displayed day.
	 */
	@Override
	public Object getDisplayedValue() {
		if( naChecked)
			return null;
		return getDate();
	}

	/**
	 * Null when null is allowed, otherwise a calendar holding the current time.
	 */
	@Override
	protected void parseDefaultValue() {
		if( nullAllowed)
    		this.defaultValue = null;
    	else
    		this.defaultValue = new GregorianCalendar();
	}

	/**
	 * Null shows today and checks the box if there is one, while any other value clears the box
	 * first. Any Calendar subclass is accepted, Date only as that exact class, and UtcTimestamp
	 * through toCalendar; any other type throws.
	 */
	@Override
	public void setDisplayedValue(Object value) {
		if( value == null) {
			setDate(null);
			if( naCheckbox != null)
				setNaChecked(true);
			return;
		}
		setNaChecked(false);
		if( Calendar.class.isAssignableFrom(value.getClass())) {
			Calendar c = (Calendar)value;
			setDate(c);
		}
		else if( value.getClass() == Date.class) {
			Date d = (Date)value;
			Calendar c = new GregorianCalendar();
			c.setTime(d);
			setDate( c);
		}
		else if( value instanceof UtcTimestamp) {
			UtcTimestamp ts = (UtcTimestamp)value;
			Calendar c = ts.toCalendar();
			setDate( c);
		}
		else
			throw new RuntimeException( "LabeledCalendarFieldWidget.setDisplayedValue(): Unsupported object type " + value.getClass());
	}

	/**
	 * The date controls are disabled while the box is checked and enabled again when it is
	 * cleared.
	 */
	@Override
	public void setNaChecked(boolean naChecked) {
		super.setNaChecked(naChecked);
		day.setEnabled(!naChecked);
		month.setEnabled(!naChecked);
		dow.setEnabled(!naChecked);
		todayBtn.setEnabled(!naChecked);
		year.setEnabled(!naChecked);
	}

	/**
	 * The same listener goes on the day, month, weekday and year controls; the today button gets
	 * none.
	 */
	@Override
	public void addModifyListener(ModifyListener modifyListener) {
		this.day.addModifyListener(modifyListener);
		this.month.addModifyListener(modifyListener);
		this.dow.addModifyListener(modifyListener);
		this.year.addModifyListener(modifyListener);
	}

	/**
	 * Unions the inherited bounds with the bounds of each created control; the Region is disposed
	 * afterwards because it holds a native resource.
	 */
	@Override
	public Rectangle getBounds() {
		Region reg = new Region();
		reg.add(super.getBounds());
		if( this.year != null)
			reg.add(this.year.getBounds());
		if( this.day != null)
			reg.add(this.day.getBounds());
		if( this.month != null)
			reg.add(this.month.getBounds());
		if( this.dow != null)
			reg.add(this.dow.getBounds());
		if( this.todayBtn != null)
			reg.add(this.todayBtn.getBounds());
		Rectangle bounds = reg.getBounds();
		reg.dispose();
		return bounds;
	}

	/**
	 * Takes the largest width and the largest height across the inherited size and each control's
	 * size, rather than their sum.
	 */
	@Override
	public Point computeSize(int wHint, int hHint) {
		Point pt = super.computeSize(wHint, hHint);
		if( this.year != null) {
			Point p1 = this.year.computeSize(wHint, hHint);
			pt.x = Math.max(pt.x, p1.x);
			pt.y = Math.max(pt.y, p1.y);
		}
		if( this.day != null) {
			Point p1 = this.day.computeSize(wHint, hHint);
			pt.x = Math.max(pt.x, p1.x);
			pt.y = Math.max(pt.y, p1.y);
		}
		if( this.month != null) {
			Point p1 = this.month.computeSize(wHint, hHint);
			pt.x = Math.max(pt.x, p1.x);
			pt.y = Math.max(pt.y, p1.y);
		}
		if( this.dow != null) {
			Point p1 = this.dow.computeSize(wHint, hHint);
			pt.x = Math.max(pt.x, p1.x);
			pt.y = Math.max(pt.y, p1.y);
		}
		if( this.todayBtn != null) {
			Point p1 = this.todayBtn.computeSize(wHint, hHint);
			pt.x = Math.max(pt.x, p1.x);
			pt.y = Math.max(pt.y, p1.y);
		}
		return pt;
	}
}
