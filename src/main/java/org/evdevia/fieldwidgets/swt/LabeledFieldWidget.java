/*
 * Builds the right-aligned label and the optional N/A checkbox that go with one POJO field;
 * subclasses add the editing control beside them. The label turns bold while the field is invalid,
 * but only while it is enabled. The checkbox mode decides how its tick maps to naChecked: directly
 * in Negative mode, inverted in every other mode that shows a box. The bounds and the preferred
 * size come from whichever of the label and checkbox exist and are not disposed.
 */
package org.evdevia.fieldwidgets.swt;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.fieldwidgets.NACheckboxMode;
import org.evdevia.fieldwidgets.annotations.NACheckbox;
import org.evdevia.validation.FieldValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.xnap.commons.i18n.I18n;
import org.xnap.commons.i18n.I18nFactory;

/**
 * Abstract class for field widgets which have an additional label and an N/A
 * checkbox.
 */
public abstract class LabeledFieldWidget extends AbstractFieldWidget implements
		FieldWidget {
	/**
	 * Bold and normal fonts
	 */
	private static Font FONT_BOLD, FONT_NORMAL;

	/**
	 * Label of the field
	 */
	protected Label labelComposite;

	/**
	 * Parent of label
	 */
	protected Composite parent;

	protected boolean select = false;

	/**
	 * N/A checkbox
	 */
	protected Button naCheckbox;

	/**
	 * Mode of this checkbox
	 */
	protected NACheckboxMode cbMode;

	/**
	 * Current font state
	 */
	private boolean boldFont;

	/**
	 * The shared strings below are translated once, when the class loads; the date patterns go
	 * through translation too, so each locale can supply its own format.
	 */
	private static I18n i18n = I18nFactory.getI18n(LabeledFieldWidget.class);

	/**
	 * Preprepared strings
	 */
	protected static String naText = i18n.tr("N/A");
	protected static String nullText = i18n.tr("---");

	protected static String pleaseSelectText = i18n
			.tr("-- please select --");
	protected static String otherText = i18n.tr("Other");

	protected static String dateFormat = i18n.tr("yyyy-MM-dd");
	protected static String dateTimeFormat = i18n.tr("yyyy-MM-dd HH:mm:ss");

	/**
	 * Construct a labeled field widget
	 */
	public LabeledFieldWidget(Class pojoClazz, FieldValidator fv,
			EditMode editMode, Composite parent) {
		super(pojoClazz, fv, editMode);

		this.parent = parent;
		labelComposite = new Label(parent, SWT.RIGHT);
		// label and tooltipText are read from state that the superclass constructor has already
		// set.
		labelComposite.setToolTipText(label + ": " + tooltipText);
		labelComposite.setAlignment(SWT.RIGHT);
		labelComposite.setText(label);

		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		GC gc = new GC(labelComposite);
		// The width hint leaves 20% slack over the measured text, so a label 50 pixels wide gets a
		// hint of 60.
		gd.widthHint = (int) (gc.stringExtent(label).x * 1.2);
		gc.dispose();
		labelComposite.setLayoutData(gd);

		// The fonts are static and are built only once, from the first label's font, so every
		// instance shares one normal font and one bold font of the same face and height.
		if (FONT_BOLD == null) {
			FONT_NORMAL = labelComposite.getFont();
			FontData[] fd = FONT_NORMAL.getFontData();
			FONT_BOLD = new Font(Display.getCurrent(), fd[0].getName(),
					fd[0].getHeight(), SWT.BOLD);
		}
	}

	/**
	 * Set label text
	 */
	public void setLabelText(String labelText) {
		labelComposite.setText(labelText);
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		if (!labelComposite.isDisposed())
			labelComposite.dispose();
		if (naCheckbox != null && !naCheckbox.isDisposed())
			naCheckbox.dispose();
	}

	/**
	 * Set enabled state
	 */
	@Override
	public void setEnabled(boolean val) {
		// canBeEnabled() overrides the caller, so a field that may not be enabled stays disabled
		// even for setEnabled(true).
		if (!canBeEnabled())
			val = false;
		labelComposite.setEnabled(val);

		// changeFont() is applied again with the stored state because bold only shows on an
		// enabled label; re-enabling an invalid field therefore brings the bold back.
		changeFont(boldFont);

		if (naCheckbox != null && !naCheckbox.isDisposed())
			naCheckbox.setEnabled(val);
	}

	public Label getLabelComposite() {
		return labelComposite;
	}

	/**
	 * Change font to bold or normal
	 */
	@Override
	public void changeFont(boolean bold) {
		// The requested state is stored before the disposal check, so a later setEnabled can still
		// apply it.
		boldFont = bold;
		if (labelComposite == null || labelComposite.isDisposed())
			return;
		labelComposite.setFont((bold && labelComposite.isEnabled()) ? FONT_BOLD
				: FONT_NORMAL);
	}

	/**
	 * Verify invalid state
	 */
	@Override
	public void verify() {
		changeFont(!isValid());
	}

	/**
	 * Set visible
	 */
	@Override
	public void setVisible(boolean visible) {
		if (labelComposite != null && !labelComposite.isDisposed())
			labelComposite.setVisible(visible);
		if (naCheckbox != null && !naCheckbox.isDisposed())
			naCheckbox.setVisible(visible);
	}

	/**
	 * Listener for N/A checkbox action
	 */
	private class NAToggledListener implements SelectionListener {
		/**
		 * These fields shadow the outer instance's fields of the same names and are set through
		 * the constructor.
		 */
		LabeledFieldWidget parent;
		NACheckboxMode cbMode;

		public NAToggledListener(LabeledFieldWidget parent,
				NACheckboxMode cbMode) {
			this.parent = parent;
			this.cbMode = cbMode;
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			if (cbMode == NACheckboxMode.NoCheckbox)
				return;
			// In Negative mode a ticked box means N/A. In other modes the tick is inverted: a
			// ticked box sets naChecked to false, and an unticked box sets it to true.
			if (cbMode == NACheckboxMode.Negative) {
				// Returns early when the state already matches the box, so verify() runs only on a
				// real change.
				if (parent.isNaChecked() == parent.naCheckbox.getSelection())
					return;
				// naChecked is assigned directly and then passed to setNaChecked(), which here
				// sets the box to the selection it already has.
				parent.naChecked = parent.naCheckbox.getSelection();
				parent.setNaChecked(parent.naCheckbox.getSelection());
			} else {
				if (parent.isNaChecked() == !parent.naCheckbox.getSelection())
					return;
				parent.naChecked = !parent.naCheckbox.getSelection();
				parent.setNaChecked(!parent.naCheckbox.getSelection());
			}
			// Re-validates after the toggle so that the label's bold state follows the new N/A
			// value.
			parent.verify();
		}
	}

	/**
	 * Create new N/A checkbox based on annotation parameters
	 */
	protected Button createNaBox(Composite parent) {
		cbMode = NACheckboxMode.Negative;
		String checkboxLabel = naText;

		NACheckbox naAnn = getFieldValidator().getAnnotation(
				NACheckbox.class);
		if (naAnn != null) {
			if (naAnn.mode() != null) {
				cbMode = naAnn.mode();
				// When the annotation supplies a mode, "?" becomes the checkbox text unless the
				// annotation also gives a label, whose value is translated with the POJO's i18n.
				checkboxLabel = "?";
			}
			if (naAnn.label() != null)
				checkboxLabel = getPojoI18n().tr(naAnn.label().value());
		}
		// With NoCheckbox no button is created, naCheckbox stays null, and callers receive null.
		if (cbMode == NACheckboxMode.NoCheckbox)
			return null;

		naCheckbox = new Button(parent, SWT.CHECK);
		naCheckbox.setText(checkboxLabel);
		naCheckbox.addSelectionListener(new NAToggledListener(this, cbMode));
		// The checkbox starts unticked and naChecked starts false.
		naCheckbox.setSelection(false);
		naChecked = false;
		return naCheckbox;
	}

	/**
	 * Set state of N/A checkbox
	 */
	@Override
	public void setNaChecked(boolean naChecked) {
		// In NoCheckbox mode the call is ignored completely, and naChecked is left unchanged.
		if (cbMode == NACheckboxMode.NoCheckbox)
			return;
		// The value is kept even when no live checkbox exists to show it.
		this.naChecked = naChecked;
		if (naCheckbox == null || naCheckbox.isDisposed())
			return;
		if (cbMode == NACheckboxMode.Negative) {
			naCheckbox.setSelection(naChecked);
		} else {
			naCheckbox.setSelection(!naChecked);
		}
	}

	/**
	 * Create dummy label
	 */
	protected Label createDummyLabel(Composite parent) {
		// An empty label serves as a placeholder cell in the parent's grid.
		Label dummy = new Label(parent, SWT.CENTER);
		dummy.setText("");
		dummy.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		return dummy;
	}

	/**
	 * Get bounds
	 */
	@Override
	public Rectangle getBounds() {
		// The returned rectangle is the union of both widgets' bounds, for example a label at
		// (0,0,60,20) and a checkbox at (200,0,40,20) give (0,0,240,20). The Region holds a native
		// resource and is disposed before the method returns.
		Region reg = new Region();
		if ((naCheckbox != null && !naCheckbox.isDisposed()))
			reg.add(naCheckbox.getBounds());
		if ((labelComposite != null && !labelComposite.isDisposed()))
			reg.add(labelComposite.getBounds());
		Rectangle bounds = reg.getBounds();
		reg.dispose();
		return bounds;
	}

	/**
	 * Get maximum size
	 */
	@Override
	public Point computeSize(int wHint, int hHint) {
		// Each dimension takes the larger of the two widgets rather than their sum, so a label of
		// 60x20 and a checkbox of 40x24 give 60x24.
		Point pt = new Point(0, 0);
		if ((naCheckbox != null && !naCheckbox.isDisposed())) {
			Point p1 = naCheckbox.computeSize(wHint, hHint);
			pt.x = Math.max(pt.x, p1.x);
			pt.y = Math.max(pt.y, p1.y);
		}
		if ((labelComposite != null && !labelComposite.isDisposed())) {
			Point p1 = labelComposite.computeSize(wHint, hHint);
			pt.x = Math.max(pt.x, p1.x);
			pt.y = Math.max(pt.y, p1.y);
		}
		return pt;
	}

	/**
	 * Add a modify listener to all modifiable components (may be overridden
	 * in subclasses)
	 */
	@Override
	public void addModifyListener(ModifyListener modifyListener) {
		// no modifiable components here
	}

	/**
	 * Add a mouse listener to all components
	 */
	@Override
	public void addMouseListener(MouseListener mouseListener) {
		// A missing component is skipped; this method does not check for disposal.
		if (naCheckbox != null)
			naCheckbox.addMouseListener(mouseListener);
		if (labelComposite != null)
			labelComposite.addMouseListener(mouseListener);
	}

	/**
	 * Add a selection listener to all selectable components (may be
	 * overridden in subclasses)
	 */
	@Override
	public void addSelectionListener(SelectionListener selectionListener) {
		// The checkbox is the only selectable component in this class.
		if (naCheckbox != null && !naCheckbox.isDisposed())
			naCheckbox.addSelectionListener(selectionListener);
	}

	/**
	 * Empty version - to be overwritten by subclasses where applicable
	 */
	@Override
	public Object getDisplayedValue() {
		// Returns null until a subclass supplies a value.
		return null;
	}

	/**
	 * Empty version - to be overwritten by subclasses where applicable
	 */
	@Override
	public void setDisplayedValue(Object value) {
	}
}
