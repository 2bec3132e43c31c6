/*
 * Checks the floating-point text widget. It tests how a Double, a float and a Double with a format
 * pattern are shown, and that a comma is read as the decimal point. It also tests the keystroke
 * filter and how the N/A box follows a null value.
 */
package org.evdevia.fieldwidgets.swt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.fieldwidgets.annotations.FloatingpointFormat;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class FloatingpointFieldTest extends FormTestBase {

	static class Pojo {
		Double ratio;
		float part;
		@FloatingpointFormat("%.2f") Double price;
	}

	private Text text(String field) {
		return ((LabeledFloatingpointFieldWidget) group.getFieldWidgetByFieldName(field)).getTextComposite();
	}

	@Test
	public void showsFormattedAndReadsACommaAsDecimalPoint() {
		for (String field : new String[] {"ratio", "part", "price"})
			widget(Pojo.class, field, EditMode.Edit);
		Pojo p = new Pojo();
		p.ratio = 1.5;
		p.price = 2.5;
		group.setPojo(p);
		// Without a format annotation the value is shown with %g; with one, the annotation's
		// pattern is used. Both go through String.format under the default locale, so the expected
		// strings are built the same way.
		assertEquals(String.format("%g", 1.5), text("ratio").getText());
		assertEquals(String.format("%.2f", 2.5), text("price").getText());

		// The text 1,25 is read as 1.25. The primitive float field comes back as -0.5f through the
		// same group update.
		text("ratio").setText("1,25");
		text("part").setText("-0.5");
		group.updatePojo();
		assertEquals(Double.valueOf(1.25), p.ratio);
		assertEquals(-0.5f, p.part, 0);

		FieldWidget ratio = group.getFieldWidgetByFieldName("ratio");
		// %g on its own would show only six significant digits, yet the value read back must equal
		// the one set.
		ratio.setDisplayedValue(1234567.89);
		assertEquals(Double.valueOf(1234567.89), ratio.getDisplayedValue());
	}

	@Test
	public void inputFilterTakesNumbersOnly() {
		Text text = ((LabeledFloatingpointFieldWidget) widget(Pojo.class, "ratio", EditMode.Edit)).getTextComposite();
		assertTrue(typed(text, '-'));
		assertFalse(typed(text, 'x'));
		// setText also goes through the verify filter, so text that is not numeric is rejected as
		// a whole and leaves the field empty.
		text.setText("abc");
		assertEquals("", text.getText());
		text.setText("12");
		text.setSelection(2);
		// A comma is accepted as the first decimal separator typed after 12.
		assertTrue(typed(text, ','));
		text.setText("12,5");
		text.setSelection(4);
		// After 12,5 a second separator is refused, even one written as a point.
		assertFalse(typed(text, '.'));
	}

	@Test
	public void naFollowsTheShownValue() {
		LabeledFloatingpointFieldWidget ratio = (LabeledFloatingpointFieldWidget) widget(Pojo.class, "ratio", EditMode.Edit);
		Pojo p = new Pojo();
		group.setPojo(p);
		// A null Double ticks the N/A box. Loading a value unticks it, and the value then comes
		// back through updatePojo.
		assertTrue(ratio.isNaChecked());
		p.ratio = 72.25;
		group.setPojo(p);
		assertFalse(ratio.isNaChecked());
		group.updatePojo();
		assertEquals(Double.valueOf(72.25), p.ratio);
		p.ratio = null;
		group.setPojo(p);
		// Loading null again clears the text.
		assertEquals("", ratio.getTextComposite().getText());
	}
}
