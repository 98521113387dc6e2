package com.belsaro.smartcrm.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;

import java.io.Serializable;

public class PhotoToSend implements ModelInterface, Serializable  {

	/**
	 * Fixed so serialized instances stay readable across compatible field changes.
	 */
	private static final long serialVersionUID = 2684433838127952305L;
	private int idq;
	private int idgr;
	private int idd;
	private String filePath;
	
	/**
	 * Photo to send
	 * 
	 * @param idq Questionnaire code
	 * @param idgr Collection code
	 * @param idd Iterator / details code
	 * @param filePath Photo path
	 */
	public PhotoToSend(int idq, int idgr, int idd, String filePath) {
		super();
		this.idq = idq;
		this.idgr = idgr;
		this.idd = idd;
		// The path is stored as given; nothing here checks that the file exists.
		this.filePath = filePath;
	}
	
	/**
	 * @return the idq
	 */
	public int getIdq() {
		return idq;
	}
	/**
	 * @param idq the idq to set
	 */
	public void setIdq(int idq) {
		this.idq = idq;
	}
	/**
	 * @return the idgr
	 */
	public int getIdgr() {
		return idgr;
	}
	/**
	 * @param idgr the idgr to set
	 */
	public void setIdgr(int idgr) {
		this.idgr = idgr;
	}
	/**
	 * @return the idd
	 */
	public int getIdd() {
		return idd;
	}
	/**
	 * @param idd the idd to set
	 */
	public void setIdd(int idd) {
		this.idd = idd;
	}
	/**
	 * @return the filePath
	 */
	public String getFilePath() {
		return filePath;
	}
	/**
	 * @param filePath the filePath to set
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	@Override
	public String toString() {
		// Example: idq 3, idgr 7, idd 1 prints "IDQ:3 IDGR:7 IDD:1 PATH:" followed by the path; a
		// null path prints "null".
		return "IDQ:"+getIdq()+" IDGR:"+getIdgr()+" IDD:"+getIdd()+" PATH:"+getFilePath();
	}

	/**
	 * Restituisce una stringa vuota.
	 */
	public String toXML() {
		return "";
	}

}
