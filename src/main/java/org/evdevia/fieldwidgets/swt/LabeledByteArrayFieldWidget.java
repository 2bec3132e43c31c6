/*
 * Edits a byte array as hex text in a single-line Text, with an N/A checkbox in front when null is
 * allowed. setDisplayedValue renders a String as is, and byte[] or Byte[] as space-separated hex.
 * getDisplayedValue decodes the text with Util.decodeHexstring, or returns null while N/A is
 * checked. Each text change runs verify, which asks the field validator and then matches a hex
 * pattern built from the ByteArrayValidation length limits, marking the font when either check
 * fails.
 */
package org.evdevia.fieldwidgets.swt;

import java.util.regex.Pattern;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.fieldwidgets.annotations.DefaultByteArrayValue;
import org.evdevia.fieldwidgets.annotations.DefaultStringValue;
import org.evdevia.fieldwidgets.annotations.DefaultValue;
import org.evdevia.util.lang.Util;
import org.evdevia.validation.FieldValidator;
import org.evdevia.validation.annotations.ByteArrayValidation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class LabeledByteArrayFieldWidget extends LabeledFieldWidget implements
		ModifyListener {
	protected Text textComposite;
	private Pattern pattern;
	/**
	 * Allowed number of bytes, fixed in the constructor: 1 to 256 without an annotation. A
	 * positive length() sets both to that value.
	 */
	private int minLength, maxLength;

	public LabeledByteArrayFieldWidget(Class<?> pojoClazz,
			final FieldValidator fv, EditMode editMode, Composite parent) {
		this(pojoClazz, fv, editMode, parent, 1);
	}

	public LabeledByteArrayFieldWidget(Class<?> pojoClazz,
			final FieldValidator fv, EditMode editMode, Composite parent,
			int span) {
		super(pojoClazz, fv, editMode, parent);

		// Inner composite with two zero-margin columns: the N/A box, when present, and then the
		// text field.
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setToolTipText(labelComposite.getToolTipText());
		GridLayout gl = new GridLayout(2, false);
		gl.marginTop = 0;
		gl.marginBottom = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		comp.setLayout(gl);
		GridData gd1 = new GridData(GridData.FILL_HORIZONTAL,
				GridData.FILL, true, false);
		gd1.horizontalAlignment = GridData.FILL;
		gd1.grabExcessHorizontalSpace = true;
		// Each extra span adds two columns: span 1 gives 1 column, span 2 gives 3.
		gd1.horizontalSpan = span * 2 - 1;
		comp.setLayoutData(gd1);

		if (isNullAllowed())
			createNaBox(comp);

		textComposite = new Text(comp, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		GridData gd2 = new GridData(GridData.FILL_HORIZONTAL, GridData.FILL,
				true, false);
		gd2.horizontalAlignment = GridData.FILL;
		gd2.grabExcessHorizontalSpace = true;
		textComposite.setLayoutData(gd2);
		// The listener is attached after this setText, so construction does not run verify through
		// modifyText.
		textComposite.setText("");
		textComposite.addModifyListener(this);

		ByteArrayValidation bavAnn = fieldValidator.getAnnotation(ByteArrayValidation.class);
		if (bavAnn == null) {
			minLength = 1;
			maxLength = 256;
		} else {
			minLength = bavAnn.minLength();
			maxLength = bavAnn.maxLength();
			if (bavAnn.length() > 0) {
				minLength = bavAnn.length();
				maxLength = bavAnn.length();
			}
		}
	}

	public void setText(String text) {
		if (textComposite != null && !textComposite.isDisposed()) {
			if (text != null) {
				textComposite.setText(text);
			} else {
				// Null is shown as an empty field by calling setText again with "".
				setText("");
			}
		}
	}

	public String getText() {
		if (textComposite != null && !textComposite.isDisposed()) {
			return textComposite.getText();
		} else {
			return null;
		}
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		if (textComposite != null && !textComposite.isDisposed())
			textComposite.dispose();
		super.widgetDisposed(e);
	}

	public void setEnabled(boolean val) {
		if (!canBeEnabled()) {
			val = false;
		}
		// Disabling always reaches the text field. Enabling reaches it only while N/A is
		// unchecked, so a null value stays locked.
		if (!val
				|| (!naChecked && (textComposite != null && !textComposite
						.isDisposed()))) {
			textComposite.setEnabled(val);
		}
		super.setEnabled(val);
	}

	public void setToolTipText(String str) {
		if (textComposite != null && !textComposite.isDisposed()) {
			textComposite.setToolTipText(str);
		}
	}

	public Text getTextComposite() {
		return textComposite;
	}

	@Override
	public void verify() {
		changeFont(!isValid());
	}

	public void modifyText(ModifyEvent e) {
		verify();
	}

	@Override
	public Object getDisplayedValue() {
		if (naChecked) {
			return null;
		} else {
			return Util.decodeHexstring(getText());
		}
	}

	@Override
	protected void parseDefaultValue() {
		// Precedence: DefaultByteArrayValue (kept as hex text), then DefaultStringValue, then
		// DefaultValue (both decoded), and otherwise null if nulls are allowed, else the text
		// "00".
		defaultValue = new String();
		DefaultByteArrayValue dbav_ann = getFieldValidator().getAnnotation(DefaultByteArrayValue.class);
		if (dbav_ann != null) {
			defaultValue = Util.asHex(dbav_ann.value(), " ");
			return;
		}
		DefaultStringValue dsv_ann = getFieldValidator().getAnnotation(DefaultStringValue.class);
		if (dsv_ann != null) {
			defaultValue = Util.decodeHexstring(dsv_ann.value());
			return;
		}
		DefaultValue dv_ann = getFieldValidator().getAnnotation(
				DefaultValue.class);
		if (dv_ann != null) {
			defaultValue = Util.decodeHexstring(dv_ann.value());
			return;
		}
		if (nullAllowed) {
			defaultValue = null;
		} else {
			defaultValue = "00";
		}
	}

	@Override
	public void setDisplayedValue(Object value) {
		if (value == null) {
			setText("");
			if (naCheckbox != null) {
				setNaChecked(true);
			}
			return;
		}
		// N/A is cleared for any non-null value, even when no N/A box exists.
		setNaChecked(false);
		// A String is shown unchanged; whether it is valid hex is only checked later by verify.
		if (value.getClass() == String.class) {
			setText((String) value);
			return;
		}
		// A failed cast falls through to the boxed Byte[] form. Any other type ends up showing
		// "00".
		try {
			byte[] ba = (byte[]) value;
			setText(Util.asHex(ba, " "));
			return;
		} catch (ClassCastException e) {
			// not a primitive byte array, try the boxed form below
		}
		try {
			Byte[] bA = (Byte[]) value;
			byte[] ba = new byte[bA.length];
			for (int i = 0; i < bA.length; i++) {
				ba[i] = bA[i];
			}
			setText(Util.asHex(ba, " "));
			return;
		} catch (ClassCastException e) {
			setText("00");
		}
	}

	@Override
	public void setNaChecked(boolean naChecked) {
		super.setNaChecked(naChecked);
		if (textComposite != null && !textComposite.isDisposed()) {
			textComposite.setEnabled(!naChecked);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		if (textComposite != null && !textComposite.isDisposed()) {
			textComposite.setVisible(visible);
		}
		super.setVisible(visible);
	}

	@Override
	public void addModifyListener(ModifyListener modifyListener) {
		super.addModifyListener(modifyListener);
		if (textComposite != null && !textComposite.isDisposed()) {
			textComposite.addModifyListener(modifyListener);
		}
	}

	@Override
	public void addSelectionListener(SelectionListener selectionListener) {
		super.addSelectionListener(selectionListener);
		if (textComposite != null && !textComposite.isDisposed()) {
			textComposite.addSelectionListener(selectionListener);
		}
	}

	@Override
	public void addMouseListener(MouseListener mouseListener) {
		super.addMouseListener(mouseListener);
		textComposite.addMouseListener(mouseListener);
	}

	@Override
	public boolean isValid() {
		// The validator sees the decoded value first, so a checked N/A box passes only if the
		// validator accepts null.
		if (!fieldValidator.validate(getDisplayedValue())) {
			return false;
		}
		if (naChecked) {
			return true;
		}
		// Compiled once and cached; this is sound because minLength and maxLength do not change
		// after construction.
		if (pattern == null) {
			// Allows minLength-1 to maxLength-1 hex pairs, each optionally followed by a space,
			// then one final pair. With min 2 and max 4 this gives {1,3} plus one, so 2 to 4
			// bytes: "0A 1B" matches and "0A" does not.
			String regEx = "^([0-9a-fA-F][0-9a-fA-F] ?){" + (minLength - 1)
					+ "," + (maxLength - 1)
					+ "} ?[0-9a-fA-F][0-9a-fA-F]$";
			// Equal limits need an exact count. Length 4 gives {3} plus the final pair, so exactly
			// 4 bytes.
			if (minLength == maxLength) {
				regEx = "^([0-9a-fA-F][0-9a-fA-F] ?){" + (minLength - 1)
						+ "} ?[0-9a-fA-F][0-9a-fA-F]$";
			}
			pattern = Pattern.compile(regEx);
		}
		// Because of the ^ and $ anchors, find only succeeds when the whole text matches.
		if (pattern.matcher(getText()).find()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Rectangle getBounds() {
		Region reg = new Region();
		reg.add(super.getBounds());
		if (textComposite != null && !textComposite.isDisposed()) {
			reg.add(textComposite.getBounds());
		}
		Rectangle bounds = reg.getBounds();
		reg.dispose();
		return bounds;

	}

	@Override
	public Point computeSize(int wHint, int hHint) {
		// Takes the larger width and height of the label part and the text field, measured with
		// the same hints.
		Point pt = super.computeSize(wHint, hHint);
		if (textComposite != null && !textComposite.isDisposed()) {
			Point p1 = textComposite.computeSize(wHint, hHint);
			pt.x = Math.max(pt.x, p1.x);
			pt.y = Math.max(pt.y, p1.y);
		}
		return pt;
	}
}
