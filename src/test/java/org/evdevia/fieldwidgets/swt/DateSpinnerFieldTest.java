/*
 * Tests the spinner-based date widgets for Date and Calendar fields. Each widget is built directly
 * from a field validator made by AnnotationValidatorFactory and is added to the group before each
 * test. The tests check that the year, month and day controls show the POJO value, and that a
 * sibling Text shows the weekday. They also check that changes made by selecting and then firing
 * Selection reach the POJO, that day 32 rolls into the next month, that the today button sets
 * today, and that an extra span passed to the constructor is applied.
 */
package org.evdevia.fieldwidgets.swt;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.validation.FieldValidator;
import org.evdevia.validation.factories.AnnotationValidatorFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.Before;
import org.junit.Test;

public class DateSpinnerFieldTest extends FormTestBase {

	static class Pojo {
		Date day;
		Calendar cal;
	}

	private LabeledDateFieldWidget day;
	private LabeledCalendarFieldWidget cal;

	/**
	 * Builds the validator for the whole Pojo and returns the one for the named field; the widget
	 * constructors take it instead of a field name.
	 */
	private FieldValidator validator(String field) throws Exception {
		return new AnnotationValidatorFactory().getPOJOValidator(Pojo.class).getFieldValidator(field);
	}

	/**
	 * Runs before each test, so every test starts with both widgets in the group.
	 */
	@Before
	public void createWidgets() throws Exception {
		day = new LabeledDateFieldWidget(Pojo.class, validator("day"), EditMode.Edit, group.getContainer());
		cal = new LabeledCalendarFieldWidget(Pojo.class, validator("cal"), EditMode.Edit, group.getContainer());
		group.add(day);
		group.add(cal);
	}

	/**
	 * Returns the text of the first Text among the year spinner's siblings, or null if there is
	 * none.
	 */
	private static String weekday(Control year) {
		for (Control c : year.getParent().getChildren()) {
			if (c instanceof Text)
				return ((Text) c).getText();
		}
		return null;
	}

	@Test
	public void dateAndCalendarRoundTripAndShowTheWeekday() {
		Pojo p = new Pojo();
		// 9 March 2024 is a Saturday and 25 December 2023 a Monday, which the weekday checks below
		// expect.
		p.day = new GregorianCalendar(2024, Calendar.MARCH, 9).getTime();
		p.cal = new GregorianCalendar(2023, Calendar.DECEMBER, 25);
		group.setPojo(p);
		assertEquals(2024, day.getYear().getSelection());
		assertEquals("March", day.getMonth().getText());
		assertEquals(9, day.getDay().getSelection());
		assertEquals("Sat", weekday(day.getYear()));
		assertEquals("Mon", weekday(cal.getYear()));

		day.getDay().setSelection(10);
		// Setting a selection from code sends no SWT event, so Selection is sent by hand for the
		// widget to take the new day.
		day.getDay().notifyListeners(SWT.Selection, new Event());
		cal.getMonth().select(Calendar.JANUARY);
		cal.getMonth().notifyListeners(SWT.Selection, new Event());
		group.updatePojo();
		assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 10).getTime(), p.day);
		// Milliseconds are compared because Calendar.equals also compares settings such as the
		// time zone.
		assertEquals(new GregorianCalendar(2023, Calendar.JANUARY, 25).getTimeInMillis(), p.cal.getTimeInMillis());
		// 10 March 2024 is a Sunday, so the weekday text followed the change.
		assertEquals("Sun", weekday(day.getYear()));
	}

	@Test
	public void dayThirtyTwoRollsIntoTheNextMonthAndTodaySetsToday() {
		day.setDisplayedValue(new GregorianCalendar(2023, Calendar.DECEMBER, 31).getTime());
		cal.setDisplayedValue(new GregorianCalendar(2024, Calendar.JANUARY, 31));
		// Day 32 of December 2023 rolls to 1 January 2024, and day 32 of January 2024 rolls to 1
		// February.
		day.getDay().setSelection(32);
		day.getDay().notifyListeners(SWT.Selection, new Event());
		cal.getDay().setSelection(32);
		cal.getDay().notifyListeners(SWT.Selection, new Event());
		assertEquals(new GregorianCalendar(2024, Calendar.JANUARY, 1).getTime(), day.getDisplayedValue());
		assertEquals(1, day.getDay().getSelection());
		assertEquals("February", cal.getMonth().getText());
		assertEquals(1, cal.getDay().getSelection());

		Calendar now = new GregorianCalendar();
		// Today at midnight, matching the widget's value, which carries no time of day here.
		Date today = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
				.getTime();
		day.getTodayBtn().notifyListeners(SWT.Selection, new Event());
		cal.getTodayBtn().notifyListeners(SWT.Selection, new Event());
		assertEquals(today, day.getDisplayedValue());
		assertEquals(today, ((Calendar) cal.getDisplayedValue()).getTime());
	}

	@Test
	public void aWiderSpanIsKept() throws Exception {
		LabeledDateFieldWidget wide = new LabeledDateFieldWidget(Pojo.class, validator("day"), EditMode.Edit,
				group.getContainer(), 2);
		// Built with span 2, the spinner row's parent ends up spanning 3 grid columns.
		assertEquals(3, ((GridData) wide.getYear().getParent().getLayoutData()).horizontalSpan);
	}
}
