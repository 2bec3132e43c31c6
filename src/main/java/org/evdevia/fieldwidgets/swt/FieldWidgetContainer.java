/*
 * Declares a group of field widgets driven as one unit. Widgets are added and found by field name,
 * and POJO binding, display, validation, enabling and listener registration apply to the whole
 * group.
 */
package org.evdevia.fieldwidgets.swt;

import java.lang.reflect.InvocationTargetException;

import org.evdevia.fieldwidgets.EditMode;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;

public interface FieldWidgetContainer {
	public void add(FieldWidget fieldWidget);
	public FieldWidget getFieldWidgetByFieldName(String fieldName);
	/**
	 * Unlike FieldWidget's methods of the same names, these POJO operations declare the checked
	 * reflection exceptions, so callers must handle them.
	 */
	public void setPojo(Object pojo) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException;
	public void updatePojo() throws IllegalArgumentException, IllegalAccessException, InvocationTargetException;
	public void revertDisplayed() throws IllegalArgumentException, IllegalAccessException, InvocationTargetException;
	public void defaultDisplayed();
	public void setEditMode(EditMode editMode);
	public void prepareGui();
	public boolean isValid();
	public void verify();
	public void setEnabled(boolean enabled);
	public void setVisible(boolean visible);
	public void addModifyListener(ModifyListener listener);
	public void addSelectionListener(SelectionListener listener);
	public void addMouseListener(MouseListener listener);
	public void disposePopups();
}
