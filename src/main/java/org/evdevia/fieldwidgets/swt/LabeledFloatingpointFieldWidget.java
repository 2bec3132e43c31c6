/*
 * Specialises the string field for Double, double, Float and float fields, keeping the Text
 * parseable as a number and converting it in both directions. valueType comes from the field
 * validator and selects the parser, the default and the formatter. verifyText vets each edit
 * before it lands. getDisplayedValue reads the text back and accepts a comma as the decimal point.
 * setDisplayedValue formats with the FloatingpointFormat annotation, or with %g when it is absent.
 */
package org.evdevia.fieldwidgets.swt;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.fieldwidgets.annotations.DefaultFloatingpointValue;
import org.evdevia.fieldwidgets.annotations.DefaultValue;
import org.evdevia.fieldwidgets.annotations.FloatingpointFormat;
import org.evdevia.validation.FieldValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;

public class LabeledFloatingpointFieldWidget extends LabeledStringFieldWidget
		implements FieldWidget, VerifyListener {

	/**
	 * Selects the parse, default and format branches; any other type makes getDisplayedValue
	 * return null.
	 */
	protected Class valueType;

	public LabeledFloatingpointFieldWidget(Class pojoClazz, FieldValidator fv,
			EditMode editMode, Composite parent) {
		this(pojoClazz, fv, editMode, parent, 1);
	}
	
	public LabeledFloatingpointFieldWidget(Class pojoClazz, FieldValidator fv,
			EditMode editMode, Composite parent, int span) {
		super(pojoClazz, fv, editMode, parent, span);
		// parseDefaultValue also fills valueType when it is null, so whichever runs first sets it
		// from the validator.
		if (valueType == null) {
			valueType = fv.getType();
		}
		// Added after super has built the Text, so only later edits are vetted.
		textComposite.addVerifyListener(this);
	}

	@Override
	public void verifyText(VerifyEvent e) {
		// Pasted or programmatically set text must parse as a number as a whole, or be empty;
		// typed input is checked against the resulting text.
		if (e.keyCode == 0
				|| (e.stateMask == SWT.CONTROL && e.keyCode == 'v')) {
			try {
				String str = e.text;
				// A comma counts as the point, so pasting "1,5" passes, and empty text skips the
				// parse and is allowed.
				str = str.replace(',', '.');
				str = str.trim();
				if (e.text.length() > 0)
					Double.parseDouble(str);
				e.doit = true;
			} catch (NumberFormatException ex) {
				e.doit = false;
			}
		} else if (e.keyCode == SWT.DEL || e.keyCode == SWT.BS) {
			// Deletions are always let through.
			e.doit = true;
		} else {
			// Builds the text as it would be after the edit: typing "5" at the end of "1." gives
			// "1.5".
			String str = textComposite.getText();
			String pre = str.substring(0, e.start);
			String app = str.substring(e.end, str.length());
			String res = pre + e.text + app;

			// The first branch allows a sign, digits, one separator and digits, so "", "-" and "."
			// pass. The second adds an exponent of up to three digits: "2.5E-12" passes,
			// "2.5E1234" fails.
			boolean isFloatingPoint = res
					.matches("(-?[0-9]*[,.]?[0-9]*)|(-?[0-9]?[,.]?[0-9]*(e|E)-?[0-9]{0,3})");
			e.doit = isFloatingPoint;
		}
	}

	@Override
	protected void parseDefaultValue() {
		if (valueType == null) {
			valueType = getFieldValidator().getType();
		}
		DefaultValue dvAnn = getFieldValidator().getAnnotation(DefaultValue.class);

		// Each type tries DefaultFloatingpointValue, then the DefaultValue string, then null if
		// allowed, else zero of the matching type.
		if (valueType == Double.class) {
			DefaultFloatingpointValue defValAnn = getFieldValidator().getAnnotation(
					DefaultFloatingpointValue.class);
			if (defValAnn != null) {
				defaultValue = new Double(defValAnn.value());
			} else if (dvAnn != null) {
				defaultValue = Double.valueOf(dvAnn.value());
			} else if (nullAllowed) {
				defaultValue = null;
			} else {
				defaultValue = new Double(0);
			}
		} else if (valueType == double.class) {
			DefaultFloatingpointValue defValAnn = getFieldValidator().getAnnotation(
					DefaultFloatingpointValue.class);
			if (defValAnn != null) {
				defaultValue = defValAnn.value();
			} else if (dvAnn != null) {
				defaultValue = Double.parseDouble(dvAnn.value());
			} else if (nullAllowed) {
				defaultValue = null;
			} else {
				defaultValue = 0.;
			}
		} else if (valueType == Float.class) {
			DefaultFloatingpointValue defValAnn = getFieldValidator().getAnnotation(
					DefaultFloatingpointValue.class);
			if (defValAnn != null) {
				defaultValue = new Float(defValAnn.value());
			} else if (dvAnn != null) {
				defaultValue = Float.valueOf(dvAnn.value());
			} else if (nullAllowed) {
				defaultValue = null;
			} else {
				defaultValue = new Float(0);
			}
		} else if (valueType == float.class) {
			DefaultFloatingpointValue defValAnn = getFieldValidator().getAnnotation(
					DefaultFloatingpointValue.class);
			if (defValAnn != null) {
				defaultValue = defValAnn.value();
			} else if (dvAnn != null) {
				defaultValue = Float.parseFloat(dvAnn.value());
			} else if (nullAllowed) {
				defaultValue = null;
			} else {
				defaultValue = 0.f;
			}
		} else {
			// Non-floating types fall back to the string widget's defaults.
			super.parseDefaultValue();
		}
	}

	@Override
	public Object getDisplayedValue() {
		if (naChecked) {
			return null;
		}
		// Text that does not parse, such as "-" or "1e", yields null, as does an unsupported
		// valueType.
		try {
			String str = textComposite.getText();
			str = str.replace(',', '.');
			str = str.trim();
			if (str.length() == 0) {
				// An empty field reads as zero, not null, and "1,5" reads as 1.5.
				str = "0.";
			}
			if (valueType == Double.class) {
				return Double.valueOf(str);
			} else if (valueType == double.class) {
				return Double.parseDouble(str);
			} else if (valueType == Float.class) {
				return Float.valueOf(str);
			} else if (valueType == float.class) {
				return Float.parseFloat(str);
			}
			return null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public void setDisplayedValue(Object value) {
		if (value == null) {
			// null empties the text and ticks N/A only when a checkbox exists.
			textComposite.setText("");
			if (naCheckbox != null) {
				setNaChecked(true);
			}
		} else {
			setNaChecked(false);
			
			FloatingpointFormat fpf = getFieldValidator().getAnnotation(FloatingpointFormat.class);
			
			// "%g" gives six significant digits in the default locale, so 1.5 becomes "1.50000",
			// or "1,50000" where commas are used. getDisplayedValue reads both back. A value that
			// six digits would round, such as 1234567.89, is shown with all its digits instead.
			String format = fpf == null ? "%g" : fpf.value();
			
			String str = "";
			// String and other values are parsed into the field's type first, so "2" for a Double
			// field shows as "2.00000" with %g.
			if (valueType == Double.class || valueType == double.class) {
				if (value.getClass() == Double.class || value.getClass() == double.class) {
					str = String.format(format, value);
				} else if (value.getClass() == String.class) {
					str = String.format(format, new Double(
							Double.parseDouble((String) value)));
				} else {
					str = String.format(format, new Double(
							Double.parseDouble(value.toString())));
				}
			} else if (valueType == Float.class || valueType == float.class) {
				if (value.getClass() == Float.class || value.getClass() == float.class) {
					str = String.format(format, value);
				} else if (value.getClass() == String.class) {
					str = String.format(format, new Float(Float
							.parseFloat((String) value)));
				} else {
					str = String.format(format, new Float(Float
							.parseFloat(value.toString())));
				}
			}
			// Applies only to the default format. A Float 0.1f formats to "0.100000", which parses
			// back equal to 0.1 and is kept.
			if (fpf == null && str.length() > 0
					&& Double.parseDouble(str.replace(',', '.')) != Double.parseDouble(value.toString()))
				str = value.toString();
			textComposite.setText(str);
		}
	}
}
