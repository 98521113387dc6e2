package com.belsaro.smartcrm.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;

import java.io.Serializable;

/**
 * Classe relativa al modello del dato AnswerGroup.java
 *
 */
public class AnswerGroup implements ModelInterface, Serializable {

	/**
	 * Fixed so serialized groups stay readable across compatible field changes.
	 */
	private static final long serialVersionUID = -5076252589798714798L;
	private String dttimestart;
	private String dtttimeend;

	private int idgr;
	private int idq;

	
	/**
	 * Argument order is idq, idgr, start, end. Both times are kept as plain strings, with no
	 * parsing and no check that the start precedes the end.
	 */
	public AnswerGroup(int idq, int idgr, String dttimestart, String dtttimeend) {
		this.dttimestart = dttimestart;
		this.dtttimeend = dtttimeend; 
		this.idgr = idgr;
		this.idq = idq;
	}
	
	/**
	 * @return the dttimestart
	 */
	public String getDttimestart() {
		return dttimestart;
	}

	/**
	 * @return the dtttimeend
	 */
	public String getDtttimeend() {
		return dtttimeend;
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
	 * @param dttimestart the dttimestart to set
	 */
	public void setDttimestart(String dttimestart) {
		this.dttimestart = dttimestart;
	}

	/**
	 * @param dtttimeend the dtttimeend to set
	 */
	public void setDtttimeend(String dtttimeend) {
		this.dtttimeend = dtttimeend;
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
	 * To String. Restituisce una stringa vuota.
	 */
	public String toString() {
		return "";
	}

}
