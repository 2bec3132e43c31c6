package org.evdevia.fieldwidgets.swt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.fieldwidgets.FieldWidgetType;
import org.evdevia.fieldwidgets.annotations.PreferredWidget;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileChooserFieldTest extends FormTestBase {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static class Pojo {
		@PreferredWidget(FieldWidgetType.FILECHOOSER) String file;
		@PreferredWidget(FieldWidgetType.DIRECTORYCHOOSER) String dir;
	}

	@Test
	public void validOnlyForAnExistingFileOrDirectory() throws Exception {
		LabeledFileChooserFieldWidget file = (LabeledFileChooserFieldWidget) widget(Pojo.class, "file", EditMode.Edit);
		LabeledFileChooserFieldWidget dir = (LabeledFileChooserFieldWidget) widget(Pojo.class, "dir", EditMode.Edit);
		String existing = tmp.newFile("a.txt").getPath();
		String folder = tmp.getRoot().getPath();
		file.setText(existing);
		dir.setText(folder);
		assertTrue(group.isValid());
		file.setText(folder);
		dir.setText(existing);
		assertFalse(file.isValid());
		assertFalse(dir.isValid());
		file.setText(existing + ".missing");
		assertFalse(file.isValid());
	}

	/**
	 * Types a name relative to the folder the dialog was seeded with into its location bar.
	 */
	private void choose(LabeledFileChooserFieldWidget fw, String name) {
		final Display display = shell.getDisplay();
		display.timerExec(2000, () -> {
			post(display, SWT.KeyDown, SWT.CTRL, (char) 0);
			post(display, SWT.KeyDown, 'l', 'l');
			post(display, SWT.KeyUp, 'l', 'l');
			post(display, SWT.KeyUp, SWT.CTRL, (char) 0);
			for (char c : (name + "\r").toCharArray()) {
				post(display, SWT.KeyDown, c == '\r' ? SWT.CR : c, c);
				post(display, SWT.KeyUp, c == '\r' ? SWT.CR : c, c);
			}
		});
		fw.chooserButton.notifyListeners(SWT.Selection, new Event());
	}

	private static void post(Display display, int type, int keyCode, char character) {
		Event e = new Event();
		e.type = type;
		e.keyCode = keyCode;
		e.character = character;
		display.post(e);
	}

	@Test
	public void theDialogStartsAtTheValueAndItsChoiceIsShown() throws Exception {
		LabeledFileChooserFieldWidget file = (LabeledFileChooserFieldWidget) widget(Pojo.class, "file", EditMode.Edit);
		LabeledFileChooserFieldWidget dir = (LabeledFileChooserFieldWidget) widget(Pojo.class, "dir", EditMode.Edit);
		File chosenFile = tmp.newFile("b.txt");
		File chosenDir = tmp.newFolder("sub");
		file.setText(tmp.getRoot().getPath());
		dir.setText(tmp.getRoot().getPath());
		shell.open();
		choose(file, "b.txt");
		assertEquals(chosenFile.getPath(), file.getText());
		choose(dir, "sub");
		assertEquals(chosenDir.getPath(), dir.getText());
		assertTrue(group.isValid());
	}
}
