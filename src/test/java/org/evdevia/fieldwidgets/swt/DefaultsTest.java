/*
 * Tests that Create-mode widgets fill a fresh Pojo with the Default*Value annotations,
 * DefaultValue text and OgnlDefaultValue expressions, and that an OGNL default that cannot be
 * evaluated makes widget creation throw. setPojo followed by updatePojo writes each widget's
 * starting value into the Pojo, so the asserts read the defaults straight from its fields.
 */
package org.evdevia.fieldwidgets.swt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ognl.OgnlException;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.fieldwidgets.annotations.DefaultBooleanValue;
import org.evdevia.fieldwidgets.annotations.DefaultByteArrayValue;
import org.evdevia.fieldwidgets.annotations.DefaultFloatingpointValue;
import org.evdevia.fieldwidgets.annotations.DefaultIntValue;
import org.evdevia.fieldwidgets.annotations.DefaultLongValue;
import org.evdevia.fieldwidgets.annotations.DefaultStringValue;
import org.evdevia.fieldwidgets.annotations.DefaultValue;
import org.evdevia.fieldwidgets.annotations.OgnlDefaultValue;
import org.evdevia.validation.annotations.I18nText;
import org.evdevia.validation.annotations.LabeledIntEnumItem;
import org.evdevia.validation.annotations.LabeledIntEnumValidation;
import org.junit.Test;

public class DefaultsTest extends FormTestBase {

	static class Pojo {
		@DefaultStringValue("text") String string;
		@DefaultIntValue(5) Integer count;
		@DefaultLongValue(7) Long big;
		@DefaultBooleanValue(false) Boolean flag;
		@DefaultValue("yes") Boolean word;
		@DefaultFloatingpointValue(1.5) Double ratio;
		@DefaultByteArrayValue({1, 2}) byte[] bytes;
		/**
		 * Written with the ognl: prefix; upper below has none, and both forms are evaluated: 6 * 7
		 * gives 42 here and 'abc'.toUpperCase() gives ABC.
		 */
		@OgnlDefaultValue("ognl:6 * 7") Long answer;
		@OgnlDefaultValue("'abc'.toUpperCase()") String upper;
		/**
		 * This expression is incomplete and is used only by the failure test.
		 */
		@OgnlDefaultValue("ognl:1 +") String broken;
		/**
		 * The default 5 is one of the listed values, and it comes back as Integer 5.
		 */
		@OgnlDefaultValue("ognl:5") @LabeledIntEnumValidation({@LabeledIntEnumItem(value = 1, label = @I18nText("low")),
			@LabeledIntEnumItem(value = 5, label = @I18nText("high"))}) Integer priority;
	}

	@Test
	public void defaultAnnotationsFillACreateForm() {
		// broken is left out, because creating its widget throws.
		String[] fields = {"string", "count", "big", "flag", "word", "ratio", "bytes", "answer", "upper", "priority"};
		for (String field : fields)
			widget(Pojo.class, field, EditMode.Create);
		Pojo p = new Pojo();
		// A new Pojo holds only nulls, so every value read back after updatePojo comes from a
		// default.
		group.setPojo(p);
		group.updatePojo();
		assertEquals("text", p.string);
		assertEquals(Integer.valueOf(5), p.count);
		assertEquals(Long.valueOf(7), p.big);
		assertEquals(Boolean.FALSE, p.flag);
		assertEquals(Boolean.TRUE, p.word);
		assertEquals(1.5, p.ratio, 0);
		assertArrayEquals(new byte[] {1, 2}, p.bytes);
		assertEquals(Long.valueOf(42), p.answer);
		assertEquals("ABC", p.upper);
		assertEquals(Integer.valueOf(5), p.priority);
	}

	@Test
	public void aFailingOgnlDefaultStopsTheWidget() {
		try {
			widget(Pojo.class, "broken", EditMode.Create);
			fail();
		} catch (RuntimeException e) {
			// Widget creation wraps the OgnlException in a RuntimeException, so the cause is
			// checked.
			assertTrue(e.getCause() instanceof OgnlException);
		}
	}
}
