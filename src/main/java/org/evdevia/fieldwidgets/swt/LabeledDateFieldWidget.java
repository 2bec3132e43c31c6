/*
 * Shows a date as a non-wrapping row of SWT controls (weekday text, year spinner, month drop-down,
 * day spinner, today button), with a not-available checkbox when null is allowed, and exchanges
 * values as java.util.Date. createGUI builds the controls, fills them with today and registers
 * this widget on them. Each selection then runs updateDate, which reads the controls into a
 * lenient calendar at local midnight and writes the normalized date back. setDisplayedValue
 * accepts a Date or a Calendar, and getDisplayedValue returns a Date, or null while the box is
 * checked. Enabling, visibility, bounds and size apply the same change to each date control.
 */
package org.evdevia.fieldwidgets.swt;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.evdevia.fieldwidgets.EditMode;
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
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.xnap.commons.i18n.I18n;
import org.xnap.commons.i18n.I18nFactory;

public class LabeledDateFieldWidget extends LabeledFieldWidget implements SelectionListener, FieldWidget {

	/**
	 * Day and month names are translated through the I18n instance obtained for
	 * LabeledCalendarFieldWidget.
	 */
	private static I18n i18n = I18nFactory.getI18n( LabeledCalendarFieldWidget.class);

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0.
	 */
	private static String[] DOW = {
		i18n.tr("Sun"), 
		i18n.tr("Mon"), 
		i18n.tr("Tue"), 
		i18n.tr("Wed"), 
		i18n.tr("Thu"), 
		i18n.tr("Fri"), 
		i18n.tr("Sat")
	};
	/**
	 * Twelve names in Calendar.MONTH order, so the combo's selection index is the Calendar month
	 * number.
	 */
	private static String[] MONTHS = {
		i18n.tr("January"), 
		i18n.tr("February"), 
		i18n.tr("March"), 
		i18n.tr("April"), 
		i18n.tr("May"), 
		i18n.tr("June"), 
		i18n.tr("July"), 
		i18n.tr("August"), 
		i18n.tr("September"), 
		i18n.tr("October"), 
		i18n.tr("November"), 
		i18n.tr("December"), 
	};

	/**
	 * Durations in milliseconds; ONE_DAY is 24 times 3,600,000, that is 86,400,000.
	 */
	public static final long ONE_HOUR = 60l * 60l * 1000l;
	public static final long ONE_DAY = 24l * ONE_HOUR;
	public static final long ONE_YEAR = 31556952000l;

	private Text dow;
	private Spinner year;
	private Combo month;
	private Spinner day;
	private Button todayBtn;
	
	
	/**
	 * Disposes only the date controls that are not already disposed, then runs the inherited
	 * cleanup.
	 */
	@Override
	public void widgetDisposed(DisposeEvent e) {
		if( !dow.isDisposed()) {
			dow.dispose();
		}
		if( !year.isDisposed()) {
			year.dispose();
		}
		if( !month.isDisposed()) {
			month.dispose();
		}
		if( !day.isDisposed()) {
			day.dispose();
		}
		if( !todayBtn.isDisposed()) {
			todayBtn.dispose();
		}
		super.widgetDisposed(e);
	}
	
    public LabeledDateFieldWidget(Class pojoClazz, FieldValidator fv, EditMode editMode, Composite parent) {
        this( pojoClazz, fv, editMode, parent, 1);
    }

    public LabeledDateFieldWidget(Class pojoClazz, FieldValidator fv, EditMode editMode, Composite parent, int span) {
    	super( pojoClazz, fv, editMode, parent);
   		createGUI( span);
    }
    
    /**
     * The controls sit in a RowLayout with zero margins and wrapping turned off, so they stay on
     * one line.
     */
    public void createGUI(int span) {
		Composite dateComp = new Composite(parent, SWT.NONE);
		RowLayout rowLayout = new RowLayout();
		rowLayout.wrap = false;
		rowLayout.type = SWT.HORIZONTAL;
		rowLayout.fill = true;
		rowLayout.marginTop = 0;
		rowLayout.marginBottom = 0;
		rowLayout.marginLeft = 0;
		rowLayout.marginRight = 0;
		dateComp.setLayout(rowLayout);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = span * 2 - 1;
		dateComp.setLayoutData( data);
		if( isNullAllowed())
			createNaBox( dateComp);

		this.dow = new Text(dateComp, SWT.NONE);
		dow.setEditable(false);
		GregorianCalendar cal;
		this.year = new Spinner(dateComp, SWT.BORDER);
		cal = (GregorianCalendar)GregorianCalendar.getInstance();
		// If the current year is Y, the spinner accepts Y-100 through Y+100.
		year.setMinimum(cal.get(Calendar.YEAR) - 100);
		year.setMaximum(cal.get(Calendar.YEAR) + 100);
		year.setIncrement(1);
		year.setPageIncrement(20);
		this.month = new Combo(dateComp, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		month.setItems(MONTHS);
		this.day = new Spinner(dateComp, SWT.BORDER);
		// Day accepts 0 to 32 so values past either end of a month can be entered and later rolled
		// into the adjacent month.
		day.setMinimum(0);
		day.setMaximum(32);
		day.setIncrement(1);
		day.setPageIncrement(50);	    	
		
		this.todayBtn = new Button(dateComp, SWT.NO_FOCUS);
		todayBtn.setText("!");
		todayBtn.setToolTipText("set current Date"); //$NON-NLS-1$
		todayBtn.addSelectionListener(this);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		// With span 1 the composite covers one grid column; with span 3 it covers five.
		gridData.horizontalSpan = span * 2 - 1;
		dateComp.setLayoutData(gridData);

		// setToday must select a month before updateDate runs, because getDate returns null while
		// no month is selected.
		setToday();
		addSelectionListener(this);
		updateDate();
    }

    /**
     * The listener is attached to each control directly, weekday text included, and is not stored;
     * every call adds one more registration.
     */
    @Override
    public void addSelectionListener( SelectionListener listener) {
    	if( naCheckbox != null)
    		naCheckbox.addSelectionListener( listener);
		this.year.addSelectionListener(listener);
		this.month.addSelectionListener(listener);
		this.dow.addSelectionListener(listener);
		this.day.addSelectionListener(listener);
		this.todayBtn.addSelectionListener(listener);
    }

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * Nothing is forwarded from here; external listeners receive events from the controls
	 * themselves.
	 */
	public void widgetSelected(SelectionEvent e) {
		if( e.getSource().equals(todayBtn))
			setToday();
		updateDate();
	}

	/**
	 * Normalizes by passing getDate back to setDate: day 32 in January moves the controls to
	 * February 1. The weekday comes from the same date.
	 */
	private void updateDate() {
		GregorianCalendar cal = (GregorianCalendar)GregorianCalendar.getInstance();
		cal.setTime(getDate());
		dow.setText( DOW[cal.get(Calendar.DAY_OF_WEEK) - 1]);
		setDate(getDate());
		verify();
	}

	/**
	 * Passes the current instant; setDate keeps only its year, month and day for display.
	 */
	public void setToday() {
		GregorianCalendar cal = (GregorianCalendar)GregorianCalendar.getInstance();
		setDate(cal.getTime());
	}

	/**
	 * Returns the controls' date as a Date at local midnight, or null while no month is selected.
	 * The calendar is lenient, so day 0 becomes the last day of the previous month.
	 */
	public Date getDate() {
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
		return cal.getTime();
	}

	/**
	 * A null date leaves the calendar at the current instant, so the controls show today.
	 */
	public void setDate(Date date) {
		GregorianCalendar cal = (GregorianCalendar)GregorianCalendar.getInstance();
		if( date != null)
			cal.setTime(date);
		month.select( cal.get( Calendar.MONTH));
		year.setSelection( cal.get(Calendar.YEAR));
		day.setSelection( cal.get(Calendar.DAY_OF_MONTH));
		dow.setText( DOW[cal.get(Calendar.DAY_OF_WEEK) - 1]);
		verify();
	}
	
    /**
     * While the box is checked, an enable request leaves the date controls disabled; the inherited
     * part is called in every case.
     */
    @Override
    public void setEnabled(boolean val) {
    	if( val && naChecked)
    		;
    	else {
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
	 * Read from the day spinner, which setEnabled and setNaChecked switch together with the other
	 * date controls.
	 */
	public boolean isEnabeled() {
		return day.isEnabled();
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
	 * Returns null while the box is checked, and otherwise a Date at local midnight of the
	 * displayed day.
	 */
	@Override
	public Object getDisplayedValue() {
		if( naChecked)
			return null;
		return getDate();
	}

    /**
     * Null when null is allowed, otherwise a Date holding the current time.
     */
    @Override
    protected void parseDefaultValue() {
    	if( this.nullAllowed)
    		this.defaultValue = null;
    	else
    		this.defaultValue = new Date();
    }

	/**
	 * Null checks the box if there is one and shows today, while any other value clears the box
	 * first. An exact Date is shown directly and a Calendar through getTime; any other type, Date
	 * subclasses included, throws.
	 */
	@Override
	public void setDisplayedValue(Object value) {
		if( value == null) {
			if( this.naCheckbox != null)
				setNaChecked(true);
			setDate( null);
			return;
		}
		setNaChecked(false);
		if( value.getClass() == Date.class) {
			Date d = (Date)value;
			setDate( d);
		}
		else if( Calendar.class.isAssignableFrom(value.getClass())) {
			Calendar c = (Calendar)value;
			setDate(c.getTime());
		}
		else
			throw new RuntimeException( "LabeledDateFieldWidget.setDisplayedValue(): Unsupported object type " + value.getClass());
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
	 * Unions the inherited bounds with each created control's bounds; the Region is disposed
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
		if( this.year != null)
			reg.add(this.year.getBounds());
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
