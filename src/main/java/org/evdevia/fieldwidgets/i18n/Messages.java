/*
 * Supplies a fixed list resource bundle whose single key-value entry getContents returns unchanged
 * for lookups.
 */
package org.evdevia.fieldwidgets.i18n;

import java.util.ListResourceBundle;

public class Messages extends ListResourceBundle {
	
	private Object[][] contents = {
    	{"", "Fallback resources for org.evdevia.fieldwidgets.i18n"}
    };

	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
