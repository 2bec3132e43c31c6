package org.evdevia.fieldwidgets.swt;

import org.evdevia.fieldwidgets.EditMode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;

/**
 * A shell with a titled form, and widgets made by the factory and added to it, as a caller does.
 */
public abstract class FormTestBase {
	protected Shell shell;
	protected LabeledFieldWidgetGroup group;

	@Before
	public void createForm() {
		shell = new Shell(Display.getDefault());
		shell.setLayout(new GridLayout());
		group = new LabeledFieldWidgetGroup(shell, "Form");
	}

	@After
	public void disposeForm() {
		shell.dispose();
	}

	protected FieldWidget widget(Class pojoClass, String fieldName, EditMode editMode) {
		FieldWidget fw = new FieldWidgetFactory().createFieldWidget(pojoClass, fieldName, editMode,
				group.getContainer());
		if (fw != null)
			group.add(fw);
		return fw;
	}

	/**
	 * Sets the N/A box as a click does.
	 */
	protected static void tick(LabeledFieldWidget fw, boolean selected) {
		fw.naCheckbox.setSelection(selected);
		fw.naCheckbox.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Whether the text's input filter lets the typed key through.
	 */
	protected static boolean typed(Text text, char c) {
		Event e = new Event();
		e.character = c;
		e.keyCode = c;
		e.text = String.valueOf(c);
		e.start = e.end = text.getCaretPosition();
		text.notifyListeners(SWT.Verify, e);
		return e.doit;
	}
}
