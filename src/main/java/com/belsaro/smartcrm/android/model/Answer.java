package com.belsaro.smartcrm.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;

import java.io.Serializable;

/**
 * Classe relativa al modello del dato Answer.java
 *
 */
public class Answer implements ModelInterface, Serializable {

	/**
	 * Keeping this value fixed lets previously serialized instances still be read after compatible
	 * field changes; changing it makes them unreadable.
	 */
	private static final long serialVersionUID = 3995643577360484743L;
	private String dttime;
	private String val;
	private int idd;
	private int idgr; 
	private int idq;

	public final static String FIELD_VALUES_SEPARATOR = "|";
	
	
	/**
	 * Argument order is idq, idgr, idd, then value and timestamp; AnswerExt takes idd before idgr.
	 */
	public Answer(int idq, int idgr, int idd, String val, String dttime) {
		this.dttime = dttime;
		this.val = val;
		this.idd = idd;
		this.idgr = idgr;
		this.idq = idq;
	}
	
	/**
	 * @return the dttime
	 */
	public String getDttime() {
		return dttime;
	}

	/**
	 * @return the val
	 */
	public String getVal() {
		return val;
	}

	/**
	 * @return the idd
	 */
	public int getIdd() {
		return idd;
	}

	/**
	 * @return the idgr
	 */
	public int getIdgr() {
		return idgr;
	}

	/**
	 * @return the idq
	 */
	public int getIdq() {
		return idq;
	}

	/**
	 * @param dttime the dttime to set
	 */
	public void setDttime(String dttime) {
		this.dttime = dttime;
	}

	/**
	 * @param val the val to set
	 */
	public void setVal(String val) {
		this.val = val;
	}

	/**
	 * @param idd the idd to set
	 */
	public void setIdd(int idd) {
		this.idd = idd;
	}

	/**
	 * @param idgr the idgr to set
	 */
	public void setIdgr(int idgr) {
		this.idgr = idgr;
	}

	/**
	 * @param idq the idq to set
	 */
	public void setIdq(int idq) {
		this.idq = idq;
	}

	/**
	 * Restituisce una stringa vuota.
	 */
	public String toXML() {
		return "";
	}

	/**
	 * To String. Restituisce solo il valore.
	 */
	public String toString() {
		// A null value prints as "VAL : null".
		return "VAL : "+getVal();
	}

}
