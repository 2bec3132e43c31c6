/*
 * Checks the three NACheckbox modes on String fields. In Negative mode a ticked box means null, in
 * Positive mode a ticked box means a value is present, and with NoCheckbox there is no box at all.
 * The box takes its label from the annotation.
 */
package org.evdevia.fieldwidgets.swt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.fieldwidgets.NACheckboxMode;
import org.evdevia.fieldwidgets.annotations.NACheckbox;
import org.evdevia.validation.annotations.I18nText;
import org.junit.Test;

public class NACheckboxModeTest extends FormTestBase {

	static class Pojo {
		@NACheckbox(mode = NACheckboxMode.Negative, label = @I18nText("none")) String negative;
		@NACheckbox(mode = NACheckboxMode.Positive, label = @I18nText("given")) String positive;
		@NACheckbox(mode = NACheckboxMode.NoCheckbox, label = @I18nText("unused")) String noBox;
	}

	@Test
	public void theBoxMeansNullNegativelyPositivelyOrIsAbsent() {
		LabeledStringFieldWidget negative = (LabeledStringFieldWidget) widget(Pojo.class, "negative", EditMode.Edit);
		LabeledStringFieldWidget positive = (LabeledStringFieldWidget) widget(Pojo.class, "positive", EditMode.Edit);
		LabeledStringFieldWidget noBox = (LabeledStringFieldWidget) widget(Pojo.class, "noBox", EditMode.Edit);
		Pojo p = new Pojo();
		p.negative = "a";
		p.positive = "b";
		group.setPojo(p);
		assertEquals("none", negative.naCheckbox.getText());
		// With values loaded, the Negative box is unticked and the Positive box is ticked, while
		// NoCheckbox leaves the box field null.
		assertFalse(negative.naCheckbox.getSelection());
		assertTrue(positive.naCheckbox.getSelection());
		assertNull(noBox.naCheckbox);

		// Ticking Negative and unticking Positive both make the value null and disable the text.
		tick(negative, true);
		tick(positive, false);
		assertNull(negative.getDisplayedValue());
		assertNull(positive.getDisplayedValue());
		assertFalse(negative.getTextComposite().getEnabled());
		assertFalse(positive.getTextComposite().getEnabled());

		// Ticking Positive again restores the text it had before, b.
		tick(positive, true);
		assertEquals("b", positive.getDisplayedValue());
		// Without a box, null cannot be shown, so it is displayed and read back as an empty
		// string.
		noBox.setDisplayedValue(null);
		assertEquals("", noBox.getDisplayedValue());
	}
}
