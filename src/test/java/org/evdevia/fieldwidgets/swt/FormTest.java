/*
 * Checks the group as a whole form. It covers loading a pojo into the widgets, validation that
 * sets the invalid label and the form's container font to bold, reverting, writing back, defaults,
 * create and view modes, and the map view over field values. It also covers enabling and hiding,
 * closing open popups, a write that fails, and whether the graphics resources used for measuring
 * are freed. The BeforeClass method creates the display with resource tracking before the base
 * makes any shell, so Display.getDefault returns that tracking display and the last test can count
 * live GC and Region objects.
 */
package org.evdevia.fieldwidgets.swt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Date;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.fieldwidgets.annotations.DefaultStringValue;
import org.evdevia.validation.POJOValidator;
import org.evdevia.validation.annotations.NotUpdatable;
import org.evdevia.validation.annotations.RegExValidation;
import org.evdevia.validation.factories.AnnotationValidatorFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.junit.BeforeClass;
import org.junit.Test;

public class FormTest extends FormTestBase {

	/**
	 * Fields used across the tests. name must match the pattern and defaults to Nobody. login is
	 * NotUpdatable, and id is set when the test needs a stored pojo.
	 */
	static class Person {
		Long id;
		@RegExValidation("[A-Z][a-z]*") @DefaultStringValue("Nobody") String name;
		Long age;
		@NotUpdatable String login;
		Boolean active;
		Date born;
	}

	/**
	 * A record's field is final, so reflective writes to it are refused; this is how updatePojo is
	 * made to fail.
	 */
	record Fixed(String name) {
	}

	/**
	 * The display counts the graphics resources that are not yet freed.
	 */
	@BeforeClass
	public static void trackResources() {
		DeviceData data = new DeviceData();
		data.tracking = true;
		new Display(data);
	}

	/**
	 * Counts the GC and Region objects the display still tracks. This only works because tracking
	 * was switched on when the display was created.
	 */
	private static int measuringResources() {
		int n = 0;
		for (Object o : Display.getDefault().getDeviceData().objects) {
			if (o instanceof GC || o instanceof Region)
				n++;
		}
		return n;
	}

	private static boolean bold(Font font) {
		// Checks the BOLD bit of the font's first FontData style.
		return (font.getFontData()[0].getStyle() & SWT.BOLD) != 0;
	}

	@Test
	public void loadsValidatesRevertsAndWritesBackThePojo() {
		LabeledStringFieldWidget name = (LabeledStringFieldWidget) widget(Person.class, "name", EditMode.Edit);
		LabeledIntFieldWidget age = (LabeledIntFieldWidget) widget(Person.class, "age", EditMode.Edit);
		Person p = new Person();
		p.name = "Ann";
		p.age = 30L;
		group.setPojo(p);
		assertEquals("Ann", name.getTextComposite().getText());
		assertEquals("30", age.getTextComposite().getText());

		// A lowercase first letter fails the name pattern, which sets both the field's label and
		// the form's font to bold.
		name.getTextComposite().setText("bob");
		assertFalse(group.isValid());
		assertTrue(bold(name.getLabelComposite().getFont()));
		assertTrue(bold(group.getContainer().getFont()));

		// Reverting reloads the pojo's values, which makes the group valid again and clears both
		// bold fonts.
		group.revertDisplayed();
		assertEquals("Ann", name.getTextComposite().getText());
		assertTrue(group.isValid());
		assertFalse(bold(name.getLabelComposite().getFont()));
		assertFalse(bold(group.getContainer().getFont()));

		name.getTextComposite().setText("Bob");
		age.getTextComposite().setText("31");
		group.updatePojo();
		assertEquals("Bob", p.name);
		assertEquals(Long.valueOf(31), p.age);

		// defaultDisplayed shows the DefaultStringValue, while the pojo keeps what was written.
		group.defaultDisplayed();
		assertEquals("Nobody", name.getTextComposite().getText());
	}

	@Test
	public void createModeShowsDefaultsAndViewModeThePojo() {
		Person p = new Person();
		p.name = "Ann";
		// In Create mode the widget shows the default and ignores the pojo's value. The View
		// widget below is not added to the group and shows the pojo's value.
		FieldWidget created = widget(Person.class, "name", EditMode.Create);
		created.setPojo(p);
		assertEquals("Nobody", created.getDisplayedValue());
		FieldWidget viewed = new FieldWidgetFactory().createFieldWidget(Person.class, "name", EditMode.View,
				group.getContainer());
		viewed.setPojo(p);
		assertEquals("Ann", viewed.getDisplayedValue());
	}

	@Test
	public void mapViewShowsFieldsAndKeepsOtherKeys() {
		widget(Person.class, "name", EditMode.Edit);
		// put on a field name sets that widget's text. A key with no widget, such as tenant, is
		// stored as well, so size counts both keys: 2.
		group.put("name", "Zed");
		assertEquals("Zed", ((LabeledStringFieldWidget) group.getFieldWidgetByFieldName("name")).getText());
		assertEquals("Zed", group.get("name"));
		group.put("tenant", 5);
		assertEquals(5, group.get("tenant"));
		assertTrue(group.containsKey("tenant"));
		assertEquals(2, group.size());
	}

	@Test
	public void enablingAndShowingReachEveryWidgetButANotUpdatableFieldOfAStoredPojo() {
		LabeledStringFieldWidget name = (LabeledStringFieldWidget) widget(Person.class, "name", EditMode.Edit);
		LabeledStringFieldWidget login = (LabeledStringFieldWidget) widget(Person.class, "login", EditMode.Edit);
		Person p = new Person();
		p.id = 1L;
		p.name = "Ann";
		group.setPojo(p);
		group.setEnabled(false);
		assertFalse(name.getTextComposite().getEnabled());
		// Re-enabling the group reaches the name field, but the NotUpdatable login field and its
		// label stay disabled for this loaded pojo.
		group.setEnabled(true);
		assertTrue(name.getTextComposite().getEnabled());
		assertFalse(login.getTextComposite().getEnabled());
		assertFalse(login.getLabelComposite().getEnabled());

		// Hiding the group hides both the field controls and their labels.
		group.setVisible(false);
		assertFalse(name.getTextComposite().getVisible());
		assertFalse(login.getLabelComposite().getVisible());
	}

	@Test
	public void anySelectionInTheFormClosesOpenPopups() {
		LabeledDateTimeFieldWidget born = (LabeledDateTimeFieldWidget) widget(Person.class, "born", EditMode.Edit);
		LabeledCheckboxFieldWidget active = (LabeledCheckboxFieldWidget) widget(Person.class, "active", EditMode.Edit);
		Button popupButton = null;
		// The popup button is found by its three-dot text among the siblings of the today button.
		for (org.eclipse.swt.widgets.Control c : born.getTodayBtn().getParent().getChildren()) {
			if (c instanceof Button && "...".equals(((Button) c).getText()))
				popupButton = (Button) c;
		}
		// Opening the popup adds one child shell; a selection on another widget of the form must
		// close it again.
		popupButton.notifyListeners(SWT.Selection, new Event());
		assertEquals(1, shell.getShells().length);
		active.checkBox.notifyListeners(SWT.Selection, new Event());
		assertEquals(0, shell.getShells().length);
	}

	@Test
	public void aFieldThatCannotBeWrittenFailsTheUpdate() {
		widget(Fixed.class, "name", EditMode.Edit);
		group.setPojo(new Fixed("Ann"));
		// fail runs only if no exception is thrown. The thrown RuntimeException must carry the
		// reflective access failure as its cause.
		try {
			group.updatePojo();
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof IllegalAccessException);
		}
	}

	@Test
	public void widgetsFreeWhatTheyMeasureWith() throws Exception {
		int before = measuringResources();
		// Builds a widget for every AllKinds field, plus IP address, date and calendar widgets,
		// and asks for bounds. The count of tracked GC and Region objects must be the same as
		// before.
		for (Field f : FieldWidgetFactoryTest.AllKinds.class.getDeclaredFields())
			widget(FieldWidgetFactoryTest.AllKinds.class, f.getName(), EditMode.Edit);
		POJOValidator validators = new AnnotationValidatorFactory().getPOJOValidator(Person.class);
		group.add(new LabeledIPAddressFieldWidget(Person.class, validators.getFieldValidator("name"), EditMode.Edit,
				group.getContainer()));
		new LabeledDateFieldWidget(Person.class, validators.getFieldValidator("born"), EditMode.Edit,
				group.getContainer()).getBounds();
		new LabeledCalendarFieldWidget(Person.class, validators.getFieldValidator("born"), EditMode.Edit,
				group.getContainer()).getBounds();
		group.getBounds();
		assertEquals(before, measuringResources());
	}
}
