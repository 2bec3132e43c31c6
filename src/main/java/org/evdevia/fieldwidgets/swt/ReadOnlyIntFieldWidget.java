/*
 * Read-only variant of the integer field: the Text is flat and not editable, and the raw value is
 * kept and returned as it was given. Null shows nullText, and any other value is displayed by the
 * inherited integer widget.
 */
package org.evdevia.fieldwidgets.swt;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.fieldwidgets.annotations.ReadOnly;
import org.evdevia.validation.FieldValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ReadOnlyIntFieldWidget extends LabeledIntFieldWidget {

	private ReadOnly readOnly;
	private Object object;

	public ReadOnlyIntFieldWidget(ReadOnly readOnly, Class pojoClazz, FieldValidator fv, EditMode editMode,
			Composite parent) {
		this(readOnly,pojoClazz,fv,editMode,parent,1);
	}
	
	public ReadOnlyIntFieldWidget(ReadOnly readOnly, Class pojoClazz, FieldValidator fv, EditMode editMode,
			Composite parent, int span) {
		super(pojoClazz,fv,editMode, parent,span);
		this.readOnly = readOnly;
		textComposite.setEditable(false);
		// Nothing is typed here, and the input filter would refuse nullText.
		textComposite.removeVerifyListener(this);
		defaultValue = null;
	}

	@Override
	public Object getDisplayedValue() {
		return object;
	}

	@Override
	public void setDisplayedValue(Object value) {
		// The value is stored before display, so getDisplayedValue returns exactly what was passed
		// and not text parsed back.
		object = value;
		if (value == null) {
			setText(nullText);
			return;
		}

		super.setDisplayedValue(value);
	}
	
	@Override
	public boolean isNullAllowed() {
		return false;
	}
	
	@Override
	public boolean isValid() {
		return true;
	}
	
	@Override
	protected int getLineMode() {
		return super.getLineMode() | SWT.FLAT;
	}

	@Override
	public void verify() {
		// this widget can never change...
	}	
	
}
