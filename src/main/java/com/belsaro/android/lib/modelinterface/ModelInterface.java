/*
 * Contract for model objects that render themselves as text and as XML.
 */
package com.belsaro.android.lib.modelinterface;

public interface ModelInterface {

	@Override
	public String toString();
	
	public String toXML();
	
}
