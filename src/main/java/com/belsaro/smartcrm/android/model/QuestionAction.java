package com.belsaro.smartcrm.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;

import java.io.Serializable;

/**
 * Classe relativa al modello del dato QuestionAction.java
 *
 */
public class QuestionAction implements ModelInterface, Serializable {

	/**
	 * The stored value is "SAVE_AND_CLOSE", shorter than the constant's name; compare against the
	 * constant, not a spelled-out name.
	 */
	public final static String ACTION_SAVE_AND_CLOSE_COLLECTION = "SAVE_AND_CLOSE";
	
	/**
	 * Fixed so serialized instances stay readable across compatible changes; changing it makes
	 * earlier serialized forms unreadable.
	 */
	private static final long serialVersionUID = -6836803504819644962L;
	private String action;
	private String actionp1;
	private String actionp2;
	private String custom1;
	/**
	 * Declared right after custom1, matching the constructor's parameter order rather than numeric
	 * order.
	 */
	private String custom10;
	private String custom2;
	private String custom3;
	private String custom4;
	private String custom5;
	private String custom6;
	private String custom7;
	private String custom8;
	private String custom9;
	private String descrizione;
	private String img;
	private int ida;
	private int idd;
	private int idq;

	/**
	 * Parameter order is not numeric: custom10 comes right after custom1, before custom2, and
	 * descrizione and img follow custom9; the three int ids come last as ida, idd, idq. Positional
	 * calls that list customs 1 to 10 in sequence shift every value from custom2 on.
	 */
	public QuestionAction(String action, String actionp1, String actionp2,
			String custom1, String custom10, String custom2, String custom3,
			String custom4, String custom5, String custom6, String custom7,
			String custom8, String custom9, String descrizione, String img,
			int ida, int idd, int idq) {
		super();
		this.action = action;
		this.actionp1 = actionp1;
		this.actionp2 = actionp2;
		this.custom1 = custom1;
		this.custom10 = custom10;
		this.custom2 = custom2;
		this.custom3 = custom3;
		this.custom4 = custom4;
		this.custom5 = custom5;
		this.custom6 = custom6;
		this.custom7 = custom7;
		this.custom8 = custom8;
		this.custom9 = custom9;
		this.descrizione = descrizione;
		this.img = img;
		this.ida = ida;
		this.idd = idd;
		this.idq = idq;
	}

	/**
	 * @return the action
	 */
	public String getAction() {
		return action;
	}

	/**
	 * @return the actionp1
	 */
	public String getActionp1() {
		return actionp1;
	}

	/**
	 * @return the actionp2
	 */
	public String getActionp2() {
		return actionp2;
	}

	/**
	 * @return the custom1
	 */
	public String getCustom1() {
		return custom1;
	}

	/**
	 * @return the custom10
	 */
	public String getCustom10() {
		return custom10;
	}

	/**
	 * @return the custom2
	 */
	public String getCustom2() {
		return custom2;
	}

	/**
	 * @return the custom3
	 */
	public String getCustom3() {
		return custom3;
	}

	/**
	 * @return the custom4
	 */
	public String getCustom4() {
		return custom4;
	}

	/**
	 * @return the custom5
	 */
	public String getCustom5() {
		return custom5;
	}

	/**
	 * @return the custom6
	 */
	public String getCustom6() {
		return custom6;
	}

	/**
	 * @return the custom7
	 */
	public String getCustom7() {
		return custom7;
	}

	/**
	 * @return the custom8
	 */
	public String getCustom8() {
		return custom8;
	}

	/**
	 * @return the custom9
	 */
	public String getCustom9() {
		return custom9;
	}

	/**
	 * @return the descrizione
	 */
	public String getDescrizione() {
		return descrizione;
	}

	/**
	 * @return the img
	 */
	public String getImg() {
		return img;
	}

	/**
	 * @return the ida
	 */
	public int getIda() {
		return ida;
	}

	/**
	 * @return the idd
	 */
	public int getIdd() {
		return idd;
	}

	/**
	 * @return the idq
	 */
	public int getIdq() {
		return idq;
	}

	/**
	 * @param action the action to set
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * @param actionp1 the actionp1 to set
	 */
	public void setActionp1(String actionp1) {
		this.actionp1 = actionp1;
	}

	/**
	 * @param actionp2 the actionp2 to set
	 */
	public void setActionp2(String actionp2) {
		this.actionp2 = actionp2;
	}

	/**
	 * @param custom1 the custom1 to set
	 */
	public void setCustom1(String custom1) {
		this.custom1 = custom1;
	}

	/**
	 * @param custom10 the custom10 to set
	 */
	public void setCustom10(String custom10) {
		this.custom10 = custom10;
	}

	/**
	 * @param custom2 the custom2 to set
	 */
	public void setCustom2(String custom2) {
		this.custom2 = custom2;
	}

	/**
	 * @param custom3 the custom3 to set
	 */
	public void setCustom3(String custom3) {
		this.custom3 = custom3;
	}

	/**
	 * @param custom4 the custom4 to set
	 */
	public void setCustom4(String custom4) {
		this.custom4 = custom4;
	}

	/**
	 * @param custom5 the custom5 to set
	 */
	public void setCustom5(String custom5) {
		this.custom5 = custom5;
	}

	/**
	 * @param custom6 the custom6 to set
	 */
	public void setCustom6(String custom6) {
		this.custom6 = custom6;
	}

	/**
	 * @param custom7 the custom7 to set
	 */
	public void setCustom7(String custom7) {
		this.custom7 = custom7;
	}

	/**
	 * @param custom8 the custom8 to set
	 */
	public void setCustom8(String custom8) {
		this.custom8 = custom8;
	}

	/**
	 * @param custom9 the custom9 to set
	 */
	public void setCustom9(String custom9) {
		this.custom9 = custom9;
	}

	/**
	 * @param descrizione the descrizione to set
	 */
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	/**
	 * @param img the img to set
	 */
	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * @param ida the ida to set
	 */
	public void setIda(int ida) {
		this.ida = ida;
	}

	/**
	 * @param idd the idd to set
	 */
	public void setIdd(int idd) {
		this.idd = idd;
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
		// Because of this, logging an action shows nothing; read fields through the getters.
		return "";
	}

}
