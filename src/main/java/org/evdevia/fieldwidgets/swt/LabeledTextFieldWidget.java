/*
 * Multi-line, word-wrapping variant of the string field. getLineMode is called during the parent's
 * constructor, and by dynamic dispatch this override changes the Text's style bits there; all
 * value, box and validation handling is inherited.
 */
package org.evdevia.fieldwidgets.swt;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.validation.FieldValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;

public class LabeledTextFieldWidget extends LabeledStringFieldWidget implements ModifyListener {
	
	public LabeledTextFieldWidget(Class pojoClazz, FieldValidator fv, EditMode editMode, Composite parent) {
		this(pojoClazz,fv,editMode,parent,1);
	}
	
	public LabeledTextFieldWidget(Class pojoClazz, FieldValidator fv, EditMode editMode, Composite parent, int span) {
		super(pojoClazz,fv,editMode,parent,span);
	}
	
	@Override
	protected int getLineMode() {
		return SWT.MULTI | SWT.WRAP;
	}
	
}
