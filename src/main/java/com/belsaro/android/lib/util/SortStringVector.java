/*
 * Sorts a Vector of Strings in place by natural String order with a bubble sort, ascending or
 * descending.
 */
package com.belsaro.android.lib.util;

import java.util.Vector;

public class SortStringVector {

	public static final int ASC = 1;
	public static final int DESC = 2;
	
	private static String temp1, temp2;
	
	private SortStringVector() {}

	/**
	 * Defaults to descending, the value of DESC.
	 */
	public static void sort(Vector list) {
		int direction = 2;
		sort(list,direction);
	}
	
	/**
	 * Any direction other than ASC or DESC leaves the list unchanged.
	 */
	public static void sort(Vector list, int direction) {
		switch (direction) {
		case ASC:
			sortASC(list);
			break;
		case DESC:
			sortDESC(list);
			break;
		}
	}

	/**
	 * Each pass i bubbles the largest remaining string to index size minus i; elements must be
	 * non-null Strings, or the cast or compareTo throws.
	 */
	private static void sortASC(Vector a) {
		int vsize = a.size();
		int n = vsize;
		for (int i=1; i<n; i++) {
			int s = vsize;
			for(int j=0; j<(s-i); j++) {
				temp1 = (String)a.elementAt(j);
				temp2 = (String)a.elementAt(j+1);
				if (temp1.compareTo(temp2) > 0){
					a.setElementAt(temp2,j);     
					a.setElementAt(temp1,j+1);            
				}
			}
		}
	}

	private static void sortDESC(Vector a) {
		int vsize = a.size();
		int n = vsize;
		for (int i=1; i<n; i++) {
			int s = vsize;
			for(int j=0; j<(s-i); j++) {
				temp1 = (String)a.elementAt(j);
				temp2 = (String)a.elementAt(j+1);
				if (temp1.compareTo(temp2) < 0){
					a.setElementAt(temp2,j);     
					a.setElementAt(temp1,j+1);            
				}
			}
		}
	}
}
