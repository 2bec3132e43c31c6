/*
 * Builds a single-line string editor: the constructor lays out a borderless two-column composite
 * holding an optional box from createNaBox and a Text. Each edit of the Text calls verify, which
 * switches the font when the value is invalid. setDisplayedValue and getDisplayedValue map objects
 * to and from the text, and null is mapped to a checked naCheckbox. Listeners, visibility, bounds
 * and size are forwarded to both the inherited widget and the inner Text, so callers can treat the
 * pair as one field.
 */
package org.evdevia.fieldwidgets.swt;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.fieldwidgets.annotations.DefaultStringValue;
import org.evdevia.fieldwidgets.annotations.DefaultValue;
import org.evdevia.validation.FieldValidator;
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

public class LabeledStringFieldWidget extends LabeledFieldWidget implements ModifyListener {
	protected Text textComposite;
	
	private int flag;
	
	public LabeledStringFieldWidget(Class pojoClazz, FieldValidator fv, EditMode editMode, Composite parent) {
		this(pojoClazz,fv,editMode,parent,1);
	}
	
	public LabeledStringFieldWidget(Class pojoClazz, FieldValidator fv, EditMode editMode, Composite parent, int span) {
		super (pojoClazz,fv,editMode,parent);
		createGUI(span);
	}
	
	/**
	 * This runs from the constructor, so subclasses change the Text style through getLineMode
	 * instead of overriding this method. The composite spans span*2-1 parent cells: span 1 gives 1
	 * cell and span 2 gives 3.
	 */
	public void createGUI(int span) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setToolTipText(labelComposite.getToolTipText());
		GridLayout gl = new GridLayout(2,false);
		gl.marginTop=0;
		gl.marginBottom=0;
		gl.marginLeft=0;
		gl.marginRight=0;
		gl.horizontalSpacing=0;
		gl.verticalSpacing=0;
		gl.marginHeight=0;
		gl.marginWidth=0;
		comp.setLayout(gl);
		
		GridData gd1 = new GridData(GridData.FILL_HORIZONTAL,GridData.FILL,true,false);
		gd1.horizontalAlignment=GridData.FILL;
		gd1.grabExcessHorizontalSpace=true;
		gd1.horizontalSpan=(span*2-1);
		comp.setLayoutData(gd1);
		
		if (isNullAllowed()) {
			createNaBox(comp);
		}
		
		textComposite = new Text(comp, getLineMode() | SWT.LEFT | SWT.BORDER);
		GridData gd2 = new GridData(GridData.FILL_HORIZONTAL,GridData.FILL,true,false);
		gd2.horizontalAlignment=GridData.FILL;
		gd2.grabExcessHorizontalSpace=true;
		textComposite.setLayoutData(gd2);
		// The empty text is set before the listener is added, so verify does not run while
		// construction is still under way.
		textComposite.setText("");
		textComposite.addModifyListener(this);
	}
	
	protected int getLineMode() {
		return SWT.SINGLE;
	}

	/**
	 * The Text is written only when its content differs, so repeating the current value raises no
	 * ModifyEvent and no new verify. Null counts as the empty string, and a missing or disposed
	 * Text makes the call do nothing.
	 */
	public void setText(String text) {
		if (text != null) {
			if (getText().compareTo(text) != 0) {
				if (textComposite != null && !textComposite.isDisposed()) {
					textComposite.setText(text);
				}
			}
		} else {
			if (getText().compareTo("")!=0) {
				setText("");
			}
		}
	}
	public String getText() {
		return (textComposite != null && !textComposite.isDisposed() ? textComposite.getText() : "");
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
		if (!canBeEnabled()) val=false;
		// Disabling always applies, but enabling reaches the Text only when naChecked is false, so
		// a checked box keeps the Text disabled.
		if (!val || !naChecked) {
			if (textComposite != null && !textComposite.isDisposed()) {
				textComposite.setEnabled(val);
			}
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
		if (flag !=1) {
			changeFont(!isValid());
		}
	}

	public void modifyText(ModifyEvent e) {
		verify();
	}

	@Override
	public Object getDisplayedValue() {
		// A checked box means null, whatever text is still shown.
		if (naChecked) return null;
		return getText();
	}

	@Override
	protected void parseDefaultValue() {
		defaultValue = new String();
		
		// DefaultStringValue wins over DefaultValue; with neither annotation, the default is null
		// when nullAllowed is set and the empty string otherwise.
		DefaultStringValue dsv_ann = getFieldValidator().getAnnotation(DefaultStringValue.class);
		if (dsv_ann != null) {
			defaultValue = dsv_ann.value();
			return;
		} else {
			DefaultValue dv_ann = getFieldValidator().getAnnotation(DefaultValue.class);
			if (dv_ann != null) {
				defaultValue = dv_ann.value();
				return;
			} else {
				if (nullAllowed) {
					defaultValue=null;
				} else {
					defaultValue="";
				}
			}
		}
	}
	
	@Override
	public void setDisplayedValue(Object value) {
		// Null clears the text and checks the box if one exists. Any other value unchecks it and
		// shows its toString; for example, Integer 42 shows "42".
		if (value == null) {
			setText("");
			if (naCheckbox != null) {
				setNaChecked(true);
			}
			return;
		}

		setNaChecked(false);
		if (value.getClass() == String.class) {
			setText((String)value);
		} else {
			setText(value.toString());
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
	/**
	 * Each of these registrations goes to both the inherited widget and the inner Text, so
	 * listeners also hear the Text's own events.
	 */
	@Override
	public void addModifyListener(ModifyListener modifyListener) {
		super.addModifyListener(modifyListener);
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
	@Override
	public Rectangle getBounds() {
		// Takes the union of the inherited bounds and the Text's bounds. A Region holds an OS
		// resource, so it is disposed once the rectangle has been read.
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
		// Takes the larger value of each dimension; for example, inherited (100,20) and Text
		// (150,18) give (150,20).
		Point pt = super.computeSize(wHint, hHint);
		if (textComposite != null && !textComposite.isDisposed()) {
			Point p1 = textComposite.computeSize(wHint, hHint);
			pt.x = Math.max(pt.x, p1.x);
			pt.y = Math.max(pt.y, p1.y);
		}
		return pt;
	}
}
