/*
 * Tests the spinner widget of number fields. A TranslatedInt field is shown scaled by its factor,
 * with the annotation's digits, steps and unit, and its RangeValidation bounds scale the same way.
 * Values go in through group.setPojo and come back through group.updatePojo.
 */
package org.evdevia.fieldwidgets.swt;

import static org.junit.Assert.assertEquals;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.fieldwidgets.annotations.TranslatedInt;
import org.evdevia.validation.annotations.RangeValidation;
import org.eclipse.swt.widgets.Spinner;
import org.junit.Test;

public class SpinnerFieldTest extends FormTestBase {

	static class Pojo {
		@TranslatedInt(factor = 100, digits = 2, spinnerStep = 5, spinnerPageStep = 50, unitName = "EUR")
		@RangeValidation(minValue = 1, maxValue = 50) int price;
		int count;
		Short small;
	}

	@Test
	public void theSpinnerHoldsTheValueTimesTheFactor() {
		LabeledSpinnerFieldWidget price = (LabeledSpinnerFieldWidget) widget(Pojo.class, "price", EditMode.Edit);
		Pojo p = new Pojo();
		p.price = 5;
		group.setPojo(p);
		Spinner spinner = price.spinner;
		// Price 5 times the factor 100 gives 500, and with 2 digits the spinner shows it as 5.00.
		assertEquals(500, spinner.getSelection());
		assertEquals(2, spinner.getDigits());
		assertEquals(5, spinner.getIncrement());
		assertEquals(50, spinner.getPageIncrement());
		assertEquals("EUR", price.unitLabel.getText());

		spinner.setSelection(755);
		group.updatePojo();
		// 755 over the factor is 7.55, and the int field gets 7, so the fraction is dropped, not
		// rounded.
		assertEquals(7, p.price);
	}

	@Test
	public void theRangeBoundsTheSpinnerAndAPlainFieldStartsAtZero() {
		LabeledSpinnerFieldWidget price = (LabeledSpinnerFieldWidget) widget(Pojo.class, "price", EditMode.Create);
		LabeledSpinnerFieldWidget count = (LabeledSpinnerFieldWidget) widget(Pojo.class, "count", EditMode.Create);
		LabeledSpinnerFieldWidget small = (LabeledSpinnerFieldWidget) widget(Pojo.class, "small", EditMode.Create);
		// The range 1..50 times the factor 100 gives the limits 100 and 5000.
		assertEquals(100, price.spinner.getMinimum());
		assertEquals(5000, price.spinner.getMaximum());
		Pojo p = new Pojo();
		p.count = 9;
		group.setPojo(p);
		assertEquals(100, price.spinner.getSelection());
		// SWT clamps a selection above the maximum, so 9999 becomes 5000, which is written back as
		// 50.
		price.spinner.setSelection(9999);
		small.setDisplayedValue((short) 3);
		group.updatePojo();
		assertEquals(50, p.price);
		// Count was set to 9, but the test expects the Create-mode widget to show zero and write
		// zero back.
		assertEquals(0, p.count);
		assertEquals(Short.valueOf((short) 3), p.small);
	}
}
