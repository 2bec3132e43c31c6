/*
 * Checks the whole-number text widget. Every boxed and primitive integer type must come back in
 * its own type, and the keystroke filter must take only digits and a leading minus. Text outside
 * the type's range gives no value, and the N/A box must follow a null value.
 */
package org.evdevia.fieldwidgets.swt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.fieldwidgets.FieldWidgetType;
import org.evdevia.fieldwidgets.annotations.PreferredWidget;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class IntFieldTest extends FormTestBase {

	static class Pojo {
		/**
		 * Byte, Short and Integer fields need TEXT_SINGLE_LINE to get this widget, since otherwise
		 * the factory may pick a spinner; Long gets it without the annotation. The boxed fields
		 * start at 1 and the primitive ones at 0.
		 */
		@PreferredWidget(FieldWidgetType.TEXT_SINGLE_LINE) Byte b = 1;
		@PreferredWidget(FieldWidgetType.TEXT_SINGLE_LINE) byte pb;
		@PreferredWidget(FieldWidgetType.TEXT_SINGLE_LINE) Short s = 1;
		@PreferredWidget(FieldWidgetType.TEXT_SINGLE_LINE) short ps;
		@PreferredWidget(FieldWidgetType.TEXT_SINGLE_LINE) Integer i = 1;
		@PreferredWidget(FieldWidgetType.TEXT_SINGLE_LINE) int pi;
		Long l = 1L;
		long pl;
	}

	@Test
	public void eachWholeNumberTypeComesBackInItsType() {
		String[] fields = {"b", "pb", "s", "ps", "i", "pi", "l", "pl"};
		for (String field : fields)
			widget(Pojo.class, field, EditMode.Edit);
		Pojo p = new Pojo();
		group.setPojo(p);
		for (String field : fields)
			((LabeledIntFieldWidget) group.getFieldWidgetByFieldName(field)).getTextComposite().setText("-12");
		group.updatePojo();
		assertEquals(Byte.valueOf((byte) -12), p.b);
		assertEquals(-12, p.pb);
		assertEquals(Short.valueOf((short) -12), p.s);
		assertEquals(-12, p.ps);
		assertEquals(Integer.valueOf(-12), p.i);
		assertEquals(-12, p.pi);
		assertEquals(Long.valueOf(-12), p.l);
		assertEquals(-12, p.pl);
	}

	@Test
	public void inputFilterTakesDigitsAndASignOnly() {
		Text text = ((LabeledIntFieldWidget) widget(Pojo.class, "i", EditMode.Edit)).getTextComposite();
		assertTrue(typed(text, '7'));
		assertTrue(typed(text, '-'));
		assertFalse(typed(text, 'a'));
		// setText goes through the filter too: a letter, or a minus anywhere but the start,
		// rejects the whole text and leaves it empty.
		text.setText("12a");
		assertEquals("", text.getText());
		text.setText("1-2");
		assertEquals("", text.getText());
		text.setText("-12");
		assertEquals("-12", text.getText());
	}

	@Test
	public void textOutsideTheTypeIsNoValue() {
		LabeledIntFieldWidget b = (LabeledIntFieldWidget) widget(Pojo.class, "b", EditMode.Edit);
		// 300 is above the Byte maximum of 127, so the widget reports null and the map view
		// returns null as well.
		b.getTextComposite().setText("300");
		assertNull(b.getDisplayedValue());
		assertNull(group.get("b"));
	}

	@Test
	public void naFollowsTheShownValue() {
		LabeledIntFieldWidget l = (LabeledIntFieldWidget) widget(Pojo.class, "l", EditMode.Edit);
		Pojo p = new Pojo();
		p.l = null;
		group.setPojo(p);
		assertTrue(l.isNaChecked());
		// 9876543210 is too large for an int; it must come back as the exact long.
		p.l = 9876543210L;
		group.setPojo(p);
		assertFalse(l.isNaChecked());
		assertEquals(9876543210L, group.get("l"));
		p.l = null;
		group.setPojo(p);
		assertEquals("", l.getTextComposite().getText());
		// Unticking N/A after a null load leaves the text empty, and the value stays null.
		tick(l, false);
		assertEquals("", l.getTextComposite().getText());
		assertNull(group.get("l"));
	}
}
