/*
 * Tests the text widgets of String fields. A plain field and a multi-line one show the POJO's text
 * and write edits back, and an optional field's N/A checkbox stands for null.
 */
package org.evdevia.fieldwidgets.swt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.fieldwidgets.FieldWidgetType;
import org.evdevia.fieldwidgets.annotations.PreferredWidget;
import org.evdevia.validation.annotations.Mandatory;
import org.junit.Test;

public class TextFieldTest extends FormTestBase {

	static class Pojo {
		String text;
		@PreferredWidget(FieldWidgetType.TEXT_MULTILINE) String notes;
		@Mandatory String required;
	}

	@Test
	public void showsAndReturnsTheText() {
		LabeledStringFieldWidget text = (LabeledStringFieldWidget) widget(Pojo.class, "text", EditMode.Edit);
		// PreferredWidget TEXT_MULTILINE makes the notes field a LabeledTextFieldWidget, not the
		// LabeledStringFieldWidget that a plain String gets.
		LabeledTextFieldWidget notes = (LabeledTextFieldWidget) widget(Pojo.class, "notes", EditMode.Edit);
		Pojo p = new Pojo();
		p.text = "hello";
		p.notes = "two\nlines";
		group.setPojo(p);
		assertEquals("hello", text.getTextComposite().getText());
		assertEquals("two\nlines", notes.getTextComposite().getText());
		text.getTextComposite().setText("world");
		notes.getTextComposite().setText("more");
		group.updatePojo();
		assertEquals("world", p.text);
		assertEquals("more", p.notes);
	}

	@Test
	public void theNABoxOfAnOptionalFieldStandsForNull() {
		LabeledStringFieldWidget text = (LabeledStringFieldWidget) widget(Pojo.class, "text", EditMode.Edit);
		LabeledStringFieldWidget required = (LabeledStringFieldWidget) widget(Pojo.class, "required", EditMode.Edit);
		// A Mandatory field can't be null, so the test expects it to get no N/A checkbox at all.
		assertNull(required.naCheckbox);
		Pojo p = new Pojo();
		p.text = "hello";
		group.setPojo(p);
		assertFalse(text.naCheckbox.getSelection());

		// Ticking N/A makes the displayed value null and disables the text, so updatePojo writes
		// null.
		tick(text, true);
		assertNull(text.getDisplayedValue());
		assertFalse(text.getTextComposite().getEnabled());
		group.updatePojo();
		assertNull(p.text);

		tick(text, false);
		// Unticking brings back the earlier text, so the disabled field keeps it while N/A is
		// ticked.
		assertEquals("hello", text.getDisplayedValue());
		assertTrue(text.getTextComposite().getEnabled());

		text.setDisplayedValue(null);
		// Showing null ticks the box, the reverse of ticking it.
		assertTrue(text.naCheckbox.getSelection());
		assertNull(text.getDisplayedValue());
	}
}
