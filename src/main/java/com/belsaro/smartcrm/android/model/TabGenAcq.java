/*
 * Describes one input field of an acquisition form: its description, a type code, a display order,
 * a read-only marker and ten string custom values, some of which hold limits and flags. The limit
 * getters parse custom1 to custom4 through NumberUtil, passing the widest or most permissive bound
 * as the default. The flag checks search the pipe-delimited custom6 for tokens, getMacroTipo folds
 * the five input types into three groups, and compare orders fields by acqorder for
 * SortableInterface.
 */
package com.belsaro.smartcrm.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.android.lib.modelinterface.SortableInterface;
import com.belsaro.android.lib.util.NumberUtil;

import java.io.Serializable;

public class TabGenAcq implements ModelInterface, SortableInterface, Serializable {
	
	/**
	 * Fixed serialization id; changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -65632316049607344L;

	//----------------------------------------------------------------
	// ACQUISITION DEFINITIONS
	//----------------------------------------------------------------
	  
    // Types
	public static final int TGA_TYPE_INTEGER = 1;
    public static final int TGA_TYPE_DECIMAL = 2;
    public static final int TGA_TYPE_TEXT = 3;
    public static final int TGA_TYPE_DATE = 4;
    public static final int TGA_TYPE_TIME = 5;
	
    /**
     * Groups returned by getMacroTipo; integer, decimal and text all share the text group.
     */
    public static final int TGA_MACRO_TYPE_TEXT = 10;
    public static final int TGA_MACRO_TYPE_DATE = 20;
    public static final int TGA_MACRO_TYPE_TIME = 30;

    // Sort types
    public static final int SORT_TYPE_ITEMORDER = 1;
    
	// Separator
	public static final String MULTI_VALUES_SEPARATOR = "||";
	public static final String FIELD_VALUES_SEPARATOR = "|";
	public static final String FIELD_VALUES_SEPARATOR_SPECS = ":";
	
    private String custom1;   // OPTIONAL MIN VALUE ALLOWED FOR INTEGER AND DECIMAL 
	private String custom10;
	private String custom2;   // OPTIONAL MAX VALUE ALLOWED FOR INTEGER AND DECIMAL 
	private String custom3;   // OPTIONAL MIN NUMBER OF CHARS ALLOWED FOR TEXT 
	private String custom4;   // OPTIONAL MAX NUMBER OF CHARS ALLOWED FOR TEXT
	private String custom5;
	private String custom6;   // FLAGS: |RQ| REQUIRED, |MF|/|MO| MAPS ADDRESS ACQUISITION OBLIGATORY/OPTIONAL
	private String custom7;
	private String custom8;
    private String custom9;
    private String descrizione;   
    /**
     * Sort key used by compare.
     */
    private int acqorder = 0;
    private int idacq = 0; 
    private int idgracq = 0;
    /**
     * Any value above zero makes isReadOnly true.
     */
    private int readonly = 0;
    /**
     * Holds one of the TGA_TYPE_ codes; a value outside them gives macro type 0.
     */
    private int tipo = 0;
    
    
	public TabGenAcq(String custom1, String custom10, String custom2, String custom3, String custom4, String custom5,
			String custom6, String custom7, String custom8, String custom9, String descrizione, int acqorder, int idacq,
			int idgracq, int readonly, int tipo) {
		super();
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
		this.acqorder = acqorder;
		this.idacq = idacq;
		this.idgracq = idgracq;
		this.readonly = readonly;
		this.tipo = tipo;
		
		
	}

	public String getCustom1() {
		return custom1;
	}

	public String getCustom10() {
		return custom10;
	}

	public String getCustom2() {
		return custom2;
	}

	public String getCustom3() {
		return custom3;
	}

	public String getCustom4() {
		return custom4;
	}

	public String getCustom5() {
		return custom5;
	}

	public String getCustom6() {
		return custom6;
	}

	public String getCustom7() {
		return custom7;
	}

	public String getCustom8() {
		return custom8;
	}

	public String getCustom9() {
		return custom9;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public int getAcqorder() {
		return acqorder;
	}

	public int getIdacq() {
		return idacq;
	}

	public int getIdgracq() {
		return idgracq;
	}

	public int getReadonly() {
		return readonly;
	}

	public int getTipo() {
		return tipo;
	}

	public void setCustom1(String custom1) {
		this.custom1 = custom1;
	}


	public void setCustom10(String custom10) {
		this.custom10 = custom10;
	}


	public void setCustom2(String custom2) {
		this.custom2 = custom2;
	}


	public void setCustom3(String custom3) {
		this.custom3 = custom3;
	}


	public void setCustom4(String custom4) {
		this.custom4 = custom4;
	}


	public void setCustom5(String custom5) {
		this.custom5 = custom5;
	}


	public void setCustom6(String custom6) {
		this.custom6 = custom6;
	}


	public void setCustom7(String custom7) {
		this.custom7 = custom7;
	}


	public void setCustom8(String custom8) {
		this.custom8 = custom8;
	}


	public void setCustom9(String custom9) {
		this.custom9 = custom9;
	}


	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}


	public void setAcqorder(int acqorder) {
		this.acqorder = acqorder;
	}


	public void setIdacq(int idacq) {
		this.idacq = idacq;
	}


	public void setIdgracq(int idgracq) {
		this.idgracq = idgracq;
	}


	public void setReadonly(int readonly) {
		this.readonly = readonly;
	}


	public void setTipo(int tipo) {
		this.tipo = tipo;
	}
	
	
	
	
	
	public int getMinIntegerValueLimit(){
		
		// Integer.MIN_VALUE is passed as the default, the widest int, so the default imposes no
		// lower bound.
		return NumberUtil.convertStringToInteger(getCustom1(), Integer.MIN_VALUE);
		
	}
	
	public int getMaxIntegerValueLimit(){
		
		// Likewise Integer.MAX_VALUE as the default imposes no upper bound.
		return NumberUtil.convertStringToInteger(getCustom2(), Integer.MAX_VALUE);
		
	}
	
	
	public double getMinDoubleValueLimit(){
		
		// Double.MIN_VALUE is the smallest positive value, so use the most negative one
		return NumberUtil.convertStringToDouble(getCustom1(), -Double.MAX_VALUE);
		
	}
	
	public double getMaxDoubleValueLimit(){
		
		// Double.MAX_VALUE as the default mirrors -Double.MAX_VALUE for the minimum.
		return NumberUtil.convertStringToDouble(getCustom2(), Double.MAX_VALUE);
		
	}
	
	public int getMinCharsLenght(){
		
		// A default of 0 means no minimum length.
		return NumberUtil.convertStringToInteger(getCustom3(), 0);
		
	}
	
	public int getMaxCharsLenght(){
		
		// The default maximum length is 255 characters.
		return NumberUtil.convertStringToInteger(getCustom4(), 255);
		
	}
	
	
	public boolean isReadOnly() {

		// Only the sign matters; 0 or a negative value means editable.
		return getReadonly() > 0;
		
	}
	
	public boolean isRequired() {
        
        boolean bRet = false; 
        
        // custom6 must be non-null. Tokens share their delimiting pipes, so "|RQ|MF|" marks the
        // field both required and obligatory for maps address acquisition.
        if(getCustom6().indexOf("|RQ|")>=0){    	
        	bRet = true;    	
        }
        
        return bRet;
        
    }

    public boolean isMapsAddressAcquireObligatory() {
        
        boolean bRet = false; 
        
        // "|MF|" and "|MO|" are tested independently; a string holding both makes both methods
        // return true.
        if(getCustom6().indexOf("|MF|")>=0){    	
        	bRet = true;    	
        }
        
        return bRet;
        
    }
    
    public boolean isMapsAddressAcquireOptional() {
        
        boolean bRet = false; 
        
        if(getCustom6().indexOf("|MO|")>=0){    	
        	bRet = true;    	
        }
        
        return bRet;
        
    }
    
    
    /**
     * For example tipo 2 (decimal) falls through to TGA_MACRO_TYPE_TEXT (10), tipo 5 gives 30, and
     * an unknown tipo such as 0 returns 0.
     */
    public int getMacroTipo(){
    	
    	int macroTipo = 0;
    	
    	int tp = getTipo();
    	
    	switch (tp) {
    	
	    	case TGA_TYPE_INTEGER:
	    	case TGA_TYPE_DECIMAL:
	    	case TGA_TYPE_TEXT:
	    		macroTipo = TGA_MACRO_TYPE_TEXT;
	    		break;
	    	case TGA_TYPE_DATE:
	    		macroTipo = TGA_MACRO_TYPE_DATE;
	    		break;
	    	case TGA_TYPE_TIME:
	    		macroTipo = TGA_MACRO_TYPE_TIME;	
	    		break;
	    		
    	}

    	return macroTipo;
    	
    }
    
    
	
	





	@Override
	public int compare(Object other, int compareType) {
		
		int ret = 0;
		
		// Throws ClassCastException if other is not a TabGenAcq.
		TabGenAcq tgaOther = (TabGenAcq) other;
		
		// Only SORT_TYPE_ITEMORDER is compared; any other compareType reports the two as equal.
		if(compareType == SORT_TYPE_ITEMORDER){
		
			// Returns -1, 0 or 1; for example acqorder 3 against 7 gives -1, and equal orders give
			// 0.
			if(this.getAcqorder() < tgaOther.getAcqorder()){
				
				ret = -1;
				
			}else if(this.getAcqorder() > tgaOther.getAcqorder()){
				
				ret = 1;
				
			}
			
		}
		
		return ret;
		
	}




	@Override
	public String toXML() {
		
		return null;
		
	}




	@Override
	public String toString() {
		return "TabGenAcq [custom1=" + custom1 + ", custom10=" + custom10
				+ ", custom2=" + custom2 + ", custom3=" + custom3
				+ ", custom4=" + custom4 + ", custom5=" + custom5
				+ ", custom6=" + custom6 + ", custom7=" + custom7
				+ ", custom8=" + custom8 + ", custom9=" + custom9
				+ ", descrizione=" + descrizione + ", acqorder=" + acqorder
				+ ", idacq=" + idacq + ", idgracq=" + idgracq + ", readonly="
				+ readonly + ", tipo=" + tipo + "]";
	}
    
  
	
}
