package com.belsaro.smartcrm.android.sync;

/**
 * Called once per appended record with the table name and its 1-based running count for that
 * table.
 */
interface OutputWriterListener {
	/**
	 * Stato avanzamento scaricamento dati.
	 * @param tabname
	 * @param numRecTab
	 */
	void onProcessOutRecord(String tabname, int numRecTab);
}
