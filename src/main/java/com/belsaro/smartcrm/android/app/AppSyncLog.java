/*
 * Records the outcome of each sync as one text line appended to a private app file, and reads the
 * lines back for display. LogSync turns a record into a line of four fields joined by "||" and
 * parses such lines back. getLogs returns the records newest first, and getHtmlLogLines renders
 * each one as colored HTML. The file is deleted when a read finds it has reached the size limit.
 */
package com.belsaro.smartcrm.android.app;

import android.content.Context;
import android.text.TextUtils;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.android.lib.util.StringTokenizer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Vector;

public class AppSyncLog {

	/**
	 * Entry count at which getLogs deletes the file.
	 */
	private static final int MAX_LOG_COUNT = 2000;	
	private static final String LOG_SYNC_FILENAME = "mdclogsync.log";
	private static AppSyncLog me = null;
	
	/**
	 * A record built for writing holds a Date, while one parsed from the file holds the date as
	 * its stored text instead.
	 */
	public class LogSync{
		
		private static final String FIELD_DELIMITER = "||";
		
		private Date dateTime;
		private String sDateTime;
		private boolean syncDone;
		private String message;
		private String error;
		
		
		public LogSync(boolean syncDone, String message, String error) {
			dateTime = new Date();
			this.syncDone = syncDone;
			this.message = message;
			this.error = error;
		}
		
		/**
		 * Splits on FIELD_DELIMITER and takes tokens 1 to 4 in the order toString writes them. The
		 * sync flag is true for any number above 0, so "1" maps to true and "0" to false.
		 */
		public LogSync(String lineToParse) {
			StringTokenizer stk = new StringTokenizer(lineToParse, FIELD_DELIMITER);
			sDateTime = stk.getString(1);
			syncDone = NumberUtil.convertStringToInteger(stk.getString(2)) > 0;
			message = stk.getString(3);
			error = stk.getString(4);
		}
		
		/**
		 * @return the dateTime
		 */
		public String getStringDateTime() {
			return sDateTime;
		}

		/**
		 * @return the syncDone
		 */
		public boolean isSyncDone() {
			return syncDone;
		}

		/**
		 * @return the message
		 */
		public String getMessage() {
			return message;
		}

		/**
		 * @return the error
		 */
		public String getError() {
			return error;
		}

		/**
		 * Newlines in message and error become spaces so each record takes exactly one line, which
		 * getLogs relies on when it reads line by line; null fields are written as "null".
		 */
		@Override
		public String toString(){
			String sRet = "";
			String date = AppDateTime.convertDateToString(this.dateTime, 2);
			String time = AppDateTime.convetTimeToString(this.dateTime, 20);
			sRet = sRet + date + " " + time + FIELD_DELIMITER;
			sRet = sRet + (this.syncDone ? "1":"0") + FIELD_DELIMITER;
			sRet = sRet + String.valueOf(message).replace("\r", " ").replace("\n", " ") + FIELD_DELIMITER;
			sRet = sRet + String.valueOf(error).replace("\r", " ").replace("\n", " ") + "\n";
			return sRet;
		}
		
		/**
		 * Successful syncs render green and failed ones red; each text part is HTML-escaped so
		 * that message content cannot break the markup.
		 */
		public String toHtmlString(){
			String sRet = "";
			sRet = sRet + "<font color=\"" + (this.syncDone ? "green":"red") + "\">";
				sRet = sRet + "<b>" + TextUtils.htmlEncode(String.valueOf(this.sDateTime)) + "</b>";
				sRet = sRet + "&nbsp;" + TextUtils.htmlEncode(String.valueOf(this.message));
				sRet = sRet + "&nbsp;" + TextUtils.htmlEncode(String.valueOf(this.error));
			sRet = sRet + "</font><br/><br/>";
			return sRet;
		}

	}

	
	private void _init(boolean isCreating) {
		Log.println("LogSyncUtil - " + (isCreating ? "Created":"Initialized") + " succesfuly.");
	}

	private AppSyncLog(){
		_init(true);
	}

	public static AppSyncLog getInstance(){
		if(me == null){
			me = new AppSyncLog();
		}
		return me;
	}

	public void addSyncLog(LogSync log){
		writeLog(log.toString());
	}

	public Vector<String> getHtmlLogLines(){
		Vector<String> vRet = new Vector<String>();
		Vector<LogSync> vLogs = getLogs();
		int s = vLogs.size();
		for(int i=0; i<s; i++){
			LogSync log = vLogs.get(i);
			vRet.add(log.toHtmlString());
		}
		return vRet;
	}
	
	// Returns the logged entries, newest first; the log file is cleared once it reaches MAX_LOG_COUNT entries
	public Vector<LogSync> getLogs(){
		Vector<LogSync> vRet = new Vector<LogSync>();
		FileInputStream fIn = null;
		BufferedReader br = null;
		try {
			 fIn = App.getInstance().openFileInput (LOG_SYNC_FILENAME );
	         br = new BufferedReader (new InputStreamReader (fIn));
	         String strLine = null;

	         while (null != (strLine = br.readLine())) {
				  LogSync log = new LogSync(strLine);
				  // Inserting at index 0 reverses the file order, which gives newest first.
				  vRet.insertElementAt(log, 0);
	         }
		} 
		catch (Exception e) {
			// A missing file ends up here and yields an empty list.
			Log.printException(this, e);
		}
		finally{
			try{ br.close(); fIn.close(); }catch(Exception e){};
		}
		// The file is removed, but the entries already read are still returned by this call.
		if(vRet.size() >= MAX_LOG_COUNT){
			clear();
		}
		return vRet;
	}

	
	public void clear(){
		try{
			App.getInstance().deleteFile(LOG_SYNC_FILENAME);
		} catch (Exception e) {
			Log.printException(this, e);
		}
	}

	private void writeLog(String data){
		FileOutputStream fOut = null;
		OutputStreamWriter osw = null;
		try {
			// MODE_APPEND adds to the existing file and creates it when it is absent.
			fOut= App.getInstance().openFileOutput(LOG_SYNC_FILENAME, Context.MODE_APPEND);
			osw = new OutputStreamWriter(fOut);
			osw.write(data);
			osw.flush();
		} catch (Exception e) {
			Log.printException(this, e);
		}
		finally{
			try{ osw.close(); fOut.close(); }catch(Exception e){};
		}
	}


}
