package com.belsaro.smartcrm.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;

import java.io.Serializable;

public class AnswerExt implements ModelInterface, Serializable  {

	/**
	 * Fixed so serialized instances stay readable across compatible changes to the fields.
	 */
	private static final long serialVersionUID = 5772060224317342543L;
	private int idd;
	private int idgr;
	private int idq;
	private int progressivo;
	/**
	 * keyval is the only text argument the short constructor passes through as given; it is not
	 * defaulted to "".
	 */
	private String keyval;
	private String val01;
	private String val02;
	private String val03;
	private String val04;
	private String val05;
	private String val06;
	private String val07;
	private String val08;
	private String val09;
	private String val10;
	
	/**
	 * Argument order is idq, idd, idgr, unlike Answer and PhotoToSend, which take idgr before idd.
	 * The ten values are stored as given, so null stays null.
	 */
	public AnswerExt(int idq, int idd, int idgr, int progressivo, String keyval, String val01, String val02, String val03, String val04, String val05, String val06, String val07, String val08, String val09, String val10) {
		
		this.idq = idq;
		this.idd = idd;
		this.idgr = idgr;
		this.progressivo = progressivo;
		this.keyval = keyval;
		
		this.val01 = val01;
		this.val02 = val02;
		this.val03 = val03;
		this.val04 = val04;
		this.val05 = val05;
		this.val06 = val06;
		this.val07 = val07;
		this.val08 = val08;
		this.val09 = val09;
		this.val10 = val10;
	}
	/**
	 * Short form for a row with only its key: all ten values start as empty strings rather than
	 * null, so the getters return "" until set.
	 */
	public AnswerExt(int idq, int idd, int idgr, int progressivo, String keyval) {
		this(idq, idd, idgr, progressivo, keyval, "", "", "", "", "", "", "", "", "", "");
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
	 * @return the keyval
	 */
	public String getKeyval() {
		return keyval;
	}


	/**
	 * @return the progressivo
	 */
	public int getProgressivo() {
		return progressivo;
	}


	/**
	 * @return the val01
	 */
	public String getVal01() {
		return val01;
	}


	/**
	 * @return the val02
	 */
	public String getVal02() {
		return val02;
	}


	/**
	 * @return the val03
	 */
	public String getVal03() {
		return val03;
	}


	/**
	 * @return the val04
	 */
	public String getVal04() {
		return val04;
	}


	/**
	 * @return the val05
	 */
	public String getVal05() {
		return val05;
	}


	/**
	 * @return the val06
	 */
	public String getVal06() {
		return val06;
	}


	/**
	 * @return the val07
	 */
	public String getVal07() {
		return val07;
	}


	/**
	 * @return the val08
	 */
	public String getVal08() {
		return val08;
	}


	/**
	 * @return the val09
	 */
	public String getVal09() {
		return val09;
	}


	/**
	 * @return the val10
	 */
	public String getVal10() {
		return val10;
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
	 * @param keyval the keyval to set
	 */
	public void setKey(String keyval) {
		// The setter for keyval is named setKey, so it does not pair by name with getKeyval.
		this.keyval = keyval;
	}


	/**
	 * @param progressivo the progressivo to set
	 */
	public void setProgressivo(int progressivo) {
		this.progressivo = progressivo;
	}


	/**
	 * @param val01 the val01 to set
	 */
	public void setVal01(String val01) {
		this.val01 = val01;
	}


	/**
	 * @param val02 the val02 to set
	 */
	public void setVal02(String val02) {
		this.val02 = val02;
	}


	/**
	 * @param val03 the val03 to set
	 */
	public void setVal03(String val03) {
		this.val03 = val03;
	}


	/**
	 * @param val04 the val04 to set
	 */
	public void setVal04(String val04) {
		this.val04 = val04;
	}


	/**
	 * @param val05 the val05 to set
	 */
	public void setVal05(String val05) {
		this.val05 = val05;
	}


	/**
	 * @param val06 the val06 to set
	 */
	public void setVal06(String val06) {
		this.val06 = val06;
	}


	/**
	 * @param val07 the val07 to set
	 */
	public void setVal07(String val07) {
		this.val07 = val07;
	}


	/**
	 * @param val08 the val08 to set
	 */
	public void setVal08(String val08) {
		this.val08 = val08;
	}


	/**
	 * @param val09 the val09 to set
	 */
	public void setVal09(String val09) {
		this.val09 = val09;
	}


	/**
	 * @param val10 the val10 to set
	 */
	public void setVal10(String val10) {
		this.val10 = val10;
	}



	@Override
	public String toString() {
		// Output starts with a newline, so each instance begins its own line when several are
		// joined or logged; null fields print as "null".
		return "\nAnswerExt [idd=" + idd + ", idgr=" + idgr + ", idq=" + idq
				+ ", keyval=" + keyval + ", progressivo=" + progressivo
				+ ", val01=" + val01 + ", val02=" + val02 + ", val03=" + val03
				+ ", val04=" + val04 + ", val05=" + val05 + ", val06=" + val06
				+ ", val07=" + val07 + ", val08=" + val08 + ", val09=" + val09
				+ ", val10=" + val10 + "]";
	}
	
	/**
	 * Restituisce una stringa vuota.
	 */
	public String toXML() {
		return "";
	}
	
}
