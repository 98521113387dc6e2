/*
 * Ordering used by SortVector, which passes its compareType as direction.
 */
package com.belsaro.android.lib.modelinterface;

public interface SortableInterface {

	public int compare(Object o, int direction);
	
}
