/*
 * Edits a byte, short or int field with an SWT Spinner, optionally followed by a unit label and
 * preceded by an N/A checkbox. A TranslatedInt annotation scales values: the spinner works in
 * stored value times factor, so writing multiplies by factor and reading divides by it.
 * RangeValidation bounds are scaled the same way to set the spinner limits. The N/A state,
 * enabling, visibility, listeners, bounds and size are all kept in step across the spinner, the
 * unit label and the inherited label parts.
 */
package org.evdevia.fieldwidgets.swt;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.fieldwidgets.annotations.DefaultByteValue;
import org.evdevia.fieldwidgets.annotations.DefaultIntValue;
import org.evdevia.fieldwidgets.annotations.DefaultShortValue;
import org.evdevia.fieldwidgets.annotations.DefaultValue;
import org.evdevia.fieldwidgets.annotations.TranslatedInt;
import org.evdevia.validation.FieldValidator;
import org.evdevia.validation.annotations.RangeValidation;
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
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

public class LabeledSpinnerFieldWidget extends LabeledFieldWidget implements FieldWidget, ModifyListener {

	/**
	 * Class object of the edited field; only the byte, short and int types, boxed or primitive,
	 * are converted.
	 */
	protected Class<?> valueType;

	protected Spinner spinner;
	protected Label unitLabel;

	/**
	 * Multiplier from stored value to spinner units; 1 unless TranslatedInt sets it.
	 */
	protected int factor;
	protected int translatedStepSize, translatedPageStepSize;
	protected String unitName;
	protected boolean roundUp;

	/**
	 * Spinner limits in spinner units, that is, RangeValidation bounds times factor.
	 */
	protected int translatedMin;
	protected int translatedMax;

	/**
	 * Decimal places the spinner displays; 0 shows the raw selection.
	 */
	protected int digits;

	public LabeledSpinnerFieldWidget(Class<?> pojoClazz, FieldValidator fv, EditMode editMode, Composite parent) {
		this(pojoClazz, fv, editMode, parent, 1);
	}

	public LabeledSpinnerFieldWidget(Class<?> pojoClazz, FieldValidator fv, EditMode editMode, Composite parent, int span) {
		super(pojoClazz, fv, editMode, parent);
		// Same null guard as parseDefaultValue, since that method may already have set the type.
		if (valueType == null)
			valueType = fv.getType();
		// The spinner only exists after this call, so spinner-dependent methods need construction
		// to have finished.
		createGUI(span);
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		// The spinner lives in its own composite, so it is disposed here along with the widget if
		// nothing has done so yet.
		if (!spinner.isDisposed())
			spinner.dispose();
		super.widgetDisposed(e);
	}

	public void createGUI(int span) {
		Composite spinComp = new Composite(parent, SWT.LEFT | SWT.BOTTOM);
		spinComp.setToolTipText(labelComposite.getToolTipText());
		RowLayout rowLayout = new RowLayout();
		rowLayout.wrap = false;
		rowLayout.type = SWT.HORIZONTAL;
		rowLayout.fill = true;
		rowLayout.marginTop = 0;
		rowLayout.marginBottom = 0;
		rowLayout.marginLeft = 0;
		rowLayout.marginRight = 0;
		spinComp.setLayout(rowLayout);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.CENTER;
		// The composite spans the remaining grid columns: span 1 gives 1 column, span 2 gives 3.
		gridData.horizontalSpan = span * 2 - 1;
		spinComp.setLayoutData(gridData);

		if (isNullAllowed()) {
			// The N/A box goes into the same row, ahead of the spinner.
			createNaBox(spinComp);
		}

		// Defaults used when TranslatedInt is absent: no scaling, step 1, page step 10, no unit,
		// no decimals.
		factor = 1;
		translatedStepSize = 1;
		translatedPageStepSize = 10;
		unitName = "";
		roundUp = false;
		digits = 0;
		TranslatedInt transAnn = getFieldValidator().getAnnotation(TranslatedInt.class);
		if (transAnn != null) {
			factor = transAnn.factor();
			translatedStepSize = transAnn.spinnerStep();
			translatedPageStepSize = transAnn.spinnerPageStep();
			unitName = transAnn.unitName();
			roundUp = transAnn.roundUp();
			digits = transAnn.digits();
		}
		// Without RangeValidation the spinner allows 0 up to Integer.MAX_VALUE, so negative values
		// cannot be selected.
		translatedMin = 0;
		translatedMax = Integer.MAX_VALUE;
		RangeValidation rangeAnn = getFieldValidator().getAnnotation(RangeValidation.class);
		if (rangeAnn != null) {
			// Bounds are scaled into spinner units: minValue 5, maxValue 50 and factor 10 give 50
			// to 500.
			translatedMin = ((int) rangeAnn.minValue()) * factor;
			translatedMax = ((int) rangeAnn.maxValue()) * factor;
		}

		spinner = new Spinner(spinComp, SWT.BORDER);
		spinner.setMinimum(translatedMin);
		spinner.setMaximum(translatedMax);
		spinner.setIncrement(translatedStepSize);
		spinner.setPageIncrement(translatedPageStepSize);
		// The spinner starts at its minimum until setDisplayedValue moves it.
		spinner.setSelection(translatedMin);
		if (digits > 0)
			spinner.setDigits(digits);
		// SWT ignores a minimum above the spinner's current maximum (100 on a new spinner), so a
		// minimum such as 200 only takes effect now that the maximum is set.
		spinner.setMinimum(translatedMin);

		// The unit label is only created when there is a unit name, and every later use checks it
		// for null.
		if (unitName != null && unitName.length() > 0) {
			unitLabel = new Label(spinComp, SWT.LEFT | SWT.BOTTOM);
			unitLabel.setText(unitName);
		}
	}

	/**
	 * Default precedence: type-specific annotation, DefaultValue string, RangeValidation minimum,
	 * null if allowed, else the spinner minimum. A range minimum therefore wins over null even
	 * when the field allows null. This runs before createGUI makes the spinner, so the last case
	 * takes translatedMin, which is still 0 here and is the spinner minimum without a range.
	 */
	@Override
	protected void parseDefaultValue() {
		if (valueType == null)
			valueType = getFieldValidator().getType();
		DefaultValue dvAnn = getFieldValidator().getAnnotation(DefaultValue.class);
		if (valueType == Byte.class) {
			DefaultByteValue dbvAnn = getFieldValidator().getAnnotation(DefaultByteValue.class);
			if (dbvAnn != null) {
				defaultValue = new Byte(dbvAnn.value());
			} else if (dvAnn != null) {
				// As in the other branches, a DefaultValue string that does not parse as the type
				// throws NumberFormatException.
				defaultValue = Byte.valueOf(dvAnn.value());
			} else {
				// The range minimum is used unscaled, because defaultValue is in stored units, not
				// spinner units.
				RangeValidation rangeAnn = getFieldValidator().getAnnotation(RangeValidation.class);
				if (rangeAnn != null) {
					long defLong = rangeAnn.minValue();
					defaultValue = (byte) defLong;
				} else if (nullAllowed) {
					defaultValue = null;
				} else {
					defaultValue = new Byte((byte) translatedMin);
				}
			}
		} else if (valueType == Byte.TYPE) {
			DefaultByteValue dbvAnn = getFieldValidator().getAnnotation(DefaultByteValue.class);
			if (dbvAnn != null) {
				defaultValue = Byte.valueOf(dbvAnn.value());
			} else if (dvAnn != null) {
				defaultValue = Byte.parseByte(dvAnn.value());
			} else {
				RangeValidation rangeAnn = getFieldValidator().getAnnotation(RangeValidation.class);
				if (rangeAnn != null) {
					long defLong = rangeAnn.minValue();
					defaultValue = (byte) defLong;
				} else if (nullAllowed) {
					defaultValue = null;
				} else {
					defaultValue = (byte) translatedMin;
				}
			}
		} else if (valueType == Short.class) {
			DefaultShortValue dshvAnn = getFieldValidator().getAnnotation(
					DefaultShortValue.class);
			if (dshvAnn != null) {
				defaultValue = new Short(dshvAnn.value());
			} else if (dvAnn != null) {
				defaultValue = Short.valueOf(dvAnn.value());
			} else {
				RangeValidation rangeAnn = getFieldValidator().getAnnotation(RangeValidation.class);
				if (rangeAnn != null) {
					long defLong = rangeAnn.minValue();
					defaultValue = (short) defLong;
				} else if (nullAllowed) {
					defaultValue = null;
				} else {
					defaultValue = new Short((short) translatedMin);
				}
			}
		} else if (valueType == Short.TYPE) {
			DefaultShortValue dshvAnn = getFieldValidator().getAnnotation(
					DefaultShortValue.class);
			if (dshvAnn != null) {
				defaultValue = Short.valueOf(dshvAnn.value());
			} else if (dvAnn != null) {
				defaultValue = Short.parseShort(dvAnn.value());
			} else {
				RangeValidation rangeAnn = getFieldValidator().getAnnotation(RangeValidation.class);
				if (rangeAnn != null) {
					long defLong = rangeAnn.minValue();
					defaultValue = (short) defLong;
				} else if (nullAllowed) {
					defaultValue = null;
				} else {
					defaultValue = (short) translatedMin;
				}
			}
		} else if (valueType == Integer.class) {
			DefaultIntValue divAnn = getFieldValidator().getAnnotation(DefaultIntValue.class);
			if (divAnn != null) {
				defaultValue = new Integer(divAnn.value());
			} else if (dvAnn != null) {
				defaultValue = Integer.valueOf(dvAnn.value());
			} else {
				RangeValidation rangeAnn = getFieldValidator().getAnnotation(RangeValidation.class);
				if (rangeAnn != null) {
					long defLong = rangeAnn.minValue();
					defaultValue = (int) defLong;
				} else if (nullAllowed) {
					defaultValue = null;
				} else {
					defaultValue = new Integer(translatedMin);
				}
			}
		} else if (valueType == Integer.TYPE) {
			DefaultIntValue divAnn = getFieldValidator().getAnnotation(DefaultIntValue.class);
			if (divAnn != null) {
				defaultValue = Integer.valueOf(divAnn.value());
			} else if (dvAnn != null) {
				defaultValue = Integer.parseInt(dvAnn.value());
			} else {
				RangeValidation rangeAnn = getFieldValidator().getAnnotation(RangeValidation.class);
				if (rangeAnn != null) {
					long defLong = rangeAnn.minValue();
					defaultValue = (int) defLong;
				} else if (nullAllowed) {
					defaultValue = null;
				} else {
					defaultValue = translatedMin;
				}
			}
		} else {
			// Types other than byte, short and int get no default.
			defaultValue = null;
		}
	}

	@Override
	public Object getDisplayedValue() {
		if (naChecked) {
			return null;
		} else {
			// Integer division truncates toward zero: selection 125 with factor 10 reads back as
			// 12.
			int retranslatedValue = spinner.getSelection();
			if (factor != 1) {
				retranslatedValue = spinner.getSelection() / factor;
			}
			if (valueType == Byte.class) {
				return new Byte((byte) retranslatedValue);
			} else if (valueType == Byte.TYPE) {
				return (byte) retranslatedValue;
			} else if (valueType == Short.class) {
				return new Short((short) retranslatedValue);
			} else if (valueType == Short.TYPE) {
				return (short) retranslatedValue;
			} else if (valueType == Integer.class) {
				return new Integer(retranslatedValue);
			} else if (valueType == Integer.TYPE) {
				return retranslatedValue;
			} else {
				// never here
				return null;
			}
		}

	}

	@Override
	public void setDisplayedValue(Object value) {
		if (value == null) {
			if (naCheckbox != null)
				setNaChecked(true);
			// Null resets the spinner to its minimum, and also checks N/A when that box exists.
			spinner.setSelection(spinner.getMinimum());
		} else {
			setNaChecked(false);
			if (valueType == Byte.class || valueType == Byte.TYPE) {
				if (value.getClass() == Byte.class || value.getClass() == Byte.TYPE) {
					// Stored value times factor gives spinner units: 12 with factor 10 selects
					// 120.
					spinner.setSelection(((Byte) value).byteValue() * factor);
				} else {
					// Other classes are parsed from their text, so "12" works too, while text
					// outside the type's range throws NumberFormatException.
					if (value.getClass() == String.class)
						spinner.setSelection(new Byte(Byte.parseByte((String) value)).byteValue() * factor);
					else
						spinner.setSelection(new Byte(Byte.parseByte(value.toString())).byteValue() * factor);
				}
			} else if (valueType == Short.class || valueType == Short.TYPE) {
				if (value.getClass() == Short.class || value.getClass() == Short.TYPE) {
					spinner.setSelection(((Short) value).shortValue() * factor);
				} else {
					if (value.getClass() == String.class)
						spinner.setSelection(new Short(Short.parseShort((String) value)).shortValue() * factor);
					else
						spinner.setSelection(new Short(Short.parseShort(value.toString())).shortValue() * factor);
				}
			} else if (valueType == Integer.class || valueType == Integer.TYPE) {
				if (value.getClass() == Integer.class || value.getClass() == Integer.TYPE) {
					spinner.setSelection(((Integer) value).intValue() * factor);
				} else {
					if (value.getClass() == String.class)
						spinner.setSelection(new Integer(Integer.parseInt((String) value)).intValue() * factor);
					else
						spinner.setSelection(new Integer(Integer.parseInt(value.toString())).intValue() * factor);
				}
			}
		}

	}

	@Override
	public void setEnabled(boolean enabled) {
		// A widget that cannot be enabled stays disabled whatever is asked.
		boolean e = canBeEnabled() && enabled;
		// Disabling always reaches the spinner, but enabling only does when N/A is unchecked, so a
		// checked N/A box keeps the spinner off.
		if (!e || !naChecked) {
			spinner.setEnabled(e);
			if (unitLabel != null)
				unitLabel.setEnabled(e);
		}
		super.setEnabled(e);
	}

	@Override
	public void setVisible(boolean visible) {
		spinner.setVisible(visible);
		if (unitLabel != null)
			unitLabel.setVisible(visible);
		super.setVisible(visible);
	}

	@Override
	public void verify() {
		// The font marks the field when its current value fails validation.
		changeFont(!isValid());
	}

	@Override
	public void modifyText(ModifyEvent e) {
		// Any text change re-runs validation so the font follows each edit.
		verify();
	}

	@Override
	public void setNaChecked(boolean naChecked) {
		super.setNaChecked(naChecked);
		// While N/A is checked the spinner and unit cannot be edited.
		spinner.setEnabled(!naChecked);
		if (unitLabel != null)
			unitLabel.setEnabled(!naChecked);
	}

	@Override
	public void addModifyListener(ModifyListener modifyListener) {
		super.addModifyListener(modifyListener);
		// Listeners are attached to the spinner as well as to the inherited parts, so spinner
		// edits reach them too.
		spinner.addModifyListener(modifyListener);
	}

	@Override
	public void addSelectionListener(SelectionListener selectionListener) {
		super.addSelectionListener(selectionListener);
		spinner.addSelectionListener(selectionListener);
	}

	@Override
	public void addMouseListener(MouseListener mouseListener) {
		super.addMouseListener(mouseListener);
		spinner.addMouseListener(mouseListener);
	}

	@Override
	public Rectangle getBounds() {
		// The union of the inherited bounds, the spinner and the unit label; the Region holds an
		// OS resource, so it is disposed once its bounds are read.
		Region reg = new Region();
		reg.add(super.getBounds());
		if (spinner != null) {
			reg.add(spinner.getBounds());
		}
		if (unitLabel != null) {
			reg.add(unitLabel.getBounds());
		}
		Rectangle bounds = reg.getBounds();
		reg.dispose();
		return bounds;
	}

	@Override
	public Point computeSize(int wHint, int hHint) {
		// Each dimension takes the largest part rather than a sum: inherited 80x20 and spinner
		// 60x25 give 80x25.
		Point pt = super.computeSize(wHint, hHint);
		if (spinner != null) {
			Point p1 = spinner.computeSize(wHint, hHint);
			pt.x = Math.max(pt.x, p1.x);
			pt.y = Math.max(pt.y, p1.y);
		}
		if (unitLabel != null) {
			Point p1 = unitLabel.computeSize(wHint, hHint);
			pt.x = Math.max(pt.x, p1.x);
			pt.y = Math.max(pt.y, p1.y);
		}
		return pt;
	}
}
