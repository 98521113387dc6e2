/*
 * Pairs a list of field names with a list of values, both split on the "|?|" separator, and
 * returns the value for a given name as trimmed text, an int or a double. The position of a name
 * in the name list selects the value at the same position, so both lists must be in the same
 * order.
 */
package com.belsaro.smartcrm.android.sync;

import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.android.lib.util.StringTokenizer;
import com.belsaro.android.lib.util.StringUtil;

class FieldsValuesUtil {

    StringTokenizer stkFieldValue = null;
    StringTokenizer stkFieldList = null;

    public FieldsValuesUtil(String fieldList, String fieldValue){
        this.stkFieldValue = new StringTokenizer(fieldValue, "|?|");
        // Only the names are lowercased here, and getValue lowercases the requested name as well,
        // so a name lookup ignores case while the values keep their own case.
        this.stkFieldList = new StringTokenizer(fieldList.toLowerCase(), "|?|");
    }

    /**
     * Restitituisce il valore relativo al nome field passato come parametro
     * @param fileName
     * @return
     */
    private String getValue(String fileName){
        int idx = stkFieldList.getIndex(fileName.toLowerCase());
        return StringUtil.trim(stkFieldValue.getString(idx));
    }

    public String getValueString(String fileName){
        return getValue(fileName);
    }

    public int getValueInt(String fileName){
        return NumberUtil.convertStringToInteger(getValue(fileName), 0);
    }

    public double getValuedouble(String fileName){
        return NumberUtil.convertStringToDouble(getValue(fileName),0.0);
    }

    @Override
    public String toString() {
        return "FieldsValuesUtil{" +
                "stkFieldValue=" + stkFieldValue +
                ", stkFieldList=" + stkFieldList +
                '}';
    }
}
