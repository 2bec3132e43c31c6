/*
 * Edits a file or directory path as text, with a "..." button that opens the platform file or
 * directory dialog to pick one. The constructor runs createGUI once the superclass is set up;
 * createGUI builds a zero-margin inner composite holding an optional N/A box, the Text and the
 * button. Each text change runs verify, which changes the font according to whether isValid finds
 * the path on disk as the right kind, a directory or a non-directory. The displayed value is the
 * raw text, or null while N/A is ticked. A pick from the dialog goes through setDisplayedValue,
 * which clears N/A.
 */
package org.evdevia.fieldwidgets.swt;

import java.io.File;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.fieldwidgets.annotations.DefaultStringValue;
import org.evdevia.fieldwidgets.annotations.DefaultValue;
import org.evdevia.validation.FieldValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

public class LabeledFileChooserFieldWidget extends LabeledFieldWidget implements ModifyListener {

	/**
	 * The editable path field. It is null until createGUI runs, so most accessors check for null
	 * and disposal first.
	 */
	protected Text textComposite;

	private int flag;

	/**
	 * Chooses DirectoryDialog over FileDialog, and makes isValid require a directory rather than a
	 * non-directory.
	 */
	protected boolean directoriesOnly;

	protected Button chooserButton;

	/**
	 * Filter patterns handed to FileDialog on each button press. The default matches every name,
	 * and directory mode ignores them.
	 */
	protected String[] fileExts = { "*.*" };
	
	public LabeledFileChooserFieldWidget(Class pojoClazz, FieldValidator fv, EditMode editMode,
			Composite parent, boolean directoriesOnly) {
		// Delegates with a span of one.
		this(pojoClazz, fv, editMode, parent, directoriesOnly, 1);
	}
	
	public LabeledFileChooserFieldWidget(Class pojoClazz, FieldValidator fv, EditMode editMode,
										 Composite parent, boolean directoriesOnly, int span) {
		super(pojoClazz, fv, editMode, parent);
		// Assigned only after super returns, so anything the superclass constructor triggers sees
		// false here.
		this.directoriesOnly = directoriesOnly;
		createGUI(span);
	}

	public void createGUI(int span) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setToolTipText(labelComposite.getToolTipText());
		// Three columns when an N/A box is added (box, text, button), otherwise two (text,
		// button).
		GridLayout gl = new GridLayout(isNullAllowed() ? 3 : 2, false);
		// Margins and spacing are zeroed so the inner controls add no padding inside the parent
		// grid cell.
		gl.marginTop = 0;
		gl.marginBottom = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		comp.setLayout(gl);
		GridData gd1 = new GridData(GridData.FILL_HORIZONTAL, SWT.FILL, true, false);
		gd1.horizontalAlignment = GridData.FILL;
		gd1.grabExcessHorizontalSpace = true;
		// Span 1 covers 1 parent column, span 2 covers 3, and span 3 covers 5.
		gd1.horizontalSpan= span * 2 - 1;
		comp.setLayoutData(gd1);

		if (this.isNullAllowed()) {
			createNaBox(comp);
		}

		textComposite = new Text(comp, getLineMode() | SWT.BORDER
				| SWT.LEFT);
		
		chooserButton = new Button(comp, SWT.PUSH);
		chooserButton.setText("...");
		chooserButton.addSelectionListener(new ChooserButtonListener(this));

		GridData gd2 = new GridData(GridData.FILL_HORIZONTAL, SWT.FILL, true, false);
		gd2.horizontalAlignment = GridData.FILL;
		gd2.grabExcessHorizontalSpace = true;
		// Only the Text grabs spare width; the button has no layout data and keeps its preferred
		// size.
		textComposite.setLayoutData(gd2);
		textComposite.setText("");
		// The listener is added after the initial setText(""), so construction triggers no verify.
		textComposite.addModifyListener(this);
	}

	/**
	 * These style bits are ORed into the Text in createGUI; an override changes the Text that gets
	 * created.
	 */
	protected int getLineMode() {
		return SWT.SINGLE;
	}

	public void setText(String text) {
		if (text != null) {
			// An unchanged value is skipped, so modify listeners, and with them verify, are not
			// notified needlessly.
			if (getText().compareTo(text) != 0) {
				if (textComposite != null && ! textComposite.isDisposed()) {
					textComposite.setText(text);
				}
			}
		} else {
			// null is treated as the empty string; the recursive call runs only when the text is
			// not already empty.
			if (getText().compareTo("") != 0) {
				setText("");
			}
		}
	}

	public String getText() {
		// Returns "" once the Text is missing or disposed, so setText can compare without its own
		// null check.
		if (textComposite != null && ! textComposite.isDisposed()) {
			return textComposite.getText();
		}
		return "";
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
		// canBeEnabled overrides the request: a widget that cannot be enabled is always disabled.
		if (!canBeEnabled()) {
			val = false;
		}
		// Disabling always reaches the Text, but enabling it is skipped while N/A is ticked, so
		// the text stays greyed.
		if (!val || !naChecked) {
			if (textComposite != null && ! textComposite.isDisposed()) {
				textComposite.setEnabled(val);
			}
		}
		super.setEnabled(val);
	}

	public void setToolTipText(String str) {
		if (textComposite != null && ! textComposite.isDisposed()) {
			textComposite.setToolTipText(str);
		}
	}

	public Text getTextComposite() {
		return textComposite;
	}

	@Override
	public void verify() {
		if (flag != 1) {
			// Passes true to changeFont when isValid fails.
			changeFont(!isValid());
		}
	}

	@Override
	public boolean isValid() {
		// The superclass check runs first, and a failure there wins over the disk test.
		if (!super.isValid()) {
			return false;
		}
		// A ticked N/A makes the displayed value null, which counts as valid.
		if(getDisplayedValue() == null) {
			return true;
		}
		String filename = (String) getDisplayedValue();
		// The disk is checked on every call. With directoriesOnly, "/tmp" passes and a regular
		// file fails; otherwise it is the reverse, and a missing path fails in both modes.
		if(directoriesOnly) {
			File dir = new File(filename);
			return dir.exists() && dir.isDirectory();
		} else {
			File file = new File(filename);
			return file.exists() && ! file.isDirectory();
		}
	}

	public void modifyText(ModifyEvent e) {
		verify();
	}

	@Override
	public Object getDisplayedValue() {
		if (naChecked) {
			return null;
		}
		return getText();
	}

	@Override
	protected void parseDefaultValue() {
		defaultValue = new String();
		DefaultStringValue dsv_ann = getFieldValidator().getAnnotation(
				DefaultStringValue.class);
		// Lookup order is DefaultStringValue, then DefaultValue, then null when null is allowed,
		// else "".
		if (dsv_ann != null) {
			defaultValue = dsv_ann.value();
		} else {
			DefaultValue dv_ann = getFieldValidator().getAnnotation(
					DefaultValue.class);
			if (dv_ann != null) {
				defaultValue = dv_ann.value();
			} else {
				if (nullAllowed) {
					defaultValue = null;
				} else {
					defaultValue = "";
				}
			}
		}
	}

	@Override
	public void setDisplayedValue(Object value) {
		// null clears the text and ticks N/A only if a checkbox exists.
		if (value == null) {
			setText("");
			if (naCheckbox != null) {
				setNaChecked(true);
			}
			return;
		}
		setNaChecked(false);
		if (value.getClass() == String.class) {
			setText((String) value);
		} else {
			// Other types use toString, so a File shows its path.
			setText(value.toString());
		}
	}

	@Override
	public void setNaChecked(boolean naChecked) {
		super.setNaChecked(naChecked);
		if (textComposite != null && ! textComposite.isDisposed()) {
			// The Text is enabled exactly when N/A is unticked.
			textComposite.setEnabled(!naChecked);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		if (textComposite != null && ! textComposite.isDisposed()) {
			textComposite.setVisible(visible);
		}
		super.setVisible(visible);
	}

	@Override
	public void addModifyListener(ModifyListener modifyListener) {
		super.addModifyListener(modifyListener);
		// Listeners also go on the inner Text, so they hear user edits there.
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
		// Region is an OS resource and is disposed once read. Example: (0,0,50,20) united with
		// (60,0,100,20) gives (0,0,160,20).
		Region reg = new Region();
		reg.add(super.getBounds());
		if (textComposite != null && ! textComposite.isDisposed()) {
			reg.add(textComposite.getBounds());
		}
		Rectangle bounds = reg.getBounds();
		reg.dispose();
		return bounds;
	}
	
	@Override
	public Point computeSize(int wHint, int hHint) {
		// Each dimension takes the largest part, not the sum: 80x20, a 30x25 button and a 120x22
		// text give 120x25.
		Point pt = super.computeSize(wHint, hHint);
		if(chooserButton != null && ! chooserButton.isDisposed()) {
			Point p2 = chooserButton.computeSize(wHint, hHint);
			pt.x = Math.max(pt.x, p2.x);
			pt.y = Math.max(pt.y, p2.y);
		}
		if(textComposite != null && ! textComposite.isDisposed()) {
			Point p1 = textComposite.computeSize(wHint, hHint);
			pt.x = Math.max(pt.x, p1.x);
			pt.y = Math.max(pt.y, p1.y);
		}
		return pt;
	}
	
	/**
	 * Here parent is the widget, and parent.parent is its Composite, whose shell owns the dialog.
	 */
	private class ChooserButtonListener implements SelectionListener {
	
		LabeledFileChooserFieldWidget parent;
		
		public ChooserButtonListener(LabeledFileChooserFieldWidget parent) {
			this.parent = parent;
		}
		
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			String oldValue = null;
			// oldValue stays null while N/A is ticked, so the dialog then opens with no preset
			// path.
			if(parent.getDisplayedValue() != null )
				oldValue = (String) parent.getDisplayedValue();
			String chosenFilename = null;
			if(parent.directoriesOnly) {
				DirectoryDialog ddl = new DirectoryDialog(parent.parent.getShell(), SWT.OPEN);
				if(oldValue != null && oldValue.length() > 0)
					ddl.setFilterPath(oldValue);
				ddl.setText(parent.labelComposite.getText());
				chosenFilename = ddl.open();
			} else {
				FileDialog fdl = new FileDialog(parent.parent.getShell(), SWT.OPEN);
				fdl.setFilterExtensions(parent.getFileExts());
				// The dialog opens in the value's folder with the value's name.
				if(oldValue != null && oldValue.length() > 0) {
					// For a bare name such as "report.txt", getParent returns null, and that null
					// is passed as the filter path.
					fdl.setFilterPath(new File(oldValue).getParent());
					fdl.setFileName(new File(oldValue).getName());
				}
				fdl.setText(parent.labelComposite.getText());
				chosenFilename = fdl.open();
			}
			// A cancelled dialog returns null and leaves the value untouched. A choice clears N/A
			// through setDisplayedValue, and verify then recolours the field.
			if(chosenFilename != null && chosenFilename.length() > 0) {
				parent.setDisplayedValue(chosenFilename);
				parent.verify();
			}
		}
	}

	public String[] getFileExts() {
		return fileExts;
	}

	public void setFileExts(String[] fileExts) {
		// The array is stored as given and read at the next button press.
		this.fileExts = fileExts;
	}
}
