/*
 * Declares the contract between a form and one SWT field widget. It covers binding to a POJO and
 * its FieldValidator, moving values between the POJO and the display (updatePojo, revertDisplayed,
 * defaultDisplayed), validation with an N/A state, and plain control operations such as enabling,
 * listeners and sizing. Extending DisposeListener lets a widget be registered for SWT dispose
 * events.
 */
package org.evdevia.fieldwidgets.swt;

import java.util.Map;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.validation.FieldValidator;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public interface FieldWidget extends DisposeListener {

	public FieldValidator getFieldValidator();
	public Class getPojoClass();
	public Object getPojo();
	public void setPojo(Object pojo);
	
	public void updatePojo();
	public void revertDisplayed();
	public void defaultDisplayed();
	public String label();
	
	public EditMode getEditMode();
	public void setEditMode(EditMode editMode);

	public void prepareGui();
	
	public boolean isValid();
	public void changeFont(boolean bold);
	public void setEnabled(boolean enabled);
	public void setVisible(boolean visible);
	public void verify();
	public boolean isNullAllowed();
	public void setNaChecked(boolean naChecked);
	public void addModifyListener(ModifyListener listener);
	public void addSelectionListener(SelectionListener listener);
	public void addMouseListener(MouseListener listener);
	
	public Rectangle getBounds();
	public Point computeSize(int wHint, int hHint);
	public void disposePopups();
	/**
	 * The displayed value is the widget's own content and stays apart from the POJO until
	 * updatePojo copies it over.
	 */
	public void setDisplayedValue(Object object);
	public Object getDisplayedValue();
	public void setOgnlContext(Map context);
}
