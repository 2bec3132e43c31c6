/*
 * Fills a Contact with sample values, builds one Edit-mode widget per declared Contact field
 * inside a labeled group on an SWT shell, then binds the group to the Contact. A Close listener
 * copies the widget values back into the Contact while the widgets still exist. After the event
 * loop ends and the display is disposed, every field is printed by reflection, with byte arrays as
 * hex.
 */
package org.evdevia.fieldwidgets.example;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.GregorianCalendar;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.fieldwidgets.swt.FieldWidgetFactory;
import org.evdevia.fieldwidgets.swt.LabeledFieldWidgetGroup;
import org.evdevia.util.lang.Util;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows a filled Contact in a form; when the window closes, writes the edits back and prints the
 * Contact.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		Contact contact = new Contact();
		contact.name = "Ada Lovelace";
		contact.notes = "Met at the\nanalytical engine demo";
		contact.password = "secret";
		contact.created = new Date();
		contact.kind = "business";
		contact.timezone = "Europe/London";
		contact.photo = "/etc/hostname";
		contact.active = true;
		// GregorianCalendar months count from zero, so 11 is December.
		contact.birthday = new GregorianCalendar(1815, 11, 10).getTime();
		contact.nextCall = new Date();
		contact.phone = 4420791234L;
		contact.callLength = 15;
		contact.priority = 2;
		contact.rating = 4.5;
		contact.key = new byte[] {0x0a, 0x1b, 0x2c};

		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("fieldwidgets4swt example");
		shell.setLayout(new GridLayout());
		final LabeledFieldWidgetGroup group = new LabeledFieldWidgetGroup(shell, "Contact");
		FieldWidgetFactory factory = new FieldWidgetFactory();
		for (Field field : Contact.class.getDeclaredFields()) {
			// Each widget gets the group's container as its SWT parent and is then registered with
			// the group, so setPojo and updatePojo reach it.
			group.add(factory.createFieldWidget(Contact.class, field.getName(), EditMode.Edit, group.getContainer()));
		}
		// Runs after the loop, so every widget is in the group when the Contact's values are
		// shown.
		group.setPojo(contact);
		// SWT sends Close before the shell is disposed, so the widgets can still be read here.
		shell.addListener(SWT.Close, e -> group.updatePojo());
		shell.pack();
		shell.open();
		// Standard SWT loop: dispatch pending events and sleep when there are none, until the
		// shell is disposed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();

		for (Field field : Contact.class.getDeclaredFields()) {
			// The fields are package-private and Example is in the same package, so Field.get
			// needs no setAccessible.
			Object value = field.get(contact);
			System.out.println(field.getName() + " = " + (value instanceof byte[] ? Util.asHex((byte[]) value, " ") : value));
		}
	}
}
