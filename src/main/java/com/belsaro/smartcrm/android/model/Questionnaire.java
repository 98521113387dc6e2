package com.belsaro.smartcrm.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.android.lib.modelinterface.SortableInterface;

import java.io.Serializable;

/**
 * Classe relativa al modello del dato Questionnaire.java
 *
 */
public class Questionnaire implements ModelInterface, SortableInterface, Serializable {

	private static final long serialVersionUID = 9114395410353844199L;
	private String desc;
	private String lang;
	private int enable;
	
	private int idq;
	
	
	public Questionnaire(int idq, String desc, String lang, int enable) {
		this.desc = desc;
		this.lang = lang;
		this.enable = enable;
		this.idq = idq;
	}
	/**
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}
	/**
	 * @return the lang
	 */
	public String getLang() {
		return lang;
	}
	/**
	 * @return the enable
	 */
	public int getEnable() {
		return enable;
	}
	/**
	 * @return the idq
	 */
	public int getIdq() {
		return idq;
	}
	
	/**
	 * Questionnaire description without the dollar symbol
	 * 
	 * @return the desc
	 */
	public String getNormalizedDesc() {
		String currentDesc = getDesc();
		// Strips only one leading "$": "$$Survey" becomes "$Survey". A null desc throws
		// NullPointerException.
		if (currentDesc.startsWith("$"))
			currentDesc = currentDesc.substring(1);
		return currentDesc;
	}
	
	/**
	 * @param desc the desc to set
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	
	/**
	 * Restituisce una stringa vuota.
	 */
	public String toXML() {
		return "";
	}

	/**
	 * To String. Restituisce codice e descrizione.
	 */
	public String toString() {
		// Uses the raw description, keeping any leading "$".
		return getIdq() + " - "+getDesc();
	}
	
	/**
	 * Ignores compareType and orders by normalized description, case-sensitively by char code, so
	 * "Zeta" sorts before "alpha" and "$B" sorts after "A".
	 */
	public int compare(Object other, int compareType) {
		Questionnaire qOther = (Questionnaire) other;
    	String currentDesc = this.getNormalizedDesc();
    	String otherDesc = qOther.getNormalizedDesc();
		return currentDesc.compareTo(otherDesc);
	}

}
