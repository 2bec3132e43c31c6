/*
 * Checks the file and directory chooser widgets in two ways. A file field is valid only while its
 * text names an existing file, and a directory field only while its text names an existing
 * directory. The chooser dialog, driven by keystrokes posted to the display, writes its choice
 * back into the text. The temporary folder rule gives each test a fresh root and removes it
 * afterwards. The dialog test needs the shell open so that the posted keys reach the dialog.
 */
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
		// The file field gets a real file and the directory field gets the folder, so the whole
		// group is valid.
		String existing = tmp.newFile("a.txt").getPath();
		String folder = tmp.getRoot().getPath();
		file.setText(existing);
		dir.setText(folder);
		assertTrue(group.isValid());
		// Swapped, so a folder sits in the file field and a file in the directory field; each
		// widget must now be invalid on its own.
		file.setText(folder);
		dir.setText(existing);
		assertFalse(file.isValid());
		assertFalse(dir.isValid());
		// A path that does not exist is invalid even though it looks like a file name.
		file.setText(existing + ".missing");
		assertFalse(file.isValid());
	}

	/**
	 * Types a name relative to the folder the dialog opened in into its location bar. A dialog
	 * that finds no such name is cancelled.
	 */
	private void choose(LabeledFileChooserFieldWidget fw, String name) {
		final Display display = shell.getDisplay();
		// A one-element array so the timer code can read a flag that the method clears once the
		// dialog has returned.
		final boolean[] open = {true};
		// The selection below blocks inside the modal dialog, so the keystrokes are scheduled
		// first and run from the dialog's event loop 2 seconds later. Ctrl+L opens the location
		// bar before the name is typed.
		display.timerExec(2000, () -> {
			post(display, SWT.KeyDown, SWT.CTRL, (char) 0);
			post(display, SWT.KeyDown, 'l', 'l');
			post(display, SWT.KeyUp, 'l', 'l');
			post(display, SWT.KeyUp, SWT.CTRL, (char) 0);
			// Each character of the name is sent as a down and up pair, and the trailing carriage
			// return is sent with the SWT.CR key code to confirm the choice.
			for (char c : (name + "\r").toCharArray()) {
				post(display, SWT.KeyDown, c == '\r' ? SWT.CR : c, c);
				post(display, SWT.KeyUp, c == '\r' ? SWT.CR : c, c);
			}
			// If the dialog is still open 2 seconds after Enter, Escape is posted and then
			// repeated every 500 ms until the flag drops, so a name the dialog cannot find cannot
			// hang the test.
			display.timerExec(2000, new Runnable() {
				public void run() {
					if (open[0]) {
						post(display, SWT.KeyDown, SWT.ESC, (char) SWT.ESC);
						post(display, SWT.KeyUp, SWT.ESC, (char) SWT.ESC);
						display.timerExec(500, this);
					}
				}
			});
		});
		fw.chooserButton.notifyListeners(SWT.Selection, new Event());
		// Clearing the flag here stops the Escape retries once the dialog has closed.
		open[0] = false;
	}

	/**
	 * Builds one key event and posts it to the display's event queue, so it goes to whichever
	 * window has focus.
	 */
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
		File chosenDir = tmp.newFolder("D");
		File chosenFile = tmp.newFile("D/one.txt");
		// The file field starts inside D, so the dialog opens there and the relative name one.txt
		// resolves. The directory field starts at the root, so D resolves.
		file.setText(tmp.newFile("D/two.txt").getPath());
		dir.setText(tmp.getRoot().getPath());
		shell.open();
		choose(file, "one.txt");
		assertEquals(chosenFile.getPath(), file.getText());
		choose(dir, "D");
		assertEquals(chosenDir.getPath(), dir.getText());
		assertTrue(group.isValid());
	}
}
