/*
 * Tests the combo widget for enumerated fields of int, short, byte, long, String and Boolean
 * types. Items come from labeled or plain enum annotations or from a range, and index 0 holds N/A
 * for an optional field or a prompt for a Mandatory one. The tests check that a selection is
 * written back in the field's own type and that group validity follows the Mandatory fields.
 * Selections are made through pick(), which sends the Selection event the widget listens for.
 */
package org.evdevia.fieldwidgets.swt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.fieldwidgets.FieldWidgetType;
import org.evdevia.fieldwidgets.annotations.PreferredWidget;
import org.evdevia.validation.annotations.I18nText;
import org.evdevia.validation.annotations.IntEnumValidation;
import org.evdevia.validation.annotations.LabeledBoolEnum;
import org.evdevia.validation.annotations.LabeledIntEnumItem;
import org.evdevia.validation.annotations.LabeledIntEnumValidation;
import org.evdevia.validation.annotations.LabeledStringEnumItem;
import org.evdevia.validation.annotations.LabeledStringEnumValidation;
import org.evdevia.validation.annotations.Mandatory;
import org.evdevia.validation.annotations.RangeValidation;
import org.evdevia.validation.annotations.StringEnumValidation;
import org.evdevia.validation.factories.AnnotationValidatorFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.junit.Test;

public class EnumFieldTest extends FormTestBase {

	static class Pojo {
		@LabeledIntEnumValidation({@LabeledIntEnumItem(value = 1, label = @I18nText("one")),
			@LabeledIntEnumItem(value = 2, label = @I18nText("two"))}) Integer level;
		@LabeledIntEnumValidation({@LabeledIntEnumItem(value = 1, label = @I18nText("one")),
			@LabeledIntEnumItem(value = 2, label = @I18nText("two"))}) short shortLevel;
		@StringEnumValidation({"a", "b"}) String letter;
		@Mandatory @LabeledStringEnumValidation({@LabeledStringEnumItem(value = "x", label = @I18nText("Ex")),
			@LabeledStringEnumItem(value = "y", label = @I18nText("Why"))}) String labeled;
		@LabeledBoolEnum(falseLabel = @I18nText("no"), trueLabel = @I18nText("yes")) Boolean answer;
		@PreferredWidget(FieldWidgetType.COMBO_DROPDOWN) @RangeValidation(minValue = 1, maxValue = 3) Byte small;
		/**
		 * Initialised to 7, so the Edit form shows 7 even though the test never sets it.
		 */
		@IntEnumValidation({3, 7}) Integer size = 7;
		@Mandatory @LabeledBoolEnum(falseLabel = @I18nText("no"), trueLabel = @I18nText("yes")) Boolean paid;
		/**
		 * top and shortTop are ranges that end at Byte.MAX_VALUE and Short.MAX_VALUE.
		 */
		@PreferredWidget(FieldWidgetType.COMBO_DROPDOWN) @RangeValidation(minValue = 126, maxValue = 127) Byte top;
		@PreferredWidget(FieldWidgetType.COMBO_DROPDOWN) @RangeValidation(minValue = 32766, maxValue = 32767) Short shortTop;
		/**
		 * This Long field is checked with a widget built directly instead of through widget().
		 */
		@LabeledIntEnumValidation({@LabeledIntEnumItem(value = 1, label = @I18nText("one")),
			@LabeledIntEnumItem(value = 2, label = @I18nText("two"))}) Long code;
	}

	/**
	 * Reaches the Combo of a widget already added to the group.
	 */
	private Combo combo(String field) {
		return ((LabeledEnumFieldWidget) group.getFieldWidgetByFieldName(field)).getCombo();
	}

	/**
	 * select() sends no SWT event, so Selection is sent by hand for the widget to take the new
	 * index.
	 */
	private void pick(String field, int index) {
		combo(field).select(index);
		combo(field).notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void theSelectionReturnsTheValueInTheFieldsType() {
		String[] fields = {"level", "shortLevel", "letter", "labeled", "answer", "small", "size"};
		for (String field : fields)
			widget(Pojo.class, field, EditMode.Edit);
		Pojo p = new Pojo();
		p.level = 2;
		p.letter = "b";
		group.setPojo(p);
		// The combo shows the label two for the value 2, not the number.
		assertEquals("two", combo("level").getText());
		assertEquals("b", combo("letter").getText());
		assertEquals("7", combo("size").getText());

		// Index 0 is N/A or the prompt, so index 1 is the first real item: level 1 is one, and
		// small index 3 is the third range value, 3.
		pick("level", 1);
		pick("shortLevel", 2);
		pick("letter", 1);
		pick("labeled", 2);
		pick("answer", 2);
		pick("small", 3);
		pick("size", 1);
		group.updatePojo();
		assertEquals(Integer.valueOf(1), p.level);
		// A primitive short receives the short 2 directly.
		assertEquals(2, p.shortLevel);
		assertEquals("a", p.letter);
		assertEquals("y", p.labeled);
		assertEquals(Boolean.TRUE, p.answer);
		assertEquals(Byte.valueOf((byte) 3), p.small);
		// size items are N/A, 3, 7, so index 1 gives Integer 3.
		assertEquals(Integer.valueOf(3), p.size);
	}

	@Test
	public void theFirstItemIsNAForAnOptionalFieldAndAPromptForAMandatoryOne() {
		for (String field : new String[] {"level", "labeled", "answer", "small", "paid"})
			widget(Pojo.class, field, EditMode.Edit);
		// Optional fields start with N/A, while the Mandatory labeled field starts with a prompt
		// instead.
		assertArrayEquals(new String[] {"N/A", "one", "two"}, combo("level").getItems());
		assertArrayEquals(new String[] {"-- please select --", "Ex", "Why"}, combo("labeled").getItems());
		assertArrayEquals(new String[] {"N/A", "no", "yes"}, combo("answer").getItems());
		assertArrayEquals(new String[] {"N/A", "1", "2", "3"}, combo("small").getItems());

		group.setPojo(new Pojo());
		// With a null value, labeled shows its first real item, while paid, also Mandatory, shows
		// the prompt.
		assertEquals("Ex", combo("labeled").getText());
		assertEquals("N/A", combo("level").getText());
		assertEquals("-- please select --", combo("paid").getText());
		// The group is invalid while paid sits on the prompt, and picking yes makes it valid.
		assertFalse(group.isValid());
		pick("paid", 2);
		assertTrue(group.isValid());
		// Moving labeled back to the prompt makes the group invalid again.
		pick("labeled", 0);
		assertFalse(group.isValid());
		pick("labeled", 1);
		assertTrue(group.isValid());
	}

	@Test
	public void aRangeMayEndAtTheTypesMaximum() {
		widget(Pojo.class, "top", EditMode.Edit);
		widget(Pojo.class, "shortTop", EditMode.Edit);
		// The item lists include the type's maximum, 127 for byte and 32767 for short.
		assertArrayEquals(new String[] {"N/A", "126", "127"}, combo("top").getItems());
		assertArrayEquals(new String[] {"N/A", "32766", "32767"}, combo("shortTop").getItems());
	}

	@Test
	public void aLongFieldGetsLongItems() throws Exception {
		// Built directly from a field validator, so this widget is not added to the group.
		LabeledEnumFieldWidget code = new LabeledEnumFieldWidget(Pojo.class,
				new AnnotationValidatorFactory().getPOJOValidator(Pojo.class).getFieldValidator("code"), EditMode.Edit,
				group.getContainer());
		// A Long value selects the item two and comes back as a Long, not as an Integer.
		code.setDisplayedValue(2L);
		assertEquals("two", code.getCombo().getText());
		assertEquals(Long.valueOf(2), code.getDisplayedValue());
	}
}
