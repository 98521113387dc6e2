/*
 * Holds one questionnaire's extra settings: an id, an image, three int and two string custom
 * values, all fixed at construction with no setters. Most behaviour comes from custom5, a
 * pipe-delimited flag string such as "|GR|DF|": each is...() check searches it for one marked
 * token, and the print-summary getters pull a "title/subtitle" pair out of a "|PS:...|" entry.
 * Every method that reads custom5 calls indexOf on it, so custom5 must be non-null.
 */
package com.belsaro.smartcrm.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.android.lib.util.StringTokenizer;

import java.io.Serializable;

public class QuestionnaireExt implements ModelInterface, Serializable {

	/**
	 * Fixed serialization id; changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -5133277093602428186L;
	
	private int idq;
	private String img;
	private int custom1;
	private int custom2;
	private int custom3;
	private String custom4;
	private String custom5;
	
	
	public QuestionnaireExt(int idq, String img, int custom1, int custom2, int custom3, String custom4, String custom5) {
		super();
		this.idq = idq;
		this.img = img;
		this.custom1 = custom1;
		this.custom2 = custom2;
		this.custom3 = custom3;
		this.custom4 = custom4;
		this.custom5 = custom5;
	}

	public int getCustom1() {
		return custom1;
	}

	public int getCustom2() {
		return custom2;
	}

	public int getCustom3() {
		return custom3;
	}

	public String getCustom4() {
		return custom4;
	}

	public String getCustom5() {
		return custom5;
	}
	
	
	public int getIdq() {
		return idq;
	}


	public String getImg() {
		return img;
	}

	
	public boolean isGPSCoordinateRequiredToSave(){
		
		// Flags share their delimiting pipes, so in "|GR|GA|" both "|GR|" and "|GA|" are found.
		return custom5.indexOf("|GR|") >= 0 ;
		
	}
	
	
	public boolean isGPSAntennaOnRequiredToOpen(){
	
		return custom5.indexOf("|GA|") >= 0 ;
		
	}
	
	public boolean isPrintSummaryAfterSaveDataColection(){
		
		// Either the bare "|PS|" token or the "|PS:" form that carries titles turns printing on.
		return custom5.indexOf("|PS:") >= 0 ||
				custom5.indexOf("|PS|") >= 0;
	
	}
	
	private String getPrintSummaryTitles(){
		
		String sRet = "";
	
		// Titles are only present in the "|PS:title/subtitle|" form
		if(custom5.indexOf("|PS:") >= 0){
			
			// Remove |PS and :	
			int idxStart = custom5.indexOf("|PS:") + "|PS:".length();
			// The titles end at the next pipe after the colon; for "|PS:Visit/Notes|" idxStart
			// points just past the colon and idxEnd at the last pipe, giving "Visit/Notes". The
			// method relies on that closing pipe being present.
			int idxEnd = custom5.indexOf("|", idxStart);
			
			sRet = custom5.substring(idxStart, idxEnd);
			
		}
		
		return sRet;
	}

	public boolean isAutoReopen(){
		
		return custom5.indexOf("|AO|") >= 0;
	
	}
	
	public boolean isSaveAsDraftEnabled(){
		
		return custom5.indexOf("|DF|") >= 0 ;
		
	}
	
	public boolean isSummaryPresentInPortrait(){
		
		return custom5.indexOf("|SAS|") >= 0 ;
		
	}
	
	
	
	
	public String getPrintSummaryTitle(){
		
		String sRet = "";
		
		// Splits the text from getPrintSummaryTitles on "/"; when the tokenizer reports no tokens
		// the title stays empty.
		StringTokenizer stk = new StringTokenizer(getPrintSummaryTitles(), "/");
		
		if(stk.size()>0){
			
			sRet = stk.getString(1);
		
		}
		
		
		return sRet;
	}
	
	public String getPrintSummarySubTitle(){
		
		String sRet = "";
		
		StringTokenizer stk = new StringTokenizer(getPrintSummaryTitles(), "/");
		
		// Reads the second position only when the tokenizer reports more than one token; otherwise
		// the subtitle stays empty.
		if(stk.size()>1){
			
			sRet = stk.getString(2);
		
		}
		
		return sRet;
	}
	
	
	public String getBackgroudImage(){
		
		// The background image is the custom4 value, returned unchanged.
		return custom4;
	
	}
	
	@Override
	public String toXML() {
		
		return "";
		
	}

	@Override
	public String toString() {
		return "QuestionnaireExt [idq=" + idq + ", img=" + img + ", custom1="
				+ custom1 + ", custom2=" + custom2 + ", custom3=" + custom3
				+ ", custom4=" + custom4 + ", custom5=" + custom5 + "]";
	}
	
	
	

}
