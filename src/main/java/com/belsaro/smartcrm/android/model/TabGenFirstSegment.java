/*
 * Stores one record segment: a record key, a record type, a table name, an updated marker and ten
 * string values kept in a Vector. The default constructor pre-sizes the Vector, so every value
 * accessor, by name or by zero-based index, works on positions 0 to 9. Value one is read as the
 * image name for both list and detail views, and value two as a hexadecimal text color.
 */
package com.belsaro.smartcrm.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;

import java.io.Serializable;
import java.util.Vector;

public class TabGenFirstSegment implements ModelInterface, Serializable {

	private static final long serialVersionUID = -2289043902756561591L;
	
	/**
	 * Expected values for rectype; neither setRectype nor the constructor checks against them.
	 */
	public static final String RECTYPE_LIST   = "LIST";
    public static final String RECTYPE_DETAIL = "DETAIL";

    public static final int MAX_FIELD_COUNT = 10;
    
	private String reckey;
	private String rectype;
	private String tabname;
	private int isupdated;
	/**
	 * Holds exactly MAX_FIELD_COUNT entries once a constructor has run; get and set throw
	 * ArrayIndexOutOfBoundsException for indices outside 0 to 9.
	 */
	private Vector<String> vVals = new Vector<String>();

	
	public TabGenFirstSegment() {
	
		// Filling in ten empty strings is required because Vector.set only replaces existing
		// elements and would throw on an empty Vector.
		for (int i=0; i<MAX_FIELD_COUNT; i++) {
			vVals.add("");
		}
		
	}
	
	public TabGenFirstSegment(String reckey, String rectype, String tabname, int isupdated, String val01, String val02, String val03, String val04, String val05, String val06, String val07, String val08, String val09, String val10) {
		
		// Runs the default constructor first, so the ten positions exist before the set calls
		// below.
		this();
		
		this.reckey = reckey;
		this.rectype = rectype;
		this.tabname = tabname;
		this.isupdated = isupdated;
		
		vVals.set(0, val01);
		vVals.set(1, val02);
		vVals.set(2, val03);
		vVals.set(3, val04);
		vVals.set(4, val05);
		vVals.set(5, val06);
		vVals.set(6, val07);
		vVals.set(7, val08);
		vVals.set(8, val09);
		vVals.set(9, val10);
	
	}
	
	public String getReckey() {
		return reckey;
	}

	public String getRectype() {
		return rectype;
	}

	public String getTabname() {
		return tabname;
	}

	public int getIsUpdated() {
		return isupdated;
	}

	public String getVal01() {
		return vVals.get(0);
	}

	public String getVal02() {
		return vVals.get(1);
	}

	public String getVal03() {
		return vVals.get(2);
	}

	public String getVal04() {
		return vVals.get(3);
	}

	public String getVal05() {
		return vVals.get(4);
	}

	public String getVal06() {
		return vVals.get(5);
	}

	public String getVal07() {
		return vVals.get(6);
	}

	public String getVal08() {
		return vVals.get(7);
	}

	public String getVal09() {
		return vVals.get(8);
	}

	public String getVal10() {
		return vVals.get(9);
	}
	
	/**
	 * Zero-based, unlike the numbered getters: getVal(1) equals getVal02 and getVal(9) equals
	 * getVal10.
	 */
	public String getVal(int idx) {
		return vVals.get(idx);
	}
	
	public void setReckey(String reckey) {
		this.reckey = reckey;
	}

	public void setRectype(String rectype) {
		this.rectype = rectype;
	}

	public void setTabname(String tabname) {
		this.tabname = tabname;
	}

	public void setIsUpdated(int isupdated) {
		this.isupdated = isupdated;
	}

	public void setVal01(String val01) {
		vVals.set(0, val01);
	}

	public void setVal02(String val02) {
		vVals.set(1, val02);
	}

	public void setVal03(String val03) {
		vVals.set(2, val03);
	}

	public void setVal04(String val04) {
		vVals.set(3, val04);
	}

	public void setVal05(String val05) {
		vVals.set(4, val05);
	}

	public void setVal06(String val06) {
		vVals.set(5, val06);
	}

	public void setVal07(String val07) {
		vVals.set(6, val07);
	}

	public void setVal08(String val08) {
		vVals.set(7, val08);
	}

	public void setVal09(String val09) {
		vVals.set(8, val09);
	}

	public void setVal10(String val10) {
		vVals.set(9, val10);
	}
	
	public void setVal(int idx, String val) {
		vVals.set(idx, val);
	}
	
	public String getImageNameForList() {
		return getVal01();
	}
	
	public String getImageNameForDetail() {
		return getVal01();
	}
	
	/**
	 * Parses value two as hexadecimal, e.g. "FF0000" gives 16711680. Any failure, including null,
	 * non-hex text, or "FFFFFFFF", which exceeds the int range, leaves the result at -1; an input
	 * of "-1" also yields -1.
	 */
	public int getTextColorForList() {
		
		int iColor = -1;
		
		try {
			iColor = Integer.parseInt(getVal02(), 16); 
		} catch(Exception e) {}
		
		return iColor;
	}

	
	public String toXML() {
		return "";
	}

	@Override
	public String toString() {
		return "TabGenFirstSegment [reckey=" + reckey + ", rectype=" + rectype + ", tabname=" + tabname + ", isupdated=" + isupdated + ", vVals=" + vVals + "]";
	}
	

	
}
