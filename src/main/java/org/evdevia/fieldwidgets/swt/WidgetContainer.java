/*
 * Exposes the hosting Composite and a font switch driven by validity.
 */
package org.evdevia.fieldwidgets.swt;

import org.eclipse.swt.widgets.Composite;

public interface WidgetContainer {
	Composite getContainer();
	void changeFont(boolean invalid);
}
