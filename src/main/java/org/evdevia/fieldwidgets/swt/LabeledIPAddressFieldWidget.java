/*
 * Edits an IP address in one Text and maps it to a String, long or Long field, chosen by the
 * validator's type held in fieldClazz. createGUI builds the inner composite with an optional N/A
 * box and the Text. It then reads addressType from the IPAddressValidation annotation, using
 * IPv4Address when that annotation is absent. NetUtil converts between the text and a long in
 * getDisplayedValue and setDisplayedValue. Each edit runs verify, which changes the font according
 * to isValid.
 */
package org.evdevia.fieldwidgets.swt;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.fieldwidgets.annotations.DefaultLongValue;
import org.evdevia.fieldwidgets.annotations.DefaultStringValue;
import org.evdevia.fieldwidgets.annotations.DefaultValue;
import org.evdevia.util.net.IPAddressType;
import org.evdevia.util.net.NetUtil;
import org.evdevia.validation.FieldValidator;
import org.evdevia.validation.annotations.IPAddressValidation;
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

public class LabeledIPAddressFieldWidget extends LabeledFieldWidget implements
		ModifyListener {

	protected Text textComposite;
	
	/**
	 * Null until createGUI runs; after that it is IPv4Address or the annotation's type.
	 */
	private IPAddressType addressType;
	
	/**
	 * The validator's type. Only String, long and Long are handled; any other type gives a null
	 * value and a null default.
	 */
	private Class fieldClazz;

	public LabeledIPAddressFieldWidget(Class pojoClazz, FieldValidator fv,
			EditMode editMode, Composite parent) {
		this(pojoClazz, fv, editMode, parent, 1);
	}

	public LabeledIPAddressFieldWidget(Class pojoClazz, FieldValidator fv,
			EditMode editMode, Composite parent, int span) {
		super(pojoClazz, fv, editMode, parent);
		// createGUI runs only after the superclass constructor returns.
		createGUI(span);
	}

	public void createGUI(int span) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setToolTipText(labelComposite.getToolTipText());
		// Always two columns: the N/A box and the text, or the text alone when null is not
		// allowed.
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
		GridData gd1 = new GridData(GridData.FILL_HORIZONTAL, SWT.FILL, true, false);
		gd1.horizontalAlignment = GridData.FILL;
		gd1.grabExcessHorizontalSpace = true;
		// Span 1 covers 1 parent column, and span 2 covers 3.
		gd1.horizontalSpan= span * 2 - 1;
		comp.setLayoutData(gd1);

		if (this.isNullAllowed()) {
			createNaBox(comp);
		}
		textComposite = new Text(comp, SWT.SINGLE | SWT.LEFT | SWT.BORDER);
		GridData gd2 = new GridData(GridData.FILL_HORIZONTAL, SWT.FILL, true, false);
		gd2.horizontalAlignment = GridData.FILL;
		gd2.grabExcessHorizontalSpace = true;
		textComposite.setLayoutData(gd2);
		textComposite.setText("");
		// The listener is added after the initial setText(""), so construction triggers no verify.
		textComposite.addModifyListener(this);
		
		// parseDefaultValue runs earlier, in the superclass constructor, and fills this itself.
		fieldClazz = fieldValidator.getType();
		addressType = IPAddressType.IPv4Address;
		IPAddressValidation iavAnn = fieldValidator.getAnnotation(IPAddressValidation.class);
		if(iavAnn != null) {
			addressType = iavAnn.type();
		}
	}

	public void setText(String text) {
		if (text != null) {
			// The text is set even when unchanged; null becomes "" through one recursive call.
			textComposite.setText(text);
		} else {
			setText("");
		}
	}

	public String getText() {
		return textComposite.getText();
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		if (!textComposite.isDisposed()) {
			textComposite.dispose();
		}
		super.widgetDisposed(e);
	}

	@Override
	public void setEnabled(boolean val) {
		if (!canBeEnabled()) {
			val = false;
		}
		// Enabling is skipped while N/A is ticked; disabling always applies.
		if (!val || !naChecked) {
			textComposite.setEnabled(val);
		}
		super.setEnabled(val);
	}

	public void setToolTipText(String str) {
		textComposite.setToolTipText(str);
	}

	public Text getTextComposite() {
		return textComposite;
	}

	@Override
	public void verify() {
		// Passes true to changeFont when isValid fails, on every call.
		changeFont(!isValid());
	}

	public void modifyText(ModifyEvent e) {
		verify();
	}

	@Override
	public Object getDisplayedValue() {
		if (naChecked) {
			return null;
		}
		// String fields get the raw text; long and Long fields get NetUtil.ipString2Long of the
		// text.
		if (fieldClazz != null && fieldClazz == String.class) {
			return getText();
		} else if (fieldClazz == long.class) {
			return NetUtil.ipString2Long(getText());
		} else if (fieldClazz == Long.class) {
			return new Long(NetUtil.ipString2Long(getText()));
		} else {
			return null;
		}
	}

	@Override
	protected void parseDefaultValue() {
		if (fieldClazz == null) fieldClazz = getFieldValidator().getType();
		defaultValue = new String();
		if (fieldClazz == String.class) {
			DefaultStringValue dsv_ann = getFieldValidator().getAnnotation(
					DefaultStringValue.class);
			if (dsv_ann != null) {
				defaultValue = dsv_ann.value();

			} else {
				DefaultValue dv_ann = getFieldValidator().getAnnotation(
						DefaultValue.class);
				if (dv_ann != null) {
					defaultValue = dv_ann.value();
				} else {
					defaultValue = new String("0.0.0.0");
				}
			}
		} else if (fieldClazz == long.class) {
			DefaultLongValue dlvAnn = getFieldValidator().getAnnotation(
					DefaultLongValue.class);
			if (dlvAnn != null) {
				defaultValue = dlvAnn.value();
			} else {
				DefaultValue dv_ann = getFieldValidator().getAnnotation(
						DefaultValue.class);
				if (dv_ann != null) {
					defaultValue = Long.valueOf(dv_ann.value());
				} else {
					defaultValue = 0L;
				}
			}
		} else if (fieldClazz == Long.class) {
			DefaultLongValue dlvAnn = getFieldValidator().getAnnotation(
					DefaultLongValue.class);
			if (dlvAnn != null) {
				defaultValue = new Long(dlvAnn.value());
			} else {
				DefaultValue dv_ann = getFieldValidator().getAnnotation(
						DefaultValue.class);
				if (dv_ann != null) {
					defaultValue = Long.valueOf(dv_ann.value());
				} else {
					defaultValue = new Long(0L);
				}
			}
		} else {
			// Other field types get a null default.
			defaultValue = null;
		}
	}

	@Override
	public void setDisplayedValue(Object value) {
		// null empties the text and ticks N/A only when a checkbox exists.
		if (value == null) {
			setText("");
			if (naCheckbox != null) {
				setNaChecked(true);
			}
			return;
		}
		setNaChecked(false);
		// Long values become text through NetUtil.ipLong2String. A value of any other type leaves
		// the text as it was, although N/A has already been cleared.
		if (value.getClass() == String.class) {
			setText((String) value);
		} else if (value.getClass() == long.class) {
			setText(NetUtil.ipLong2String((Long) value));
		} else if (value.getClass() == Long.class) {
			setText(NetUtil.ipLong2String((Long) value));
		}
	}

	@Override
	public void setNaChecked(boolean naChecked) {
		super.setNaChecked(naChecked);
		// The Text is enabled exactly when N/A is unticked.
		textComposite.setEnabled(!naChecked);
	}

	@Override
	public void setVisible(boolean visible) {
		textComposite.setVisible(visible);
		super.setVisible(visible);
	}

	@Override
	public void addModifyListener(ModifyListener modifyListener) {
		super.addModifyListener(modifyListener);
		// Listeners are also added to the Text, so they hear user edits.
		textComposite.addModifyListener(modifyListener);
	}

	@Override
	public void addSelectionListener(SelectionListener selectionListener) {
		super.addSelectionListener(selectionListener);
		textComposite.addSelectionListener(selectionListener);
	}

	@Override
	public void addMouseListener(MouseListener mouseListener) {
		super.addMouseListener(mouseListener);
		textComposite.addMouseListener(mouseListener);
	}

	/**
	 * The raw text is checked as a string even when the field type is long or Long, and the IPv4
	 * check must pass before the field validator is consulted. A ticked N/A is valid.
	 */
	@Override
	public boolean isValid() {
		if (isNaChecked())
			return true;
		String str = getText();
		if(! NetUtil.isValidIPv4(str))
			return false;
		
		return fieldValidator.validate(str);
	}
	
	@Override
	public Rectangle getBounds() {
		// The Region unites the widget's and the text's rectangles and is disposed once read:
		// (0,0,50,20) and (60,0,100,20) give (0,0,160,20).
		Region reg = new Region();
		reg.add(super.getBounds());
		if (textComposite != null) {
			reg.add(textComposite.getBounds());
		}
		Rectangle bounds = reg.getBounds();
		reg.dispose();
		return bounds;
	}
	
	@Override
	public Point computeSize(int wHint, int hHint) {
		// Takes the larger value per dimension, not the sum: 80x20 and a 120x22 text give 120x22.
		Point pt = super.computeSize(wHint, hHint);
		if(textComposite != null) {
			Point p1 = textComposite.computeSize(wHint, hHint);
			pt.x = Math.max(pt.x, p1.x);
			pt.y = Math.max(pt.y, p1.y);
		}
		return pt;
	}

	public IPAddressType getAddressType() {
		return this.addressType;
	}
}
