/*
 * In-place quicksort of a Vector of SortableInterface elements, forwarding compareType as the
 * compare direction and using the last element of each range as the pivot.
 */
package com.belsaro.android.lib.util;

import com.belsaro.android.lib.modelinterface.SortableInterface;

import java.util.Vector;

public class SortVector {

	private SortVector() {}

	public static void sort(Vector array, int compareType) {
		// An empty Vector gives an end of -1, so nothing is sorted.
		sort(array,0,array.size()-1,compareType);
	}

	public static void sort(Vector array, int start, int end, int compareType) {
		if (end > start) {
			int p = partition(array, start, end, compareType);
			sort(array, start, p-1, compareType);
			sort(array, p+1, end, compareType);
		}
	}

	protected static int compare(SortableInterface a, SortableInterface b, int compareType) {
		return a.compare(b,compareType);
	}

	/**
	 * Moves the elements the pivot compares greater than to the left and returns the pivot's final
	 * index. For [3,1,2] the pivot 2 stops left at 3 and right at 1, and they swap to give
	 * [1,3,2]. The scans then cross, and the pivot swaps into index 1, giving [1,2,3].
	 */
	protected static int partition(Vector array, int start, int end, int compareType) {
		int left, right;
		SortableInterface partitionElement;

		partitionElement = (SortableInterface)array.elementAt(end);
		left = start - 1;
		right = end;
		while (true) {
			while (compare(partitionElement, (SortableInterface)array.elementAt(++left), compareType) > 0 && left != end);
			while (compare(partitionElement, (SortableInterface)array.elementAt(--right), compareType) < 0 && right != start);
			if (left >= right) {
				break;
			}
			swap(array, left, right);
		}
		swap(array, left, end);
		return left;
	}

	protected static void swap(Vector array, int i, int j) {
		Object temp = array.elementAt(i);
		array.setElementAt(array.elementAt(j), i);
		array.setElementAt(temp, j);
	}

}
