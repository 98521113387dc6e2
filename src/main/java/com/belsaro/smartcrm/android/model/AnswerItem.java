package com.belsaro.smartcrm.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.android.lib.modelinterface.SortableInterface;

import java.io.Serializable;

/**
 * Classe relativa al modello del dato AnswerItem.java
 *
 */
public class AnswerItem implements ModelInterface, SortableInterface, Serializable {

	private static final long serialVersionUID = 3050471824709998591L;
	private String desc;
	private String varreturn;
	
	private int idi;
	private int idri;
	private int itemorder;
	
	/**
	 * The only sort type that compare recognizes.
	 */
	public final static int SORT_TYPE_ITEMORDER = 1;
	
	
	/**
	 * Argument order is desc, varreturn, then idi, idri, itemorder.
	 */
	public AnswerItem(String desc, String varreturn, int idi, int idri, int itemorder) {
		this.desc = desc;
		this.varreturn = varreturn;
		this.idi = idi;
		this.idri = idri;
		this.itemorder = itemorder;
	}

	/**
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * @return the varreturn
	 */
	public String getVarreturn() {
		return varreturn;
	}

	/**
	 * @return the idi
	 */
	public int getIdi() {
		return idi;
	}

	/**
	 * @return the idri
	 */
	public int getIdri() {
		return idri;
	}

	/**
	 * @return the itemorder
	 */
	public int getItemorder() {
		return itemorder;
	}
	
	
	/**
	 * @param desc the desc to set
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * @param varreturn the varreturn to set
	 */
	public void setVarreturn(String varreturn) {
		this.varreturn = varreturn;
	}

	/**
	 * @param idi the idi to set
	 */
	public void setIdi(int idi) {
		this.idi = idi;
	}

	/**
	 * @param idri the idri to set
	 */
	public void setIdri(int idri) {
		this.idri = idri;
	}

	/**
	 * @param itemorder the itemorder to set
	 */
	public void setItemorder(int itemorder) {
		this.itemorder = itemorder;
	}

	/**
	 * Restituisce una stringa vuota.
	 */
	public String toXML() {
		return "";
	}

	/**
	 * To String. Restituisce tutti i campi.
	 */
	public String toString() {
		return "AnswerItem [desc=" + desc + ", varreturn=" + varreturn
				+ ", idi=" + idi + ", idri=" + idri + ", itemorder=" + itemorder
				+ "]";
	}
	
    /**
     * Orders by itemorder only when compareType is SORT_TYPE_ITEMORDER; any other type returns 0,
     * so all items count as equal. other must be an AnswerItem or the cast throws
     * ClassCastException.
     */
    public int compare(Object other, int compareType) {
    	AnswerItem aiOther = (AnswerItem) other;
    	int ret = 0;
    	if (compareType==SORT_TYPE_ITEMORDER) {
    		// Explicit comparisons instead of subtraction, which would overflow for far-apart
    		// values such as Integer.MIN_VALUE against 1.
    		if (this.getItemorder() < aiOther.getItemorder())
    			ret = -1;
    			else if (this.getItemorder() > aiOther.getItemorder())
    				ret = 1;
    	}
		return ret;
	}

}
