/*
 * Edits a byte, short, int or long field as text in the inherited text control, either boxed or
 * primitive, depending on the validator's type. The constructor records that type and registers
 * the widget as the text's verify listener, so verifyText filters each edit before it lands.
 * parseDefaultValue picks the field default from annotations. getDisplayedValue parses the text
 * back into the field's type, and setDisplayedValue formats a value into the text. For both, null
 * maps to empty text and the naChecked state.
 */
package org.evdevia.fieldwidgets.swt;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.fieldwidgets.annotations.DefaultByteValue;
import org.evdevia.fieldwidgets.annotations.DefaultIntValue;
import org.evdevia.fieldwidgets.annotations.DefaultLongValue;
import org.evdevia.fieldwidgets.annotations.DefaultShortValue;
import org.evdevia.fieldwidgets.annotations.DefaultStringValue;
import org.evdevia.fieldwidgets.annotations.DefaultValue;
import org.evdevia.validation.FieldValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;

public class LabeledIntFieldWidget extends LabeledStringFieldWidget implements VerifyListener, FieldWidget {

	/**
	 * Class object of the edited field, a wrapper class or a primitive TYPE; every conversion
	 * method branches on it by identity.
	 */
	protected Class<?> valueType;

	public LabeledIntFieldWidget(Class<?> pojoClazz, FieldValidator fv, EditMode editMode, Composite parent) {
		this(pojoClazz, fv, editMode, parent, 1);
	}
	
	public LabeledIntFieldWidget(Class<?> pojoClazz, FieldValidator fv, EditMode editMode, Composite parent, int span) {
		super(pojoClazz, fv, editMode, parent, span);
		// The field has no initializer, so a type already stored by parseDefaultValue before this
		// point is kept; the check only fills it while still null.
		if (valueType == null) valueType = fv.getType();
		// From here on every insertion, typed or pasted, passes through verifyText, and setting
		// e.doit to false drops it.
		textComposite.addVerifyListener(this);
	}

	@Override
	public void verifyText(VerifyEvent e) {
		// A keystroke other than ctrl-v: the inserted characters must be digits with an optional
		// leading minus, or the key must be keypad minus, Delete or Backspace. Only the inserted
		// text is checked, not the field's whole content; typing 'a' gives "a" and is refused.
		if (e.keyCode != 0  && !(e.stateMask == SWT.CTRL && e.keyCode == 'v')) {	// Not a paste action (ctrl-v)
			e.doit = (e.text.matches("-?[0-9]*") || (e.keyCode == SWT.KEYPAD_SUBTRACT || e.keyCode == SWT.DEL || e.keyCode == SWT.BS));
		} else {
			// Pasted or otherwise inserted text must be a complete number: "-12" passes, while
			// "1-2" or "12a" is refused. Empty text, which clears the field, passes too.
			e.doit = e.text.length() == 0 || e.text.matches("-?[0-9]+");
		}
	}

	@Override
	protected void parseDefaultValue() { 
		// parseDefaultValue may run while valueType is still unset, so it resolves the type
		// itself.
		if (valueType == null) valueType = getFieldValidator().getType();
		// Precedence for each numeric type: the type-specific annotation, then the DefaultValue
		// string, then null if the field allows it, else zero of that type.
		DefaultValue dvAnn = getFieldValidator().getAnnotation(DefaultValue.class);
		if (valueType == Byte.class) {
			DefaultByteValue dbvAnn = getFieldValidator().getAnnotation(DefaultByteValue.class);
			if (dbvAnn != null) {
				// The type-specific annotation already yields a value of the right type, so no
				// parsing can fail here.
				defaultValue = new Byte(dbvAnn.value());
			} else if (dvAnn != null) {
				// DefaultValue holds a string; non-numeric or out-of-range text such as "200" for
				// a byte throws NumberFormatException out of this method.
				defaultValue = Byte.valueOf(dvAnn.value());
			} else if (nullAllowed) {
				defaultValue = null;
			} else {
				// Zero in the field's own type, so setDisplayedValue takes the same-class path for
				// it.
				defaultValue = new Byte((byte) 0);
			}
		} else if (valueType == Byte.TYPE) {
			DefaultByteValue dbvAnn = getFieldValidator().getAnnotation(DefaultByteValue.class);
			if (dbvAnn != null) {
				defaultValue = Byte.valueOf(dbvAnn.value());
			} else if (dvAnn != null) {
				defaultValue = Byte.parseByte(dvAnn.value());
			} else if (nullAllowed) {
				defaultValue = null;
			} else {
				defaultValue = (byte) 0;
			}
		} else if (valueType == Short.class) {
			DefaultShortValue dshvAnn = getFieldValidator().getAnnotation(
					DefaultShortValue.class);
			if (dshvAnn != null) {
				defaultValue = new Short(dshvAnn.value());
			} else if (dvAnn != null) {
				defaultValue = Short.valueOf(dvAnn.value());
			} else if (nullAllowed) {
				defaultValue = null;
			} else {
				defaultValue = new Short((short) 0);
			}
		} else if (valueType == Short.TYPE) {
			DefaultShortValue dshvAnn = getFieldValidator().getAnnotation(
					DefaultShortValue.class);
			if (dshvAnn != null) {
				defaultValue = Short.valueOf(dshvAnn.value());
			} else if (dvAnn != null) {
				defaultValue = Short.parseShort(dvAnn.value());
			} else if (nullAllowed) {
				defaultValue = null;
			} else {
				defaultValue = (short) 0;
			}
		} else if (valueType == Integer.class) {
			DefaultIntValue divAnn = getFieldValidator().getAnnotation(DefaultIntValue.class);
			if (divAnn != null) {
				defaultValue = new Integer(divAnn.value());
			} else if (dvAnn != null) {
				defaultValue = Integer.valueOf(dvAnn.value());
			} else if (nullAllowed) {
				defaultValue = null;
			} else {
				defaultValue = new Integer(0);
			}
		} else if (valueType == Integer.TYPE) {
			DefaultIntValue divAnn = getFieldValidator().getAnnotation(DefaultIntValue.class);
			if (divAnn != null) {
				defaultValue = Integer.valueOf(divAnn.value());
			} else if (dvAnn != null) {
				defaultValue = Integer.parseInt(dvAnn.value());
			} else if (nullAllowed) {
				defaultValue = null;
			} else {
				defaultValue = 0;
			}
		} else if (valueType == Long.class || valueType == Long.TYPE) {
			DefaultLongValue dlvAnn = getFieldValidator().getAnnotation(DefaultLongValue.class);
			if (dlvAnn != null) {
				defaultValue = new Long(dlvAnn.value());
			} else if (dvAnn != null) {
				defaultValue = Long.valueOf(dvAnn.value()); 
			} else if (nullAllowed) {
				defaultValue = null;
			} else {
				defaultValue = new Long(0);
			}
		} else if (valueType == Long.TYPE) {
			DefaultLongValue dlvAnn = getFieldValidator().getAnnotation(DefaultLongValue.class);
			if (dlvAnn != null) {
				defaultValue = dlvAnn.value();
			} else if (dvAnn != null) {
				defaultValue = Long.parseLong(dvAnn.value());
				defaultValue = 0L;
			} else if (nullAllowed) {
				defaultValue = null;
			} else {
				defaultValue = 0L;
			}
		} else {
			// Any other type keeps its default as a string: DefaultStringValue, then DefaultValue,
			// then null if allowed, else the text "0".
			DefaultStringValue dsvAnn = getFieldValidator().getAnnotation(
					DefaultStringValue.class);
			if (dsvAnn != null) {
				defaultValue = dsvAnn.value();
			} else {
				dvAnn = getFieldValidator().getAnnotation(DefaultValue.class);
				if (dvAnn != null) {
					defaultValue = dvAnn.value();
				} else if (nullAllowed) {
					defaultValue = null;
				} else {
					defaultValue = new String("0");
				}
			}
		}
	}

	@Override
	public Object getDisplayedValue() {
		// A checked N/A box means no value, whatever the text holds.
		if (naChecked) {
			return null;
		} 
		// Each branch parses the current text with the parser of valueType, so the returned object
		// matches the field's declared type.
		try {
			if (valueType == Byte.class) {
				return Byte.valueOf(textComposite.getText());
			} else if (valueType == Byte.TYPE) {
				return Byte.parseByte(textComposite.getText());
			} else if (valueType == Short.class) {
				return Short.valueOf(textComposite.getText());
			} else if (valueType == Short.TYPE) {
				return Short.parseShort(textComposite.getText());
			} else if (valueType == Integer.class) {
				return Integer.valueOf(textComposite.getText());
			} else if (valueType == Integer.TYPE) {
				return Integer.parseInt(textComposite.getText());
			} else if (valueType == Long.class) {
				return Long.valueOf(textComposite.getText());
			} else if (valueType == Long.TYPE) {
				return Long.parseLong(textComposite.getText());
			} else {
				// never here
				return null;
			}
		} catch (NumberFormatException e) {
			// Empty text, a lone "-", or a number outside the type's range, such as "300" for a
			// byte, all land here and read as null.
			return null;
		}
	}

	@Override
	public void setDisplayedValue(Object value) {
		// Null clears the text and checks N/A when the box exists; without a box the field is
		// simply shown empty.
		if (value == null) {
			textComposite.setText("");
			if (naCheckbox != null)
				setNaChecked(true);
		} else {
			// Any real value unchecks N/A before the text is written.
			setNaChecked(false);
			// If valueType is none of the four integer types, the text is left as it was, although
			// N/A has already been cleared.
			if (valueType == Byte.class || valueType == Byte.TYPE) {
				if (value.getClass() == Byte.class || value.getClass() == Byte.TYPE) {
					textComposite.setText(String.valueOf(((Byte) value).byteValue()));
				} else {
					// Values of another class go through their text and back, which normalizes
					// them: the string "007" shows as "7". Text that does not parse as this type,
					// such as an Integer 300 for a byte field, throws NumberFormatException.
					if (value.getClass() == String.class)
						textComposite.setText(String.valueOf(new Byte(Byte.parseByte((String) value))));
					else
						textComposite.setText(String.valueOf(new Byte(Byte.parseByte(value.toString()))));
				}
			} else if (valueType == Short.class || valueType == Short.TYPE) {
				if (value.getClass() == Short.class || value.getClass() == Short.TYPE) {
					textComposite.setText(String.valueOf(((Short) value).shortValue()));
				} else {
					if (value.getClass() == String.class)
						textComposite.setText(String.valueOf(new Short(Short.parseShort((String) value))));
					else
						textComposite.setText(String.valueOf(new Short(Short.parseShort(value.toString()))));
				}
			} else if (valueType == Integer.class || valueType == Integer.TYPE) {
				if (value.getClass() == Integer.class || value.getClass() == Integer.TYPE) {
					textComposite.setText(String.valueOf(((Integer) value).intValue()));
				} else {
					if (value.getClass() == String.class)
						textComposite.setText(String.valueOf(new Integer(Integer.parseInt((String) value))));
					else
						textComposite.setText(String.valueOf(new Integer(Integer.parseInt(value.toString()))));
				}
			} else if (valueType == Long.class || valueType == Long.TYPE) {
				if (value.getClass() == Long.class || value.getClass() == Long.TYPE) {
					textComposite.setText(String.valueOf(((Long) value).longValue()));
				} else {
					if (value.getClass() == String.class)
						textComposite.setText(String.valueOf(new Long(Long.parseLong((String) value))));
					else
						textComposite.setText(String.valueOf(new Long(Long.parseLong(value.toString()))));
				}
			} 
		}

	}

}
