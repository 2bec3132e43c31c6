/*
 * Checks the IP address widget, which here is built directly with a field validator from the
 * annotation factory instead of through the widget factory. A String field keeps the dotted text
 * as it is, and a long or Long field stores the matching number. Malformed text is invalid unless
 * the N/A box is ticked, and the default annotations fill a create form.
 */
package org.evdevia.fieldwidgets.swt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.fieldwidgets.annotations.DefaultLongValue;
import org.evdevia.fieldwidgets.annotations.DefaultStringValue;
import org.evdevia.validation.factories.AnnotationValidatorFactory;
import org.junit.Test;

public class IPAddressFieldTest extends FormTestBase {

	static class Pojo {
		String address;
		long number;
		@DefaultStringValue("192.168.0.1") String withDefault;
		@DefaultLongValue(167772161L) Long boxedWithDefault;
		Long gateway;
	}

	/**
	 * Builds the widget for one Pojo field, adds it to the group and returns it.
	 */
	private LabeledIPAddressFieldWidget ipWidget(String field, EditMode editMode) throws Exception {
		LabeledIPAddressFieldWidget fw = new LabeledIPAddressFieldWidget(Pojo.class,
				new AnnotationValidatorFactory().getPOJOValidator(Pojo.class).getFieldValidator(field),
				editMode, group.getContainer());
		group.add(fw);
		return fw;
	}

	@Test
	public void mapsDottedTextAndNumbersBothWays() throws Exception {
		LabeledIPAddressFieldWidget address = ipWidget("address", EditMode.Edit);
		LabeledIPAddressFieldWidget number = ipWidget("number", EditMode.Edit);
		Pojo p = new Pojo();
		p.address = "10.0.0.1";
		p.number = 167772161L;
		group.setPojo(p);
		// The long field shows its number in dotted form: 167772161 appears as 10.0.0.1.
		assertEquals("10.0.0.1", number.getText());
		assertTrue(group.isValid());

		address.setText("192.168.1.20");
		number.setText("10.0.1.2");
		group.updatePojo();
		assertEquals("192.168.1.20", p.address);
		// Each dotted part is one byte: 10·16777216 + 0·65536 + 1·256 + 2 = 167772418.
		assertEquals(167772418L, p.number);

		// Rejected cases: a part above 255, only three parts, letters, and empty text. Each text
		// is the assertion message.
		for (String noAddress : new String[] {"10.0.0.256", "10.0.0", "a.b.c.d", ""}) {
			number.setText(noAddress);
			assertFalse(noAddress, number.isValid());
		}
	}

	@Test
	public void validWhileNAIsTicked() throws Exception {
		LabeledIPAddressFieldWidget gateway = ipWidget("gateway", EditMode.Edit);
		group.setPojo(new Pojo());
		// A null Long ticks N/A, and the group counts as valid; unticking and entering a part
		// above 255 makes the field invalid.
		assertTrue(gateway.isNaChecked());
		assertTrue(group.isValid());
		tick(gateway, false);
		gateway.setText("10.0.0.256");
		assertFalse(gateway.isValid());
	}

	@Test
	public void defaultAnnotationsFillACreateForm() throws Exception {
		LabeledIPAddressFieldWidget withDefault = ipWidget("withDefault", EditMode.Create);
		LabeledIPAddressFieldWidget boxed = ipWidget("boxedWithDefault", EditMode.Create);
		group.setPojo(new Pojo());
		assertEquals("192.168.0.1", withDefault.getText());
		// The DefaultLongValue number is shown in dotted form, the same mapping as above.
		assertEquals("10.0.0.1", boxed.getText());
	}
}
