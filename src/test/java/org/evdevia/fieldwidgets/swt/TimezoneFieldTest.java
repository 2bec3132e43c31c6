/*
 * Tests the time zone widget. A zone ID is split at its first slash into a region combo and a
 * subregion combo, and the pair is written back as a TimeZone or as its ID string, by the field's
 * type. An unknown ID shows as no value.
 */
package org.evdevia.fieldwidgets.swt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.validation.annotations.TimeZoneValidation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.junit.Test;

public class TimezoneFieldTest extends FormTestBase {

	static class Pojo {
		TimeZone zone;
		@TimeZoneValidation String zoneId;
	}

	private static void pick(Combo combo, String item) {
		combo.setText(item);
		// Combo.setText sends no Selection event, so one is sent by hand, as a user's pick would.
		combo.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void regionAndSubregionGiveATimeZoneOrItsIdByFieldType() {
		LabeledTimezoneFieldWidget zone = (LabeledTimezoneFieldWidget) widget(Pojo.class, "zone", EditMode.Edit);
		LabeledTimezoneFieldWidget zoneId = (LabeledTimezoneFieldWidget) widget(Pojo.class, "zoneId", EditMode.Edit);
		Pojo p = new Pojo();
		p.zone = TimeZone.getTimeZone("Europe/Berlin");
		p.zoneId = "America/Argentina/Buenos_Aires";
		group.setPojo(p);
		assertEquals("Europe", zone.regionCombo.getText());
		assertEquals("Berlin", zone.subregionCombo.getText());
		assertEquals("America", zoneId.regionCombo.getText());
		// Only the first slash splits, so the rest, Argentina/Buenos_Aires, stays whole in the
		// subregion.
		assertEquals("Argentina/Buenos_Aires", zoneId.subregionCombo.getText());

		pick(zone.regionCombo, "Asia");
		pick(zone.subregionCombo, "Tokyo");
		// An ID without a slash, such as UTC, is picked under the region Other and written as the
		// subregion alone.
		pick(zoneId.regionCombo, "Other");
		pick(zoneId.subregionCombo, "UTC");
		group.updatePojo();
		assertEquals(TimeZone.getTimeZone("Asia/Tokyo"), p.zone);
		assertEquals("UTC", p.zoneId);
	}

	@Test
	public void anUnknownIdIsNoValue() {
		LabeledTimezoneFieldWidget zoneId = (LabeledTimezoneFieldWidget) widget(Pojo.class, "zoneId", EditMode.Edit);
		zoneId.setDisplayedValue("Nowhere/Atlantis");
		// Nowhere/Atlantis is not a known ID, so the widget shows no value and ticks N/A instead.
		assertNull(zoneId.getDisplayedValue());
		assertTrue(zoneId.naCheckbox.getSelection());
	}

	@Test
	public void aPickReachesEachListenerOnce() {
		LabeledTimezoneFieldWidget zone = (LabeledTimezoneFieldWidget) widget(Pojo.class, "zone", EditMode.Edit);
		final int[] picks = {0};
		// The test expects a pick in a field's combo to reach this group-level listener, and to
		// reach it only once.
		group.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				picks[0]++;
			}
		});
		pick(zone.regionCombo, "Asia");
		assertEquals(1, picks[0]);
	}
}
