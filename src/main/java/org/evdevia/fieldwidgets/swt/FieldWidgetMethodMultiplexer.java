/*
 * Fans out each container call to every registered field widget, in field-name order, because
 * widgets are kept in a TreeMap keyed by their validator's name. A widget registered through add
 * gets this object as its selection listener, its mouse listener and its OGNL context. A click or
 * selection in any widget therefore closes the popups of all of them, and expressions read each
 * field's displayed value by name. The Map view merges those displayed values with an extra
 * key/value store that is created on first use. Calls that change displayed values or the pojo end
 * with verify, so each widget checks itself again.
 */
package org.evdevia.fieldwidgets.swt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.evdevia.fieldwidgets.EditMode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;

public class FieldWidgetMethodMultiplexer implements FieldWidgetContainer,
		SelectionListener, MouseListener, Map<String, Object> {

	/**
	 * Keyed by getFieldValidator().getName(). A second widget with the same name replaces the
	 * first here, but the first keeps the listeners attached to it in add.
	 */
	private TreeMap<String, FieldWidget> fieldWidgetsByFieldName;
	/**
	 * Stays null until put gets a key that no widget owns; every Map method checks for null before
	 * using it.
	 */
	private HashMap<String, Object> additionalContext;

	public FieldWidgetMethodMultiplexer() {
		fieldWidgetsByFieldName = new TreeMap<String, FieldWidget>();
	}

	/**
	 * Listeners given earlier through addModifyListener, addSelectionListener or addMouseListener
	 * are not passed to a widget added later, since those methods only loop over widgets already
	 * registered.
	 */
	public void add(FieldWidget fw) {
		fieldWidgetsByFieldName.put(fw.getFieldValidator().getName(), fw);
		fw.addSelectionListener(this);
		fw.addMouseListener(this);
		fw.setOgnlContext(this);
	}

	@Override
	public void defaultDisplayed() {
		for (FieldWidget fw : fieldWidgetsByFieldName.values()) {
			fw.defaultDisplayed();
		}
		verify();
	}

	@Override
	public FieldWidget getFieldWidgetByFieldName(String fn) {
		return fieldWidgetsByFieldName.get(fn);
	}

	@Override
	public void revertDisplayed() {
		for (FieldWidget fw : fieldWidgetsByFieldName.values()) {
			fw.revertDisplayed();
		}
		verify();
	}

	@Override
	public void setEditMode(EditMode editmode) {
		for (FieldWidget fw : fieldWidgetsByFieldName.values()) {
			fw.setEditMode(editmode);
		}
	}

	@Override
	public void setPojo(Object pojo) {
		for (FieldWidget fw : fieldWidgetsByFieldName.values()) {
			fw.setPojo(pojo);
		}
		verify();
	}

	public void verify() {
		for (FieldWidget fw : fieldWidgetsByFieldName.values()) {
			fw.verify();
		}
	}

	@Override
	public void updatePojo() {
		for (FieldWidget fw : fieldWidgetsByFieldName.values()) {
			fw.updatePojo();
		}
		verify();
	}

	@Override
	public void prepareGui() {
		for (FieldWidget fw : fieldWidgetsByFieldName.values()) {
			fw.prepareGui();
		}
	}

	@Override
	public boolean isValid() {
		// The loop does not stop at the first failure, so changeFont runs on every widget: invalid
		// ones are marked and valid ones are cleared.
		boolean groupValid = true;
		for (FieldWidget fw : fieldWidgetsByFieldName.values()) {
			boolean valid = fw.isValid();
			fw.changeFont(!valid);
			if (!valid) {
				groupValid = false;
			}
		}
		return groupValid;
	}

	public void setEnabled(boolean enabled) {
		for (FieldWidget fw : fieldWidgetsByFieldName.values()) {
			fw.setEnabled(enabled);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		for (FieldWidget fw : fieldWidgetsByFieldName.values()) {
			fw.setVisible(visible);
		}
	}

	@Override
	public void addModifyListener(ModifyListener modifyListener) {
		for (FieldWidget fw : fieldWidgetsByFieldName.values()) {
			fw.addModifyListener(modifyListener);
		}
	}

	@Override
	public void addSelectionListener(SelectionListener selectionListener) {
		for (FieldWidget fw : fieldWidgetsByFieldName.values()) {
			fw.addSelectionListener(selectionListener);
		}
	}

	@Override
	public void addMouseListener(MouseListener mouseListener) {
		for (FieldWidget fw : fieldWidgetsByFieldName.values()) {
			fw.addMouseListener(mouseListener);
		}
	}

	public Rectangle getBounds() {
		// The union is built in an SWT Region, which is disposed once its bounds are read.
		Region reg = new Region();
		for (FieldWidget fw : fieldWidgetsByFieldName.values()) {
			reg.add(fw.getBounds());
		}
		Rectangle bounds = reg.getBounds();
		reg.dispose();
		return bounds;
	}

	/**
	 * Grows pt in place to the widest and tallest widget, each measured with SWT.DEFAULT hints,
	 * and returns the same Point. Starting from (0,0) with widgets of (120,20) and (80,30) gives
	 * (120,30), not a sum.
	 */
	public Point computeSize(Point pt) {
		for (FieldWidget fw : fieldWidgetsByFieldName.values()) {
			Point p1 = fw.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			pt.x = Math.max(pt.x, p1.x);
			pt.y = Math.max(pt.y, p1.y);
		}
		return pt;
	}

	public void disposePopups() {
		for (FieldWidget fw : fieldWidgetsByFieldName.values()) {
			fw.disposePopups();
		}
	}

	/**
	 * Every selection or mouse event on any registered widget closes the popups of all widgets.
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		disposePopups();
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		disposePopups();
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		disposePopups();
	}

	@Override
	public void mouseDown(MouseEvent e) {
		disposePopups();
	}

	@Override
	public void mouseUp(MouseEvent e) {
		disposePopups();
	}

	@Override
	public void clear() {
		// There is no way to unregister a widget, so entries cannot be removed or cleared.
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean containsKey(Object key) {
		// Field names are checked first, then the extra context if it exists.
		if (fieldWidgetsByFieldName.containsKey(key)) {
			return true;
		}
		if (additionalContext != null) {
			return additionalContext.containsKey(key);
		}
		return false;
	}

	@Override
	public boolean containsValue(Object value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Set<java.util.Map.Entry<String, Object>> entrySet() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object get(Object key) {
		// A field name hides the same key in the extra context. The value returned is the widget's
		// displayed value, not the widget.
		FieldWidget fw = fieldWidgetsByFieldName.get(key);
		if (fw == null) {
			if (additionalContext != null) {
				return additionalContext.get(key);
			}
			return null;
		}
		return fw.getDisplayedValue();
	}

	@Override
	public boolean isEmpty() {
		return fieldWidgetsByFieldName.isEmpty()
				&& ((additionalContext == null) || additionalContext.isEmpty());
	}

	@Override
	public Set<String> keySet() {
		Set<String> keys = new HashSet<String>();
		keys.addAll(fieldWidgetsByFieldName.keySet());
		if (additionalContext != null) {
			keys.addAll(additionalContext.keySet());
		}
		return keys;
	}

	@Override
	public Object put(String key, Object value) {
		// A field key writes through to the widget via setDisplayedValue and never reaches the
		// extra context. The value given is returned, not the previous one.
		FieldWidget fw = fieldWidgetsByFieldName.get(key);
		if (fw == null) {
			if (additionalContext == null) {
				additionalContext = new HashMap<String, Object>();
			}
			additionalContext.put(key, value);
		} else {
			fw.setDisplayedValue(value);
		}
		return value;
	}

	@Override
	public void putAll(Map<? extends String, ? extends Object> t) {
		for (java.util.Map.Entry<? extends String, ? extends Object> e : t
				.entrySet()) {
			put(e.getKey(), e.getValue());
		}
	}

	@Override
	public Object remove(Object key) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int size() {
		// A key held both by a widget and by the extra context counts twice here, but only once in
		// keySet's HashSet.
		return fieldWidgetsByFieldName.size()
				+ ((additionalContext == null) ? 0 : additionalContext.size());
	}

	@Override
	public Collection<Object> values() {
		// Widget values come first in field-name order, then the extra values in HashMap order.
		List<Object> ret = new ArrayList<Object>(fieldWidgetsByFieldName.size());
		for (FieldWidget fw : fieldWidgetsByFieldName.values()) {
			ret.add(fw.getDisplayedValue());
		}
		if (additionalContext != null) {
			for (Object val : additionalContext.values()) {
				ret.add(val);
			}
		}
		return ret;
	}

}
