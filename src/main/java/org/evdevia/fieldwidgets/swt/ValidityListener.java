package org.evdevia.fieldwidgets.swt;

/**
 * Callback that is handed the new overall validity.
 */
public interface ValidityListener {
	/**
	 * Notify this object that the overall validity has changed.
	 * 
	 * @param isValid the new overall validity
	 */
	public void consumeValidity(boolean isValid);
}
