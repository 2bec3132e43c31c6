/*
 * Tests the checkbox widget for Boolean and primitive boolean fields: in Edit mode the selection
 * round-trips through the POJO, and in Create mode the value comes from DefaultBooleanValue or
 * from DefaultValue words, replacing what the POJO held.
 */
package org.evdevia.fieldwidgets.swt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.fieldwidgets.annotations.DefaultBooleanValue;
import org.evdevia.fieldwidgets.annotations.DefaultValue;
import org.junit.Test;

public class CheckboxFieldTest extends FormTestBase {

	static class Pojo {
		Boolean flag;
		boolean on;
		@DefaultBooleanValue(false) boolean byAnnotation;
		@DefaultValue("Off") Boolean off;
		@DefaultValue("y") Boolean yes;
	}

	private LabeledCheckboxFieldWidget checkbox(String field) {
		return (LabeledCheckboxFieldWidget) group.getFieldWidgetByFieldName(field);
	}

	@Test
	public void booleanAndPrimitiveRoundTrip() {
		widget(Pojo.class, "flag", EditMode.Edit);
		widget(Pojo.class, "on", EditMode.Edit);
		Pojo p = new Pojo();
		p.flag = Boolean.TRUE;
		group.setPojo(p);
		assertTrue(checkbox("flag").checkBox.getSelection());
		// on is a primitive still false, so its box starts clear.
		assertFalse(checkbox("on").checkBox.getSelection());
		checkbox("flag").checkBox.setSelection(false);
		checkbox("on").checkBox.setSelection(true);
		group.updatePojo();
		assertEquals(Boolean.FALSE, p.flag);
		assertTrue(p.on);
	}

	@Test
	public void defaultsComeFromTheAnnotationOrItsWords() {
		for (String field : new String[] {"byAnnotation", "off", "yes"})
			widget(Pojo.class, field, EditMode.Create);
		Pojo p = new Pojo();
		// Set to true so that reading false afterwards proves the Create default replaced it.
		p.byAnnotation = true;
		group.setPojo(p);
		group.updatePojo();
		assertFalse(p.byAnnotation);
		// The DefaultValue words Off and y become false and true.
		assertEquals(Boolean.FALSE, p.off);
		assertEquals(Boolean.TRUE, p.yes);
	}
}
