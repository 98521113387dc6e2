package com.belsaro.smartcrm.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;

import java.io.Serializable;
import java.util.Vector;

public class TabGen implements ModelInterface, Serializable {

	/**
	 * Link kinds accepted by containsHiperlink; each one maps to one of the scheme names below.
	 */
	public static final int HIPERLINK_TYPE_NAVIGATE = 1;
	public static final int HIPERLINK_TYPE_MAPS = 2;
	public static final int HIPERLINK_TYPE_PHONE = 3;
	public static final int HIPERLINK_TYPE_EMAIL = 4;
	public static final int HIPERLINK_TYPE_WEB = 5;
	public static final int HIPERLINK_TYPE_NONE = 0;

	private static final String HIPERLINK_NAME_NAVIGATE = "navigate";
	private static final String HIPERLINK_NAME_MAPS = "maps";
	private static final String HIPERLINK_NAME_TELEPHONE = "phone";
	private static final String HIPERLINK_NAME_EMAIL = "email";
	private static final String HIPERLINK_NAME_WEB = "web";

	/**
	 * Splits a field's scheme from its visible text.
	 */
	private static final String HIPERLINK_TYPE_SEPARATOR = "://";
	
	/**
	 * Result codes of getWebHiperlinkAttachmentType.
	 */
	public static final int WEB_HIPERLINK_NO_ATTACHMENT = 100;
	public static final int WEB_HIPERLINK_ATTACHMENT_TYPE_PDF = 110;
	public static final int WEB_HIPERLINK_ATTACHMENT_TYPE_WORD = 120;
	public static final int WEB_HIPERLINK_ATTACHMENT_TYPE_EXCEL = 130;
	public static final int WEB_HIPERLINK_ATTACHMENT_TYPE_PPT = 140;

	private static final String WEB_HIPERLINK_ATTACHMENT_EXT_PDF = ".pdf";
	private static final String WEB_HIPERLINK_ATTACHMENT_EXT_WORD = ".doc";
	private static final String WEB_HIPERLINK_ATTACHMENT_EXT_WORD_2 = ".docx";
	private static final String WEB_HIPERLINK_ATTACHMENT_EXT_EXCEL = ".xls";
	private static final String WEB_HIPERLINK_ATTACHMENT_EXT_EXCEL_2 = ".xlsx";
	private static final String WEB_HIPERLINK_ATTACHMENT_EXT_PPT = ".ppt";
	private static final String WEB_HIPERLINK_ATTACHMENT_EXT_PPT_2 = ".pptx";

	/**
	 * Number of value fields; bounds every index check below.
	 */
	public static final int MAX_FIELD_COUNT = 20;
	
	/**
	 * Fixed serialization id; changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -1765993439704304901L;
	private String tabName;
	private String key;
	/**
	 * Holds exactly MAX_FIELD_COUNT entries once a constructor has run, since the shown code only
	 * ever calls set() on it after the initial fill.
	 */
	private Vector<String> vVals = null;	
	private TabGenFirstSegment tgS1 = null;
	

	public TabGen() {

		// Pre-filling twenty empty strings lets getters run on an unset field and lets
		// setCompleteVal use set() without going out of range.
		vVals = new Vector<String>();
		
		for (int i=0; i<MAX_FIELD_COUNT; i++) {
			
			vVals.add("");
			
		}
		

	}

	public TabGen(String tabName, 
			String key,
			String val01,
			String val02,
			String val03,
			String val04,
			String val05,
			String val06,
			String val07,
			String val08,
			String val09,
			String val10,
			String val11,
			String val12,
			String val13,
			String val14,
			String val15,
			String val16,
			String val17,
			String val18,
			String val19,
			String val20) {

		// Runs the default constructor first so vVals exists and is sized before the values are
		// stored.
		this();
		
		this.tabName = tabName;
		this.key = key;
		
		this.vVals.set(0, val01);
		this.vVals.set(1, val02);
		this.vVals.set(2, val03);
		this.vVals.set(3, val04);
		this.vVals.set(4, val05);
		this.vVals.set(5, val06);
		this.vVals.set(6, val07);
		this.vVals.set(7, val08);
		this.vVals.set(8, val09);
		this.vVals.set(9, val10);
		this.vVals.set(10, val11);
		this.vVals.set(11, val12);
		this.vVals.set(12, val13);
		this.vVals.set(13, val14);
		this.vVals.set(14, val15);
		this.vVals.set(15, val16);
		this.vVals.set(16, val17);
		this.vVals.set(17, val18);
		this.vVals.set(18, val19);
		this.vVals.set(19, val20);		

	}
	
	private String getValView(int idx){
		
		return getValView(getCompleteVal(idx));
		
	}
	
	private String getValView(String s){		
		
		String sRet = s; 
		int idx = s.indexOf(HIPERLINK_TYPE_SEPARATOR);
		if (idx > 0){
			sRet = new String(s);
			sRet = sRet.substring(idx + HIPERLINK_TYPE_SEPARATOR.length());
		}
		
		return sRet;
		
	}
	
	
	/**
	 * Index is 1-based; indexes above MAX_FIELD_COUNT are silently ignored.
	 */
	private void setCompleteVal(String val, int idx){

		if(idx <= MAX_FIELD_COUNT){
			
			this.vVals.set((idx-1), val);
		}
		
	}
	
	/**
	 * Index n reads slot n-1; indexes above MAX_FIELD_COUNT read as an empty string rather than
	 * failing.
	 */
	private String getCompleteVal(int idx){
		
		return idx > MAX_FIELD_COUNT ? "" : this.vVals.get((idx-1)); 

	}
	
	
	
	
	
	/**
	 * Works on the raw stored text, because the view returned by getVal has already lost its
	 * separator.
	 */
	public boolean isHiperLink(int idx){
		
		return isHiperLink(getCompleteVal(idx));
		
	}
	
	public boolean isHiperLink(String s){
		
		// The separator must come after at least one character, so text starting with "://" is not
		// a link.
		return s.indexOf(HIPERLINK_TYPE_SEPARATOR) > 0;
		
	}
	
	
	
	public boolean containsHiperlink(int idx, int hiperlinkType){
		
		// Classifies the raw stored text, where the scheme is still present.
		return containsHiperlink(getCompleteVal(idx), hiperlinkType);

	}
	
	public boolean containsHiperlink(String s, int hiperlinkType){
		boolean bRet = false;
		
		int idx = s.indexOf(HIPERLINK_TYPE_SEPARATOR);
		
		String hName = "";
		
		switch (hiperlinkType) {
			case HIPERLINK_TYPE_NAVIGATE:
				hName = HIPERLINK_NAME_NAVIGATE;
				break;
			case HIPERLINK_TYPE_MAPS:
				hName = HIPERLINK_NAME_MAPS;
				break;
			case HIPERLINK_TYPE_PHONE:
				hName = HIPERLINK_NAME_TELEPHONE;
				break;
			case HIPERLINK_TYPE_EMAIL:
				hName = HIPERLINK_NAME_EMAIL;
				break;
			case HIPERLINK_TYPE_WEB:
				hName = HIPERLINK_NAME_WEB;
				break;
		}
		
		if (idx > 0){
			
			String sTmp = s.substring(0, idx);
			
			// A containment test, not equality, on the scheme part only.
			if(sTmp.indexOf(hName) >= 0){
				
				bRet = true;
				
			}
			
		}
		
		return bRet;
	 	
	}
	
	
	
	
	
	
	public int getWebHiperlinkAttachmentType(int idx){
		 
		return getWebHiperlinkAttachmentType(getCompleteVal(idx)); 
		
	}
	
	/**
	 * Only web links can carry an attachment type; any other scheme, or no link at all, yields
	 * WEB_HIPERLINK_NO_ATTACHMENT.
	 */
	public int getWebHiperlinkAttachmentType(String s){
		int attType = WEB_HIPERLINK_NO_ATTACHMENT;
		
		// Drop any trailing "[...]" part from String s
		String s1 = s.toLowerCase();
		if(s1.indexOf('[')>=0){
			s1 = s1.substring( 0, s1.indexOf('[') );
		}
		
		// Decode type of attachment
		if(s1.startsWith(HIPERLINK_NAME_WEB + HIPERLINK_TYPE_SEPARATOR)){
			
			// Checks run in this order and the first hit wins; an extension is found anywhere past
			// the first character, not only at the end.
			if (s1.indexOf(WEB_HIPERLINK_ATTACHMENT_EXT_PDF) > 0){
				
				attType = WEB_HIPERLINK_ATTACHMENT_TYPE_PDF;
				
			}else if(s1.indexOf(WEB_HIPERLINK_ATTACHMENT_EXT_WORD) > 0 || 
					 s1.indexOf(WEB_HIPERLINK_ATTACHMENT_EXT_WORD_2) > 0){
				
				attType = WEB_HIPERLINK_ATTACHMENT_TYPE_WORD;
				
			}else if(s1.indexOf(WEB_HIPERLINK_ATTACHMENT_EXT_EXCEL) > 0 || 
					 s1.indexOf(WEB_HIPERLINK_ATTACHMENT_EXT_EXCEL_2) > 0){
				
				attType = WEB_HIPERLINK_ATTACHMENT_TYPE_EXCEL;
			
			}else if(s1.indexOf(WEB_HIPERLINK_ATTACHMENT_EXT_PPT) > 0 || 
					 s1.indexOf(WEB_HIPERLINK_ATTACHMENT_EXT_PPT_2) > 0){
				
				attType = WEB_HIPERLINK_ATTACHMENT_TYPE_PPT;
				
			}
			
		}
		
		return attType;
		
	}
	
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	
	
	public String getTabName() {
		
		return tabName;
		
	}

	public void setTabName(String tabName) {
		
		this.tabName = tabName;
		
	}
	
	/**
	 * The segment is optional; it stays null until set here.
	 */
	public void setTabGenFirstSegment(TabGenFirstSegment tgS1){
		this.tgS1 = tgS1;
	}
	
	public TabGenFirstSegment getTabGenFirstSegment(){
		return this.tgS1;
	}
	
	public boolean hasTabGenFirstSegment(){
		
		boolean bRet = false;
		
		if(this.tgS1 != null){
			bRet = true;
		}
		
		return bRet;
		
	}
	
	
	
	public String getVal01() {
		
		return getValView(1);
		
	}
	

	public String getCompleteVal01(){
		
		return getCompleteVal(1);
	}
	
	
	/**
	 * Stores the raw text, prefix included, so link detection keeps working on it.
	 */
	public void setVal01(String val01) {
		
		setCompleteVal(val01, 1);
		
	}
	
	
	public String getVal02() {
	
		return getValView(2);
	
	}
	
	public String getCompleteVal02(){
		
		return getCompleteVal(2);
	}
	

	public void setVal02(String val02) {
	
		setCompleteVal(val02, 2);
	
	}
	

	public String getVal03() {
	
		return getValView(3);
	
	}
	
	public String getCompleteVal03(){
		
		return getCompleteVal(3);
	}
	

	public void setVal03(String val03) {
	
		setCompleteVal(val03, 3);
	
	}
	

	public String getVal04() {
	
		return getValView(4);
	
	}
	
	public String getCompleteVal04(){
		
		return getCompleteVal(4);
	}
	

	public void setVal04(String val04) {
	
		setCompleteVal(val04, 4);
	
	}

	public String getVal05() {
	
		return getValView(5);
	
	}
	
	public String getCompleteVal05(){
		
		return getCompleteVal(5);
	}
	

	public void setVal05(String val05) {
	
		setCompleteVal(val05, 5);
	
	}
	
	
	public String getVal06() {
	
		return getValView(6);
	
	}
	
	public String getCompleteVal06(){
		
		return getCompleteVal(6);
	}
	

	public void setVal06(String val06) {
	
		setCompleteVal(val06, 6);
	
	}

	public String getVal07() {
	
		return getValView(7);
	
	}
	
	public String getCompleteVal07(){
		
		return getCompleteVal(7);
	}
	

	public void setVal07(String val07) {
	
		setCompleteVal(val07, 7);
	
	}

	public String getVal08() {
	
		return getValView(8);
	
	}
	
	public String getCompleteVal08(){
		
		return getCompleteVal(8);
	}
	

	public void setVal08(String val08) {
	
		setCompleteVal(val08, 8);
	
	}
	
	public String getVal09() {
	
		return getValView(9);
	
	}
	
	public String getCompleteVal09(){
		
		return getCompleteVal(9);
	}
	

	public void setVal09(String val09) {
	
		setCompleteVal(val09, 9);
	
	}

	public String getVal10() {
	
		return getValView(10);
	
	}
	
	public String getCompleteVal10(){
		
		return getCompleteVal(10);
	}
	

	public void setVal10(String val10) {
	
		setCompleteVal(val10, 10);
	
	}
	

	public String getVal11() {
	
		return getValView(11);
	
	}
	
	public String getCompleteVal11(){
		
		return getCompleteVal(11);
	}
	

	public void setVal11(String val11) {
	
		setCompleteVal(val11, 11);
	
	}
	

	public String getVal12() {
	
		return getValView(12);
	
	}
	
	public String getCompleteVal12(){
		
		return getCompleteVal(12);
	}
	

	public void setVal12(String val12) {
	
		setCompleteVal(val12, 12);
	
	}

	public String getVal13() {
	
		return getValView(13);
	
	}

	public String getCompleteVal13() {
		
		return getCompleteVal(13);
	}
	

	public void setVal13(String val13) {
	
		setCompleteVal(val13, 13);
	
	}
	
	
	public String getVal14() {
	
		return getValView(14);
	
	}

	public String getCompleteVal14(){
		
		return getCompleteVal(14);
	}
	

	public void setVal14(String val14) {
	
		setCompleteVal(val14, 14);
	
	}

	public String getVal15() {
	
		return getValView(15);
	
	}

	public String getCompleteVal15(){
		
		return getCompleteVal(15);
	}
	

	public void setVal15(String val15) {
	
		setCompleteVal(val15, 15);
	
	}

	public String getVal16() {
	
		return getValView(16);
	
	}

	public String getCompleteVal16(){
		
		return getCompleteVal(16);
	}
	

	public void setVal16(String val16) {
	
		setCompleteVal(val16, 16);	
	}
	
	public String getVal17() {
	
		return getValView(17);
	
	}

	public String getCompleteVal17(){
		
		return getCompleteVal(17);
	}
	

	public void setVal17(String val17) {
	
		setCompleteVal(val17, 17);
	
	}

	public String getVal18() {
	
		return getValView(18);
	
	}

	public String getCompleteVal18(){
		
		return getCompleteVal(18);
	}
	

	public void setVal18(String val18) {
	
		setCompleteVal(val18, 18);
	
	}


	public String getVal19() {
	
		return getValView(19);
	
	}
	
	public String getCompleteVal19(){
		
		return getCompleteVal(19);
	}
	
	public void setVal19(String val19) {
	
		setCompleteVal(val19, 19);
	
	}

	public String getVal20() {
	
		return getValView(20);
	
	}
	
	public String getCompleteVal20(){
		
		return getCompleteVal(20);
		
	}

	public void setVal20(String val20) {
	
		setCompleteVal(val20, 20);
	
	}

	/**
	 * Same view as getVal01 to getVal20 for a computed index; an index above MAX_FIELD_COUNT gives
	 * an empty string.
	 */
	public String getVal(int idxVal){

		String sRet = getValView(idxVal);
		
		return sRet;
	}
	
	
	
	
	public String getAddress(){
		
		String sRet = "";
		
		String prefixNav = HIPERLINK_NAME_NAVIGATE + HIPERLINK_TYPE_SEPARATOR;
		String prefixMap = HIPERLINK_NAME_MAPS + HIPERLINK_TYPE_SEPARATOR;

		for(int i=1; i<=MAX_FIELD_COUNT; i++){

			String sCompleteVal = getCompleteVal(i);
		
			// The prefix may appear anywhere in the field, not only at its start; getValView then
			// cuts at the first "://" in it.
			if(sCompleteVal.indexOf(prefixNav) >= 0 ||
			   sCompleteVal.indexOf(prefixMap) >= 0 ){
				
				sRet = getValView(i);
				// Breaking here keeps the first match, so a later address field is ignored.
				break;
				
			} 
			
		}
		
		return sRet;
		
	}
	
	@Override
	public String toXML() {
		
		return "";
	
	}

	@Override
	public String toString() {
		// Shows the raw field values, scheme prefixes included.
		return "TabGen [tabName=" + tabName + ", key=" + key + ", vVals="
				+ vVals + ", tgS1=" + tgS1 + "]";
	}

	


	

	

	
}
