/*
 * Tests the byte-array widget taken from the group set up by the base class: bytes are shown as
 * space-separated hex pairs, text in either letter case parses back into bytes, and validation
 * checks length bounds and malformed text.
 */
package org.evdevia.fieldwidgets.swt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.validation.annotations.ByteArrayValidation;
import org.junit.Test;

public class ByteArrayFieldTest extends FormTestBase {

	static class Pojo {
		byte[] data;
		@ByteArrayValidation(length = 2) byte[] fixed;
		@ByteArrayValidation(minLength = 2, maxLength = 3) byte[] bounded;
	}

	/**
	 * The widget must already be in the group; the text is set first and only then checked, so the
	 * result reflects that text.
	 */
	private boolean valid(String field, String text) {
		LabeledByteArrayFieldWidget fw = (LabeledByteArrayFieldWidget) group.getFieldWidgetByFieldName(field);
		fw.setText(text);
		return fw.isValid();
	}

	@Test
	public void hexPairsBecomeBytesAndBack() {
		LabeledByteArrayFieldWidget data = (LabeledByteArrayFieldWidget) widget(Pojo.class, "data", EditMode.Edit);
		Pojo p = new Pojo();
		p.data = new byte[] {0x0a, 0x1b};
		group.setPojo(p);
		assertEquals("0a 1b", data.getText());
		data.setText("ff 00 7F");
		group.updatePojo();
		// ff becomes -1 because Java bytes are signed.
		assertArrayEquals(new byte[] {-1, 0, 0x7f}, p.data);
	}

	@Test
	public void lengthBoundsAndOtherTextAreChecked() {
		for (String field : new String[] {"data", "fixed", "bounded"})
			widget(Pojo.class, field, EditMode.Edit);
		assertTrue(valid("data", "0a"));
		// 256 copies of "ab" give 256 bytes and pass, while 257 fail, so an unannotated array is
		// capped at 256 bytes.
		assertTrue(valid("data", new String(new char[256]).replace("\0", "ab")));
		assertFalse(valid("data", new String(new char[257]).replace("\0", "ab")));
		// Empty text is rejected, as are a non-hex digit and an odd number of digits.
		assertFalse(valid("data", ""));
		assertFalse(valid("data", "0g"));
		assertFalse(valid("data", "0a1"));

		assertFalse(valid("fixed", "0a"));
		assertTrue(valid("fixed", "0a0b"));
		assertFalse(valid("fixed", "0a0b0c"));

		assertFalse(valid("bounded", "0a"));
		// Spaces between pairs are allowed, and three bytes lie within the 2 to 3 bound.
		assertTrue(valid("bounded", "0a 0b 0c"));
		assertFalse(valid("bounded", "0a0b0c0d"));
	}
}
