/*
 * Holds one table definition: a tab name and description, an index value, five custom settings,
 * and two parallel banks of twenty string slots, the description values and the specs values. The
 * three int custom values are read as on/off flags by testing for a value above zero, while the
 * two string custom values serve as print title and subtitle. Callers reach a slot either through
 * its own getter or by one-based number through getDescIdxField and getSpecsIdxField, which
 * dispatch to those getters. Sorting goes through compare, which orders only by the tab name
 * column.
 */
package com.belsaro.smartcrm.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.android.lib.modelinterface.SortableInterface;
import com.belsaro.android.lib.util.StringUtil;

import java.io.Serializable;

public class TabGenDef implements ModelInterface, SortableInterface, Serializable {

	
	/**
	 * Fixed serialization id; changing it makes previously serialized instances fail to
	 * deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = -7568490501544015349L;
	
	/**
	 * The tab name is the only value compare sorts on, so it must be non-null wherever definitions
	 * are sorted.
	 */
	private String tabName;
	private String tabDesc;
	private int idxVal;

	/**
	 * custom1 to custom3 feed the boolean helpers further down, where any value above zero counts
	 * as set; custom4 and custom5 come back as the print title and subtitle.
	 */
	private int custom1;
    private int custom2;
    private int custom3;
    private String custom4;
    private String custom5;
    
	/**
	 * Column number accepted by compare; it is the only column compare orders by, and any other
	 * number makes compare return 0.
	 */
	public static final int SORT_TABNAME       = 1;

	/**
	 * Description slots one to twenty, reached by number through getDescIdxField; slot two also
	 * decides the result of hasMoreOneFields.
	 */
	private String descVal01;
	private String descVal02;
	private String descVal03;
	private String descVal04;
	private String descVal05;
	private String descVal06;
	private String descVal07;
	private String descVal08;
	private String descVal09;
	private String descVal10;
	private String descVal11;
	private String descVal12;
	private String descVal13;
	private String descVal14;
	private String descVal15;
	private String descVal16;
	private String descVal17;
	private String descVal18;
	private String descVal19;
	private String descVal20;

	/**
	 * Specs slots one to twenty, reached by number through getSpecsIdxField; the shorter
	 * constructor leaves every one of them null.
	 */
	private String specsVal01;
	private String specsVal02;
	private String specsVal03;
	private String specsVal04;
	private String specsVal05;
	private String specsVal06;
	private String specsVal07;
	private String specsVal08;
	private String specsVal09;
	private String specsVal10;
	private String specsVal11;
	private String specsVal12;
	private String specsVal13;
	private String specsVal14;
	private String specsVal15;
	private String specsVal16;
	private String specsVal17;
	private String specsVal18;
	private String specsVal19;
	private String specsVal20;
	

	/**
	 * Builds a definition without specs values, so every specsVal field keeps its default of null
	 * and getSpecsIdxField returns null for slots one to twenty until the setters fill them.
	 * idxVal comes after the five custom values in the parameter list, not next to the tab
	 * description, so callers must keep that order.
	 */
	public TabGenDef(String tabName, String tabDesc, int custom1, int custom2, int custom3, String custom4, String custom5, int idxVal, String descVal01, String descVal02, String descVal03, String descVal04, String descVal05, String descVal06, String descVal07, String descVal08, String descVal09, String descVal10, String descVal11, String descVal12, String descVal13, String descVal14, String descVal15, String descVal16, String descVal17, String descVal18, String descVal19, String descVal20) {
		
		this.tabName = tabName;
		this.tabDesc = tabDesc;
		this.idxVal  = idxVal;
		this.custom1 = custom1;
        this.custom2 = custom2;
        this.custom3 = custom3;
        this.custom4 = custom4;
        this.custom5 = custom5;
		this.descVal01 = descVal01;
		this.descVal02 = descVal02;
		this.descVal03 = descVal03;
		this.descVal04 = descVal04;
		this.descVal05 = descVal05;
		this.descVal06 = descVal06;
		this.descVal07 = descVal07;
		this.descVal08 = descVal08;
		this.descVal09 = descVal09;
		this.descVal10 = descVal10;
		this.descVal11 = descVal11;
		this.descVal12 = descVal12;
		this.descVal13 = descVal13;
		this.descVal14 = descVal14;
		this.descVal15 = descVal15;
		this.descVal16 = descVal16;
		this.descVal17 = descVal17;
		this.descVal18 = descVal18;
		this.descVal19 = descVal19;
		this.descVal20 = descVal20;
		
	}

	/**
	 * Same as the shorter constructor, with the same order for the leading values, followed by
	 * specsVal01 to specsVal20, which fill all twenty specs slots.
	 */
	public TabGenDef(String tabName, String tabDesc, int custom1, int custom2, int custom3, String custom4, String custom5, int idxVal, String descVal01, String descVal02, String descVal03, String descVal04, String descVal05, String descVal06, String descVal07, String descVal08, String descVal09, String descVal10,
			String descVal11, String descVal12, String descVal13, String descVal14, String descVal15, String descVal16, String descVal17, String descVal18, String descVal19, String descVal20, String specsVal01, String specsVal02, String specsVal03, String specsVal04, String specsVal05, String specsVal06, String specsVal07, String specsVal08, String specsVal09,
			String specsVal10, String specsVal11, String specsVal12, String specsVal13, String specsVal14, String specsVal15, String specsVal16, String specsVal17, String specsVal18, String specsVal19, String specsVal20) {

		this.tabName = tabName;
		this.tabDesc = tabDesc;
		this.idxVal  = idxVal;
		this.custom1 = custom1;
        this.custom2 = custom2;
        this.custom3 = custom3;
        this.custom4 = custom4;
        this.custom5 = custom5;
        
		this.descVal01 = descVal01;
		this.descVal02 = descVal02;
		this.descVal03 = descVal03;
		this.descVal04 = descVal04;
		this.descVal05 = descVal05;
		this.descVal06 = descVal06;
		this.descVal07 = descVal07;
		this.descVal08 = descVal08;
		this.descVal09 = descVal09;
		this.descVal10 = descVal10;
		this.descVal11 = descVal11;
		this.descVal12 = descVal12;
		this.descVal13 = descVal13;
		this.descVal14 = descVal14;
		this.descVal15 = descVal15;
		this.descVal16 = descVal16;
		this.descVal17 = descVal17;
		this.descVal18 = descVal18;
		this.descVal19 = descVal19;
		this.descVal20 = descVal20;
		
		this.specsVal01 = specsVal01;
		this.specsVal02 = specsVal02;
		this.specsVal03 = specsVal03;
		this.specsVal04 = specsVal04;
		this.specsVal05 = specsVal05;
		this.specsVal06 = specsVal06;
		this.specsVal07 = specsVal07;
		this.specsVal08 = specsVal08;
		this.specsVal09 = specsVal09;
		this.specsVal10 = specsVal10;
		this.specsVal11 = specsVal11;
		this.specsVal12 = specsVal12;
		this.specsVal13 = specsVal13;
		this.specsVal14 = specsVal14;
		this.specsVal15 = specsVal15;
		this.specsVal16 = specsVal16;
		this.specsVal17 = specsVal17;
		this.specsVal18 = specsVal18;
		this.specsVal19 = specsVal19;
		this.specsVal20 = specsVal20;
		
	}

	public String getTabName() {
		return tabName;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

	public String getTabDesc() {
		return tabDesc;
	}

	public void setTabDesc(String tabDesc) {
		this.tabDesc = tabDesc;
	}



	public int getIdxVal() {
		return idxVal;
	}

	public void setIdxVal(int idxVal) {
		this.idxVal = idxVal;
	}

	public int getCustom1() {
		return custom1;
	}

	public void setCustom1(int custom1) {
		this.custom1 = custom1;
	}

	public int getCustom2() {
		return custom2;
	}

	public void setCustom2(int custom2) {
		this.custom2 = custom2;
	}
	
	public int getCustom3() {
		return custom3;
	}

	public void setCustom3(int custom3) {
		this.custom3 = custom3;
	}

	public String getCustom4() {
		return custom4;
	}

	public void setCustom4(String custom4) {
		this.custom4 = custom4;
	}

	public String getCustom5() {
		return custom5;
	}

	public void setCustom5(String custom5) {
		this.custom5 = custom5;
	}

	public String getDescVal01() {
		return descVal01;
	}

	public void setDescVal01(String descVal01) {
		this.descVal01 = descVal01;
	}

	public String getDescVal02() {
		return descVal02;
	}

	public void setDescVal02(String descVal02) {
		this.descVal02 = descVal02;
	}

	public String getDescVal03() {
		return descVal03;
	}

	public void setDescVal03(String descVal03) {
		this.descVal03 = descVal03;
	}

	public String getDescVal04() {
		return descVal04;
	}

	public void setDescVal04(String descVal04) {
		this.descVal04 = descVal04;
	}

	public String getDescVal05() {
		return descVal05;
	}

	public void setDescVal05(String descVal05) {
		this.descVal05 = descVal05;
	}

	public String getDescVal06() {
		return descVal06;
	}

	public void setDescVal06(String descVal06) {
		this.descVal06 = descVal06;
	}

	public String getDescVal07() {
		return descVal07;
	}

	public void setDescVal07(String descVal07) {
		this.descVal07 = descVal07;
	}

	public String getDescVal08() {
		return descVal08;
	}

	public void setDescVal08(String descVal08) {
		this.descVal08 = descVal08;
	}

	public String getDescVal09() {
		return descVal09;
	}

	public void setDescVal09(String descVal09) {
		this.descVal09 = descVal09;
	}

	public String getDescVal10() {
		return descVal10;
	}

	public void setDescVal10(String descVal10) {
		this.descVal10 = descVal10;
	}

	public String getDescVal11() {
		return descVal11;
	}

	public void setDescVal11(String descVal11) {
		this.descVal11 = descVal11;
	}

	public String getDescVal12() {
		return descVal12;
	}

	public void setDescVal12(String descVal12) {
		this.descVal12 = descVal12;
	}

	public String getDescVal13() {
		return descVal13;
	}

	public void setDescVal13(String descVal13) {
		this.descVal13 = descVal13;
	}

	public String getDescVal14() {
		return descVal14;
	}

	public void setDescVal14(String descVal14) {
		this.descVal14 = descVal14;
	}

	public String getDescVal15() {
		return descVal15;
	}

	public void setDescVal15(String descVal15) {
		this.descVal15 = descVal15;
	}

	public String getDescVal16() {
		return descVal16;
	}

	public void setDescVal16(String descVal16) {
		this.descVal16 = descVal16;
	}

	public String getDescVal17() {
		return descVal17;
	}

	public void setDescVal17(String descVal17) {
		this.descVal17 = descVal17;
	}

	public String getDescVal18() {
		return descVal18;
	}

	public void setDescVal18(String descVal18) {
		this.descVal18 = descVal18;
	}

	public String getDescVal19() {
		return descVal19;
	}

	public void setDescVal19(String descVal19) {
		this.descVal19 = descVal19;
	}

	public String getDescVal20() {
		return descVal20;
	}

	public void setDescVal20(String descVal20) {
		this.descVal20 = descVal20;
	}

	public String getSpecsVal01() {
		return specsVal01;
	}

	public void setSpecsVal01(String specsVal01) {
		this.specsVal01 = specsVal01;
	}

	public String getSpecsVal02() {
		return specsVal02;
	}

	public void setSpecsVal02(String specsVal02) {
		this.specsVal02 = specsVal02;
	}

	public String getSpecsVal03() {
		return specsVal03;
	}

	public void setSpecsVal03(String specsVal03) {
		this.specsVal03 = specsVal03;
	}

	public String getSpecsVal04() {
		return specsVal04;
	}

	public void setSpecsVal04(String specsVal04) {
		this.specsVal04 = specsVal04;
	}

	public String getSpecsVal05() {
		return specsVal05;
	}

	public void setSpecsVal05(String specsVal05) {
		this.specsVal05 = specsVal05;
	}

	public String getSpecsVal06() {
		return specsVal06;
	}

	public void setSpecsVal06(String specsVal06) {
		this.specsVal06 = specsVal06;
	}

	public String getSpecsVal07() {
		return specsVal07;
	}

	public void setSpecsVal07(String specsVal07) {
		this.specsVal07 = specsVal07;
	}

	public String getSpecsVal08() {
		return specsVal08;
	}

	public void setSpecsVal08(String specsVal08) {
		this.specsVal08 = specsVal08;
	}

	public String getSpecsVal09() {
		return specsVal09;
	}

	public void setSpecsVal09(String specsVal09) {
		this.specsVal09 = specsVal09;
	}

	public String getSpecsVal10() {
		return specsVal10;
	}

	public void setSpecsVal10(String specsVal10) {
		this.specsVal10 = specsVal10;
	}

	public String getSpecsVal11() {
		return specsVal11;
	}

	public void setSpecsVal11(String specsVal11) {
		this.specsVal11 = specsVal11;
	}

	public String getSpecsVal12() {
		return specsVal12;
	}

	public void setSpecsVal12(String specsVal12) {
		this.specsVal12 = specsVal12;
	}

	public String getSpecsVal13() {
		return specsVal13;
	}

	public void setSpecsVal13(String specsVal13) {
		this.specsVal13 = specsVal13;
	}

	public String getSpecsVal14() {
		return specsVal14;
	}

	public void setSpecsVal14(String specsVal14) {
		this.specsVal14 = specsVal14;
	}

	public String getSpecsVal15() {
		return specsVal15;
	}

	public void setSpecsVal15(String specsVal15) {
		this.specsVal15 = specsVal15;
	}

	public String getSpecsVal16() {
		return specsVal16;
	}

	public void setSpecsVal16(String specsVal16) {
		this.specsVal16 = specsVal16;
	}

	public String getSpecsVal17() {
		return specsVal17;
	}

	public void setSpecsVal17(String specsVal17) {
		this.specsVal17 = specsVal17;
	}

	public String getSpecsVal18() {
		return specsVal18;
	}

	public void setSpecsVal18(String specsVal18) {
		this.specsVal18 = specsVal18;
	}

	public String getSpecsVal19() {
		return specsVal19;
	}

	public void setSpecsVal19(String specsVal19) {
		this.specsVal19 = specsVal19;
	}

	public String getSpecsVal20() {
		return specsVal20;
	}

	public void setSpecsVal20(String specsVal20) {
		this.specsVal20 = specsVal20;
	}
	
	
	/**
	 * True for any custom1 above zero, so 1 and 5 both enable it while 0 and negative values
	 * disable it.
	 */
	public boolean isPlayAllarmWhenAppendRecord() {
		return (getCustom1() > 0);
	}


	/**
	 * Same above-zero rule as the flag before it, applied to custom2.
	 */
	public boolean isNotAcceptMultiAnswerAtSameRecord() {
		return (getCustom2() > 0);
	}
	
	/**
	 * Same above-zero rule, applied to custom3.
	 */
	public boolean isUsedAsCounterInQuestionnairesList() {
		return (getCustom3() > 0);
	}
	
	/**
	 * Looks up a description slot by one-based number: idx 1 returns descVal01 and idx 20 returns
	 * descVal20. Any other idx, such as 0 or 21, matches no case and returns the empty string the
	 * result starts with; a slot that was never set returns null, not the empty string.
	 */
	public String getDescIdxField(int idx) {
		String sRet = "";
		switch(idx) {
	        case  1 : sRet = getDescVal01(); break;
	        case  2 : sRet = getDescVal02(); break;
	        case  3 : sRet = getDescVal03(); break;
	        case  4 : sRet = getDescVal04(); break;
	        case  5 : sRet = getDescVal05(); break;
	        case  6 : sRet = getDescVal06(); break;
	        case  7 : sRet = getDescVal07(); break;
	        case  8 : sRet = getDescVal08(); break;
	        case  9 : sRet = getDescVal09(); break;
	        case 10 : sRet = getDescVal10(); break;
	        case 11 : sRet = getDescVal11(); break;
	        case 12 : sRet = getDescVal12(); break;
	        case 13 : sRet = getDescVal13(); break;
	        case 14 : sRet = getDescVal14(); break;
	        case 15 : sRet = getDescVal15(); break;
	        case 16 : sRet = getDescVal16(); break;
	        case 17 : sRet = getDescVal17(); break;
	        case 18 : sRet = getDescVal18(); break;
	        case 19 : sRet = getDescVal19(); break;
	        case 20 : sRet = getDescVal20(); break;
		}

		return sRet;
	}
	
	/**
	 * The print title and subtitle live in custom4 and custom5 rather than in fields of their own,
	 * so setCustom4 and setCustom5 change what these return.
	 */
	public String getPrintTitle() {
		return getCustom4();
	}
	
	public String getPrintSubTitle() {
		return getCustom5();
	}
	
	/**
	 * True when the second description slot is non-empty after trimming, e.g. "  x " gives true
	 * and "   " gives false; the first slot is never examined.
	 */
	public boolean hasMoreOneFields() {
		// A null slot is passed straight to StringUtil.trim, so the outcome for an unset slot
		// depends on how that helper treats null.
		return (StringUtil.trim(getDescVal02()).length() > 0); 
	}
	
	/**
	 * Same one-based lookup as getDescIdxField over the specs slots: the empty string for idx
	 * outside 1 to 20, and null for a slot left unset.
	 */
	public String getSpecsIdxField(int idx) {
		String sRet = "";
		switch(idx) {
	        case  1 : sRet = getSpecsVal01(); break;
	        case  2 : sRet = getSpecsVal02(); break;
	        case  3 : sRet = getSpecsVal03(); break;
	        case  4 : sRet = getSpecsVal04(); break;
	        case  5 : sRet = getSpecsVal05(); break;
	        case  6 : sRet = getSpecsVal06(); break;
	        case  7 : sRet = getSpecsVal07(); break;
	        case  8 : sRet = getSpecsVal08(); break;
	        case  9 : sRet = getSpecsVal09(); break;
	        case 10 : sRet = getSpecsVal10(); break;
	        case 11 : sRet = getSpecsVal11(); break;
	        case 12 : sRet = getSpecsVal12(); break;
	        case 13 : sRet = getSpecsVal13(); break;
	        case 14 : sRet = getSpecsVal14(); break;
	        case 15 : sRet = getSpecsVal15(); break;
	        case 16 : sRet = getSpecsVal16(); break;
	        case 17 : sRet = getSpecsVal17(); break;
	        case 18 : sRet = getSpecsVal18(); break;
	        case 19 : sRet = getSpecsVal19(); break;
	        case 20 : sRet = getSpecsVal20(); break;
		}

		return sRet;
	}


	/**
	 * Always returns null, so a caller that uses the result must handle null.
	 */
	@Override
	public String toXML() {
		return null;
	}
	
	
	/**
	 * Orders two definitions by tab name with String.compareTo, which is case-sensitive and
	 * lexicographic, e.g. "Alpha" sorts before "alpha" and "B10" before "B9". obj must be a
	 * TabGenDef and both tab names non-null, or the call throws. Any idxColumn other than
	 * SORT_TABNAME returns 0, treating the pair as equal.
	 */
	public int compare(Object obj, int idxColumn) {
    	
		switch (idxColumn) {
		
			case SORT_TABNAME: return getTabName().compareTo(((TabGenDef) obj).getTabName());
			
		}
		
		return 0;
			
	}
	

}
