/*
 * Builds a two-step time-zone picker. createGUI files every ID from TimeZone.getAvailableIDs into
 * a sorted region-to-subregion map and fills a region Combo; picking a region makes
 * RegionComboListener rebuild the subregion Combo from that map. getDisplayedValue looks the
 * chosen pair up in the map, and setDisplayedValue runs the same path in reverse. ignoreListeners
 * is raised while the code fills the combos itself, so widgetSelected does not relay those changes
 * to the listeners collected by addSelectionListener.
 */
package org.evdevia.fieldwidgets.swt;

import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;

import org.evdevia.fieldwidgets.EditMode;
import org.evdevia.fieldwidgets.annotations.DefaultStringValue;
import org.evdevia.fieldwidgets.annotations.DefaultValue;
import org.evdevia.util.lang.Pair;
import org.evdevia.validation.FieldValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class LabeledTimezoneFieldWidget extends LabeledFieldWidget implements FieldWidget, SelectionListener {
	
	protected Combo regionCombo;
	
	/**
	 * Maps region name to subregion name to zone; the TreeMaps keep both Combo lists in sorted
	 * order.
	 */
	protected TreeMap<String,TreeMap<String,TimeZone>> tzRegions;
	
	protected Combo subregionCombo;
	
	protected RegionComboListener regionComboListener;

	/**
	 * Holds each ID that resolved in createGUI; setDisplayedValue accepts a String only if it is
	 * in this set.
	 */
	protected HashSet<String> knownTimezoneIDs;
	
	private List<SelectionListener> selectionListeners;
	
	private boolean ignoreListeners;
	
	public LabeledTimezoneFieldWidget(Class pojoClazz,
			FieldValidator fieldValidator, EditMode editMode,
			Composite parent, int span) {
		super(pojoClazz, fieldValidator, editMode, parent);
		createGUI(span);
		// The list is created only after createGUI, whose whole run has ignoreListeners set.
		selectionListeners = new Vector<SelectionListener>();
	}
	
	public void createGUI(int span) {
		ignoreListeners=true;
		Composite tzComp = new Composite(parent, SWT.LEFT | SWT.BOTTOM);
		tzComp.setToolTipText(labelComposite.getToolTipText());
		// Three columns when a box from createNaBox sits in front of the two combos, two columns
		// otherwise.
		GridLayout gl = new GridLayout(isNullAllowed() ? 3 : 2,false);
		gl.marginTop=0;
		gl.marginBottom=0;
		gl.marginLeft=0;
		gl.marginRight=0;
		gl.horizontalSpacing=0;
		gl.verticalSpacing=0;
		gl.marginWidth=0;
		gl.marginHeight=0;
		tzComp.setLayout(gl);
		tzComp.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false,span*2-1,1));
		
		if (isNullAllowed()) {
			createNaBox(tzComp);
		}
		regionCombo = new Combo(tzComp,SWT.BORDER | SWT.READ_ONLY) ;
		regionCombo.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		tzRegions = new TreeMap<String,TreeMap<String,TimeZone>>() ;
		regionCombo.add(pleaseSelectText);
		knownTimezoneIDs = new HashSet<String>();
		// timezoneDisplayNames splits each ID; an ID whose lookup throws is logged and left out of
		// both the map and knownTimezoneIDs.
		for (String tzId : TimeZone.getAvailableIDs()) {
			TimeZone tz = null;
			try {
				tz = TimeZone.getTimeZone(tzId);
			} catch (RuntimeException e) {
				logger.error("Ignoring incomplete timezone Id=[" + tzId + "].", e);
				continue;
			}
			knownTimezoneIDs.add(tzId);
			Pair<String, String> tzRegionNames = timezoneDisplayNames(tz);
			String tzRegion = tzRegionNames.getFirst();
			String tzSubregion = tzRegionNames.getSecond();
			if (!tzRegions.containsKey(tzRegion)) {
				tzRegions.put(tzRegion, new TreeMap<String,TimeZone>());
			}
			tzRegions.get(tzRegion).put(tzSubregion, tz);
		}
		for(String tzRegion : tzRegions.keySet()) {
			regionCombo.add(tzRegion);
		}
		// The refill listener is registered before this widget's own listener. SWT calls listeners
		// in registration order, so the subregions are rebuilt before a selection is relayed.
		regionComboListener = new RegionComboListener(this);
		regionCombo.addSelectionListener(regionComboListener);
		regionCombo.setText(tzRegions.firstKey());

		subregionCombo = new Combo(tzComp,SWT.BORDER | SWT.READ_ONLY) ;
		subregionCombo.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		// The refill would enable the subregion Combo for the preselected first region, so it is
		// disabled again right after.
		refillSubregionCombo();
		subregionCombo.setEnabled(false);
		
		regionCombo.addSelectionListener(this);
		subregionCombo.addSelectionListener(this);
		ignoreListeners=false;
	}

	public class RegionComboListener implements SelectionListener {
		
		protected LabeledTimezoneFieldWidget parent;
		
		public RegionComboListener(LabeledTimezoneFieldWidget parent) {
			super();
			this.parent = parent;
		}
		
		public void widgetSelected(SelectionEvent e) {
			parent.refillSubregionCombo();
		}
		
		public void widgetDefaultSelected(SelectionEvent e) {
		}
	}
	
	/**
	 * Rebuilds the list from the region Combo's text. A real region gives the placeholder plus its
	 * sorted subregions, with the placeholder selected and the Combo enabled only if the region
	 * Combo is. The placeholder region has no map entry and leaves the Combo disabled, with the
	 * placeholder as its only item.
	 */
	protected void refillSubregionCombo() {
		ignoreListeners=true;
		subregionCombo.setEnabled(false);
		subregionCombo.removeAll();
		TreeMap<String,TimeZone> subregions = tzRegions.get(regionCombo.getText());
		if (subregions != null) {
			subregionCombo.add(pleaseSelectText);
			for (String subregion : subregions.keySet()) {
				subregionCombo.add(subregion);
			}
			subregionCombo.setText(pleaseSelectText);
			subregionCombo.setEnabled(regionCombo.isEnabled());
		} else {
			// no region selected, offer only the placeholder entry
			subregionCombo.add(pleaseSelectText);
		}
		ignoreListeners=false;
	}
	
	@Override
	public Object getDisplayedValue() {
		// Both combos must show a real entry, neither empty nor the placeholder; otherwise the
		// result is null.
		if (regionCombo != null && regionCombo.getText() != null && regionCombo.getText().length() != 0 && !regionCombo.getText().equals(pleaseSelectText) &&
			subregionCombo != null && subregionCombo.getText() != null && subregionCombo.getText().length() != 0 && !subregionCombo.getText().equals(pleaseSelectText)) {
			TimeZone tz = tzRegions.get(regionCombo.getText()).get(subregionCombo.getText());
			// A TimeZone-typed field gets the zone object and any other field gets the ID; for
			// example, "Europe" with "Berlin" gives "Europe/Berlin".
			if (TimeZone.class.isAssignableFrom(fieldValidator.getType())) {
				return tz;
			}
			return tz.getID();
		}
		return null;
	}

	@Override
	public void addMouseListener(MouseListener mouseListener) {
		super.addMouseListener(mouseListener);
		if (regionCombo != null) {
			regionCombo.addMouseListener(mouseListener);
		}
		if (subregionCombo != null) {
			subregionCombo.addMouseListener(mouseListener);
		}
	}
	
	@Override
	public void addSelectionListener(SelectionListener selectionListener) {
		super.addSelectionListener(selectionListener);
		selectionListeners.add(selectionListener);
		// We add ourself as the selection listener so we can ignore mass events during setting,
		// once: a second registration would relay each event twice.
		if (regionCombo != null) {
			// Removing and re-adding also keeps this widget after RegionComboListener on the
			// region Combo.
			regionCombo.removeSelectionListener(this);
			regionCombo.addSelectionListener(this);
		}
		if (subregionCombo != null) {
			subregionCombo.removeSelectionListener(this);
			subregionCombo.addSelectionListener(this);
		}
	}
	
	@Override
	protected void parseDefaultValue() {
		// DefaultStringValue wins over DefaultValue, and a missing or empty ID gives null.
		// TimeZone.getTimeZone returns GMT for an ID it does not recognise, so such a default
		// shows GMT.
		String defaultTzID=null;
		DefaultStringValue dsv_ann = getFieldValidator().getAnnotation(DefaultStringValue.class);
		if (dsv_ann != null) {
			defaultTzID = dsv_ann.value();
		}
		DefaultValue dv_ann = getFieldValidator().getAnnotation(DefaultValue.class);
		if (defaultTzID == null && dv_ann != null) {
			defaultTzID = dv_ann.value();
		}
		if (defaultTzID != null && defaultTzID.length() > 0) {
			TimeZone tz = TimeZone.getTimeZone(defaultTzID);
			if (tz != null) {
				defaultValue = tz;
				return;
			}
		}
		defaultValue = null;
	}

	@Override
	public void setDisplayedValue(Object value) {
		ignoreListeners = true;
		TimeZone tz=null;
		// Accepts a TimeZone or a String ID. An ID missing from knownTimezoneIDs counts as null,
		// which checks the box and resets the region to the placeholder.
		if (value != null) {
			if (TimeZone.class.isAssignableFrom(value.getClass())) {
				tz = (TimeZone) value;
			} else {
				String tzId = (String) value;
				if (knownTimezoneIDs.contains(tzId)) {
					tz = TimeZone.getTimeZone(tzId);
				}
			}
		}
		if (naCheckbox != null) {
			setNaChecked(tz == null);
		}
		if (tz == null) {
			regionCombo.setText(pleaseSelectText);
			refillSubregionCombo();
		} else {
			Pair<String, String> tzRegionNames = timezoneDisplayNames(tz);
			// The region must be set before the refill, which reads the region Combo's text; the
			// subregion is set only after it, because the refill clears the list.
			regionCombo.setText(tzRegionNames.getFirst());
			refillSubregionCombo();
			subregionCombo.setText(tzRegionNames.getSecond());
		}
		verify();
		ignoreListeners = false;
	}
	
	/**
	 * Splits at the first '/' only when that slash is not the first character.
	 * "America/Argentina/Buenos_Aires" gives ("America", "Argentina/Buenos_Aires"), "UTC" gives
	 * (otherText, "UTC"), and null gives two empty strings.
	 */
	protected static Pair<String,String> timezoneDisplayNames(TimeZone tz) {
		Pair<String,String> ret = new Pair();
		ret.setFirst("");
		ret.setSecond("");
		if (tz == null) {
			return ret;
		}
		String tzId = tz.getID();
		int sep = tzId.indexOf('/');
		String tzRegion = otherText;
		String tzSubregion = tzId;
		if (sep > 0) {
			tzRegion = tzId.substring(0, sep);
			tzSubregion = tzId.substring(sep + 1);
		}
		ret.setFirst(tzRegion);
		ret.setSecond(tzSubregion);
		return ret;
	}
	
	@Override
	public void setNaChecked(boolean naChecked) {
		super.setNaChecked(naChecked);
		regionCombo.setEnabled(!naChecked);
		if (naChecked) {
			subregionCombo.setEnabled(false);
		} else {
			// The subregion Combo is enabled whenever the region Combo has any text, including the
			// placeholder.
			subregionCombo.setEnabled(regionCombo.getText() != null && regionCombo.getText().length()>0);
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		verify();
	}

	/**
	 * Relays user selections unless ignoreListeners is set; verify runs in both cases.
	 */
	public void widgetSelected(SelectionEvent e) {
		if (!ignoreListeners) {
			for(SelectionListener listener : selectionListeners) {
				listener.widgetSelected(e);
			}
		}
		verify();
	}
	
	@Override
	public Rectangle getBounds() {
		Region reg = new Region();
		reg.add(super.getBounds());
		if (regionCombo != null) {
			reg.add(regionCombo.getBounds());
		}
		if (subregionCombo != null) {
			reg.add(subregionCombo.getBounds());
		}
		Rectangle bounds = reg.getBounds();
		reg.dispose();
		return bounds;
	}
	
	@Override
	public Point computeSize(int wHint, int hHint) {
		Point pt = super.computeSize(wHint, hHint);
		if (regionCombo != null) {
			Point p1 = regionCombo.computeSize(wHint, hHint);
			pt.x = Math.max(pt.x, p1.x);
			pt.y = Math.max(pt.y, p1.y);
		}
		if (subregionCombo != null) {
			Point p1 = subregionCombo.computeSize(wHint, hHint);
			pt.x = Math.max(pt.x, p1.x);
			pt.y = Math.max(pt.y, p1.y);
		}
		return pt;
	}

	@Override
	public void setEnabled(boolean val) {
		if (!canBeEnabled()) val=false;
		// As in the string widget, enabling never overrides a checked box.
		if (!val || !naChecked) {
			if (regionCombo != null) {
				regionCombo.setEnabled(val);
			}
			if (subregionCombo != null) {
				subregionCombo.setEnabled(val);
			}
		}
		super.setEnabled(val);
	}

	@Override
	public void setVisible(boolean visible) {
		if (regionCombo != null) {
			regionCombo.setVisible(visible);
		}
		if (subregionCombo != null) {
			subregionCombo.setVisible(visible);
		}
		super.setVisible(visible);
	}
}
