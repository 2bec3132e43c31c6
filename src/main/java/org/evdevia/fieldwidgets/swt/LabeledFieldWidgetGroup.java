package org.evdevia.fieldwidgets.swt;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.evdevia.fieldwidgets.EditMode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;

/**
 * A group of FieldWidgets
 */
public class LabeledFieldWidgetGroup extends Composite implements
		DisposeListener, FieldWidgetContainer, WidgetContainer,
		SelectionListener, MouseListener, Map<String, Object> {

	/**
	 * Multiplexer to deal with composite FieldWidget interface for different
	 * types
	 */
	private FieldWidgetMethodMultiplexer multiplexer = new FieldWidgetMethodMultiplexer();

	/**
	 * Bold and normal fonts
	 */
	private static Font FONT_BOLD, FONT_NORMAL;

	/**
	 * Data container of the group: a Group if a label is given, a plain
	 * Composite otherwise
	 */
	protected Composite container;

	/**
	 * Construct a new field widget group
	 * 
	 * @param groupText
	 *            label of the group
	 */
	public LabeledFieldWidgetGroup(Composite parent, String groupText) {
		this(parent, groupText, 2);
	}

	/**
	 * Construct a new field widget group
	 * 
	 * @param groupText
	 *            label of the group
	 * @param span
	 *            number of grid columns
	 */
	public LabeledFieldWidgetGroup(Composite parent, String groupText, int span) {
		super(parent, SWT.NONE);

		GridLayout lay = new GridLayout();
		setLayout(lay);

		// The container must exist before the end of the constructor, which sets its GridLayout.
		createContainer(groupText);

		// Makes the group fill its parent. Under FormLayout all four edges attach to 0% and 100%.
		if (parent.getLayout() instanceof FormLayout) {
			FormData fd = new FormData();
			fd.top = new FormAttachment(0, 0);
			fd.left = new FormAttachment(0, 0);
			fd.bottom = new FormAttachment(100, 0);
			fd.right = new FormAttachment(100, 0);
			setLayoutData(fd);
		} else if (parent.getLayout() instanceof GridLayout) {
			GridLayout gl = (GridLayout) parent.getLayout();
			if (gl != null) {
				// These margins are zeroed on the parent's own layout, so this also affects the
				// parent's other children.
				gl.marginWidth = 0;
				gl.marginTop = 0;
				gl.marginRight = 0;
				gl.marginLeft = 0;
				gl.marginHeight = 0;
				gl.marginBottom = 0;
			}
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			setLayoutData(gd);
		}

		GridLayout gridLayout = new GridLayout();
		// span sets how many widgets share a row; the short constructor uses 2.
		gridLayout.numColumns = span;
		// 10 px gap between columns, and columns may differ in width.
		gridLayout.horizontalSpacing = 10;
		gridLayout.makeColumnsEqualWidth = false;
		container.setLayout(gridLayout);
	}

	/**
	 * Create fonts
	 */
	private static void initFonts() {
		// Lazily creates static fonts from the display's system font, separate from those in
		// LabeledFieldWidget. Display.getCurrent() is null off the UI thread, so the first call
		// must run on it.
		if (FONT_BOLD == null) {
			FONT_NORMAL = Display.getCurrent().getSystemFont();
			FontData[] fd = FONT_NORMAL.getFontData();
			FONT_BOLD = new Font(Display.getCurrent(), fd[0].getName(),
					fd[0].getHeight(), SWT.BOLD);
		}
	}

	public static Font getFontBold() {
		initFonts();
		return FONT_BOLD;
	}

	public static Font getFontNormal() {
		initFonts();
		return FONT_NORMAL;
	}

	private void createContainer(String groupText) {
		if (groupText != null) {
			container = new Group(this, SWT.NONE);
			((Group) container).setText(" " + groupText + " ");
		} else
			container = new Composite(this, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	/**
	 * Dispose the container
	 */
	@Override
	public void widgetDisposed(DisposeEvent e) {
		if (!container.isDisposed())
			container.dispose();
	}

	/**
	 * Add a FieldWidget
	 */
	@Override
	public void add(FieldWidget fw) {
		multiplexer.add(fw);
	}

	/**
	 * Get FieldWidget by field name
	 */
	@Override
	public FieldWidget getFieldWidgetByFieldName(String fn) {
		return multiplexer.getFieldWidgetByFieldName(fn);
	}

	/**
	 * Set pojo (Method of implemented FieldWidgets for FieldWidgetContainer
	 * interface)
	 */
	@Override
	public void setPojo(Object p) {
		multiplexer.setPojo(p);
		// isValid is called for its side effect of marking an invalid group with a bold title; its
		// result is ignored.
		isValid();
	}

	/**
	 * Verify invalid state (Method of implemented FieldWidgets for
	 * FieldWidgetContainer interface)
	 */
	@Override
	public void verify() {
		multiplexer.verify();
	}

	/**
	 * Update pojo with current values
	 */
	@Override
	public void updatePojo() {
		multiplexer.updatePojo();
	}

	/**
	 * Revert to pojo values
	 */
	@Override
	public void revertDisplayed() {
		multiplexer.revertDisplayed();
	}

	/**
	 * Set default values
	 */
	@Override
	public void defaultDisplayed() {
		multiplexer.defaultDisplayed();
	}

	/**
	 * Set edit mode
	 */
	@Override
	public void setEditMode(EditMode editmode) {
		multiplexer.setEditMode(editmode);
	}

	/**
	 * Prepare GUI for edit mode
	 */
	@Override
	public void prepareGui() {
		multiplexer.prepareGui();
	}

	/**
	 * Change font to bold to warn of invalid state
	 */
	@Override
	public boolean isValid() {
		// Besides answering, this switches the title font, so every call updates the display.
		boolean groupValid = multiplexer.isValid();
		changeFont(!groupValid);
		return groupValid;
	}

	@Override
	public void changeFont(boolean bold) {
		// Only a Group has a title to embolden. A plain Composite container is left unchanged.
		if (container != null && container instanceof Group)
			((Group) container).setFont(bold ? getFontBold() : getFontNormal());
	}

	/**
	 * Set enabled state
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// The container's direct children are switched first, then the field widgets, the
		// container and this composite.
		for (Control ctrl : container.getChildren())
			ctrl.setEnabled(enabled);
		multiplexer.setEnabled(enabled);
		container.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	/**
	 * Show or hide
	 */
	@Override
	public void setVisible(boolean visible) {
		multiplexer.setVisible(visible);
		container.setVisible(visible);
		super.setVisible(visible);
	}

	@Override
	public Composite getContainer() {
		return container;
	}

	/**
	 * Add a modify listener to all modifiable components (may be overridden
	 * in subclasses)
	 */
	@Override
	public void addModifyListener(ModifyListener modifyListener) {
		multiplexer.addModifyListener(modifyListener);
	}

	/**
	 * Add a selection listener to all selectable components (may be
	 * overridden in subclasses)
	 */
	@Override
	public void addSelectionListener(SelectionListener selectionListener) {
		multiplexer.addSelectionListener(selectionListener);
	}

	/**
	 * Add a mouse listener to all components (may be overridden in
	 * subclasses)
	 */
	@Override
	public void addMouseListener(MouseListener mouseListener) {
		multiplexer.addMouseListener(mouseListener);
	}

	/**
	 * Get field bounds
	 */
	@Override
	public Rectangle getBounds() {
		// Union of the field widgets' bounds and the container's bounds.
		Region reg = new Region();
		reg.add(multiplexer.getBounds());
		reg.add(getContainer().getBounds());
		Rectangle bounds = reg.getBounds();
		reg.dispose();
		return bounds;
	}

	/**
	 * Get maximum size needed
	 */
	@Override
	public Point computeSize(int wHint, int hHint) {
		// pt is passed to the multiplexer, then raised to the container's size. The result is
		// never smaller than an explicit hint; e.g. wHint 300 with a computed width of 250 gives
		// 300.
		Point pt = super.computeSize(wHint, hHint);

		multiplexer.computeSize(pt);

		Point p1 = getContainer().computeSize(wHint, hHint);
		pt.x = Math.max(pt.x, p1.x);
		pt.y = Math.max(pt.y, p1.y);
		if (wHint != SWT.DEFAULT)
			pt.x = Math.max(pt.x, wHint);
		if (hHint != SWT.DEFAULT)
			pt.y = Math.max(pt.y, hHint);

		return pt;
	}

	@Override
	public void disposePopups() {
		multiplexer.disposePopups();
	}

	/**
	 * Any selection or mouse event on the group closes the open popups of its field widgets.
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
		// Every Map method delegates to the multiplexer, so the group acts as a map view of its
		// field widgets.
		multiplexer.clear();
	}

	@Override
	public boolean containsKey(Object key) {
		return multiplexer.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return multiplexer.containsValue(value);
	}

	@Override
	public Set<java.util.Map.Entry<String, Object>> entrySet() {
		return multiplexer.entrySet();
	}

	@Override
	public Object get(Object key) {
		return multiplexer.get(key);
	}

	@Override
	public boolean isEmpty() {
		return multiplexer.isEmpty();
	}

	@Override
	public Set<String> keySet() {
		return multiplexer.keySet();
	}

	@Override
	public Object put(String key, Object value) {
		return multiplexer.put(key, value);
	}

	@Override
	public void putAll(
			Map<? extends String, ? extends Object> t) {
		multiplexer.putAll(t);
	}

	@Override
	public Object remove(Object key) {
		return multiplexer.remove(key);
	}

	@Override
	public int size() {
		return multiplexer.size();
	}

	@Override
	public Collection<Object> values() {
		return multiplexer.values();
	}

}
