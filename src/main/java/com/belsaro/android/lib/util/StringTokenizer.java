/*
 * Splits a string on a literal delimiter into pieces numbered from 1 and keeps two Hashtables, one
 * from index to piece and one from piece to index. nextString walks the pieces in order, while
 * getString and getIndex look them up directly.
 */
package com.belsaro.android.lib.util;

import java.util.Enumeration;
import java.util.Hashtable;

public class StringTokenizer {

	private final Hashtable hsString = new Hashtable();
	private final Hashtable hsIndex =  new Hashtable();

	private Enumeration enStrings = null;

	private int lastRetIndex = 0;

	/**
	 * A null string is treated as empty, and sDelimiter must be non-null. "a,b" gives a and b,
	 * "a,b," adds an empty third piece and "" gives one empty piece.
	 */
	public StringTokenizer(String s, String sDelimiter) {

		int startIndex, endIndex, pos, delLen;

		String str = null;
		startIndex = 0;

		delLen = sDelimiter.length();

		int ocCount = 0;

		if (s == null) {
			s = "";
		}

		while (true) {

			pos = s.indexOf(sDelimiter, startIndex);

			if (pos < 0) {
				break;
			}

			endIndex = pos;

			str = s.substring(startIndex, endIndex);

			startIndex = pos + delLen;

			ocCount++;
			hsString.put(new Integer(ocCount), str);
			// A repeated piece keeps the index of its last occurrence.
			hsIndex.put(str, new Integer(ocCount));

		}

		str = s.substring(startIndex, s.length());

		if (!str.equals("")) {
			ocCount++;
			hsString.put(new Integer(ocCount), str);
			hsIndex.put(str, new Integer(ocCount));

		} else if (startIndex >= s.length()) {
			ocCount++;
			hsString.put(new Integer(ocCount), "");
			hsIndex.put("", new Integer(ocCount));
		}

		enStrings = hsString.keys();

	}

	public boolean hasMoreElements() {
		return enStrings.hasMoreElements();
	}

	public String nextString() {
		// The key enumeration only counts calls; the piece comes from lastRetIndex, so pieces
		// return as 1, 2, 3 whatever order the Hashtable keeps.
		enStrings.nextElement();
		lastRetIndex++;
		return (String)hsString.get(new Integer(lastRetIndex));
	}

	public String getString(int index) {
		return (String)hsString.get(new Integer(index));
	}

	public int getIndex(String s) {
		return ((Integer)hsIndex.get(s)).intValue();
	}

	public int size() {
		return hsString.size();
	}

	/**
	 * Writes entries as "(1) a,(2) b," in Hashtable key order, which need not be index order.
	 */
	public String toString() {

		String sRet = "";
		String idx = "";
		String val = "";

		Enumeration en = hsString.keys();

		while (en.hasMoreElements()) {

			Integer k = (Integer)en.nextElement();

			idx = k.toString();
			val = (String)hsString.get(k);

			sRet = sRet + "(" + idx + ") " + val + ",";

		}

		return sRet;
	}

}
