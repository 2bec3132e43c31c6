/*
 * Shows a boolean as an SWT check button, with an N/A checkbox in front when null is allowed.
 * setDisplayedValue accepts a Boolean or yes/no-style text. getDisplayedValue returns a Boolean,
 * or null while N/A is checked. The default comes from DefaultBooleanValue, then DefaultValue
 * text, then null or true.
 */
package org.evdevia.fieldwidgets.swt;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.fieldwidgets.annotations.DefaultBooleanValue;
import org.evdevia.fieldwidgets.annotations.DefaultValue;
import org.evdevia.validation.FieldValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class LabeledCheckboxFieldWidget extends LabeledFieldWidget implements FieldWidget {

	protected Button checkBox;

	public LabeledCheckboxFieldWidget(Class<?> pojoClazz, final FieldValidator fv, EditMode editMode, Composite parent) {
		this(pojoClazz, fv, editMode, parent, 1);
	}

	public LabeledCheckboxFieldWidget(Class<?> pojoClazz, final FieldValidator fv, EditMode editMode, Composite parent,
	        int span) {
		super(pojoClazz, fv, editMode, parent);
		// Runs after super(...) because createGUI reads the inherited parent and labelComposite
		// fields.
		createGUI(span);
	}
	
	@Override
	public void widgetDisposed(DisposeEvent e) {
		if (!checkBox.isDisposed()) { checkBox.dispose(); }
		super.widgetDisposed(e);
	}

	public void createGUI(int span) {
		Composite checkComp = new Composite(parent, SWT.NONE);
		checkComp.setToolTipText(labelComposite.getToolTipText());
		RowLayout rowLayout = new RowLayout();
		rowLayout.wrap = false;
		rowLayout.type = SWT.HORIZONTAL;
		rowLayout.fill = true;
		rowLayout.marginTop = 0;
		rowLayout.marginBottom = 0;
		rowLayout.marginLeft = 0;
		rowLayout.marginRight = 0;
		checkComp.setLayout(rowLayout);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		// Same column rule as the other labeled widgets: span 1 gives 1 column, span 2 gives 3.
		gridData.horizontalSpan = span * 2 - 1;
		checkComp.setLayoutData(gridData);

		if (isNullAllowed())
			createNaBox(checkComp);

		checkBox = new Button(checkComp, SWT.CHECK);
	}
	
	@Override
	protected void parseDefaultValue() {
		DefaultBooleanValue dbAnn = getFieldValidator().getAnnotation(DefaultBooleanValue.class);
		if (dbAnn != null) {
			defaultValue = new Boolean(dbAnn.value());
			return;
		}
		DefaultValue dvAnn = getFieldValidator().getAnnotation(DefaultValue.class);
		if (dvAnn != null) {
			String s = dvAnn.value();
			// Words are matched ignoring case; "1" and "0" must match exactly.
			if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("t") || s.equalsIgnoreCase("yes")
					|| s.equalsIgnoreCase("y") || s.equalsIgnoreCase("on") || s.equals("1")) {
				defaultValue = new Boolean(true);
				return;
			}
			if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("f") || s.equalsIgnoreCase("no")
					|| s.equalsIgnoreCase("n") || s.equalsIgnoreCase("off") || s.equals("0")) {
				defaultValue = new Boolean(false);
				return;
			}
			// Text that matches neither list, such as "maybe", still defaults to true.
			defaultValue = new Boolean(true);
			return;
		}

		if (nullAllowed) {
			defaultValue = null; 
		} else {
			defaultValue = new Boolean(true);
		}
	}
	
	@Override
	public Object getDisplayedValue() {
		if (naChecked) {
			return null;
		} else {
			return new Boolean(checkBox.getSelection());
		}
	}

	@Override
	public void setDisplayedValue(Object value) {
		if (value == null) {
			if (naCheckbox != null) {
				setNaChecked(true);
			}
			// The button is cleared even without an N/A box, so null shows as unchecked.
			checkBox.setSelection(false);
			return;
		}
		setNaChecked(false);
		if (value.getClass() == Boolean.class || value.getClass() == Boolean.TYPE) {
			checkBox.setSelection(((Boolean)value).booleanValue());
		} else {
			// Other types go through toString, so Integer 1 checks the box. Unrecognised text such
			// as "2" leaves the selection unchanged, unlike parseDefaultValue, which treats it as
			// true.
			String s = value.toString();
			if (value.getClass() == String.class) s = (String)value;
			if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("t") || s.equalsIgnoreCase("yes")
					|| s.equalsIgnoreCase("y") || s.equalsIgnoreCase("on") || s.equals("1")) {
				checkBox.setSelection(true);
			} else if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("f") || s.equalsIgnoreCase("no")
					|| s.equalsIgnoreCase("n") || s.equalsIgnoreCase("off") || s.equals("0")) {
				checkBox.setSelection(false);
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (!canBeEnabled()) {
			enabled = false;
		}
		// Disabling always reaches the button; enabling reaches it only while N/A is unchecked.
		if (!enabled || !naChecked) {
			checkBox.setEnabled(enabled);
		}
		super.setEnabled(enabled);
	}

	@Override
	public void setVisible(boolean visible) {
		checkBox.setVisible(visible);
		super.setVisible(visible);
	}

	@Override
	public void setNaChecked(boolean naChecked) {
		super.setNaChecked(naChecked);
		// Checking N/A greys out the button, and unchecking it enables the button again.
		checkBox.setEnabled(!naChecked);
	}

	@Override
	public void addModifyListener(ModifyListener modifyListener) {
		// A Button raises no modify events, so only the inherited parts receive this listener.
		super.addModifyListener(modifyListener);
	}

	@Override
	public void addSelectionListener(SelectionListener selectionListener) {
		super.addSelectionListener(selectionListener);
		checkBox.addSelectionListener(selectionListener);
	}

	@Override
	public void addMouseListener(MouseListener mouseListener) {
		super.addMouseListener(mouseListener);
		checkBox.addMouseListener(mouseListener);
	}

	public Rectangle getBounds() {
		// The Region holds the union of the label part and the button, and is disposed once its
		// bounds are read.
		Region reg = new Region();
		reg.add(super.getBounds());
		if (checkBox != null) {
			reg.add(checkBox.getBounds());
		}
		Rectangle bounds = reg.getBounds();
		reg.dispose();
		return bounds;

	}

	@Override
	public Point computeSize(int wHint, int hHint) {
		// The result is the larger width and height of the label part and the button, not their
		// sum.
		Point pt = super.computeSize(wHint, hHint);
		if (checkBox != null) {
			Point p1 = checkBox.computeSize(wHint, hHint);
			pt.x = Math.max(pt.x, p1.x);
			pt.y = Math.max(pt.y, p1.y);
		}
		return pt;
	}

}
