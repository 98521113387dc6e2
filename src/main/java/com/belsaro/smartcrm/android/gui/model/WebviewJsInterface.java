/*
 * Subclasses supply one method that returns the namespace string for a JavaScript interface.
 */
package com.belsaro.smartcrm.android.gui.model;

abstract public class WebviewJsInterface {
	public abstract String getJsInterfaceNameSpace();
}
