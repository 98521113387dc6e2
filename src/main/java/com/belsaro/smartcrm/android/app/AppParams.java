/*
 * Keeps the app's settings as string key/value rows in the Config table and serves them from an
 * in-memory copy. The single instance loads every listed key from the database on creation through
 * reload(). The typed getters parse the cached strings, and each setValue writes to the cache
 * first and then to the database. setDefaultValuesIfAreBlanck checks the database itself, not the
 * cache, and fills blank keys through setValue so both stay in step. After construction, reads do
 * not touch the database again until reload() is called.
 */
package com.belsaro.smartcrm.android.app;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.smartcrm.android.model.Config;

import java.util.Hashtable;

public class AppParams {

	public static final String KEY_SERVER_URL = "serverurl";
	public static final String KEY_SERVER_USER = "serveruser";
	public static final String KEY_SERVER_PWD = "serverpwd";
	public static final String KEY_SERVER_LAST_LOGGED_USER = "serverlluser";
	public static final String KEY_SERVER_CONNECTION_TIMEOUT_MS = "serverconnectiontimeoutms";
	public static final String KEY_SERVER_READ_TIMEOUT_MS = "serverreadtimeoutms";
	public static final String KEY_NTP_CONNECTION_TIMEOUT_MS = "ntpconnectiontimeoutms";
	public static final String KEY_NTP_READ_TIMEOUT_MS = "ntpreadtimeoutms";
	public static final String KEY_REMOTE_LOGIN = "remotelogin";
	public static final String KEY_LOGIN_TYPE = "logintype";
	public static final String KEY_ADMIN_USER = "adminuser";
	public static final String KEY_ADMIN_PWD = "adminpwd";
	public static final String KEY_ADMIN_NUMERIC_PWD = "adminnumericpwd";
	public static final String KEY_BTBARCODE_URL = "btbarcodeurl";
	public static final String KEY_BTSCANNER_URL = "btscannerurl";
	public static final String KEY_LAST_SEND = "lastsend";
	public static final String KEY_LAST_RECIVE = "lastrecive";
	public static final String KEY_MAX_PREV = "maxprev";
	public static final String KEY_DB_VERSION = "dbversion";
	public static final String KEY_CUSTOM = "custom";
	public static final String KEY_LOCALIZATION_TYPE = "loctype";
	public static final String KEY_LOCALIZATION_INTERVAL_SEC = "locints";
	public static final String KEY_LOCALIZATION_MODE = "locmode";
	public static final String KEY_LOCALIZATION_POSISITION_VALID_FOR_SEC = "locpositionvalidsec";
	public static final String KEY_LOCALIZATION_POSISITION_ACCURACY_METERS = "locpositionaccuracymeters";
	public static final String KEY_SYNC_TYPE = "synctype";
	public static final String KEY_SYNC_INTERVAL_SEC = "syncinterval";
	public static final String KEY_DATACOLLECTION_TIMEOUT_SEC = "interviewtimeout";
	public static final String KEY_LANG_CODE = "lang";
	public static final String KEY_SYNC_MANUAL_REQUEST_CONFIRM = "requestsyncconfirm";
	public static final String KEY_SAVE_DATACOLLECTION_REQUEST_CONFIRM = "requestsaveinterviewconfirm";
	public static final String KEY_SPEAK_ALERTS = "speakalerts";
	public static final String KEY_BACKGROUND_IMAGE = "backgroundimage";
	public static final String KEY_USE_NTP_DATETIME = "usentpdatetime";
	public static final String KEY_NTP_DATETIME_REQUIRED = "ntpdatetimerequired";
	public static final String KEY_LOCAL_LOG_ENABLED = "locallogenabled";
	public static final String KEY_REMOTE_LOG_ENABLED = "remotelogenabled";
	public static final String KEY_REMOTE_LOG_URL = "remotelogurl";
	public static final String KEY_REMOTE_LOG_LEVEL = "remoteloglevel";
	public static final String KEY_REMOTE_LOG_FORMATPATTERN = "remotelogformatpattern";
	public static final String KEY_MEDIA_SEGMENT_FILE_SIZE_KB = "mediasegmentfilesizekb";
	public static final String KEY_MEDIA_CAPTURE_URI_SPECS = "mediacaptureurispecs";
	public static final String KEY_PRINTER_TYPE = "printertype";
	public static final String KEY_PRINTER_ID = "printerid";
	public static final String KEY_LAST_QUESTIONNAIRE_VIEWED = "lastquestionnaire";
	public static final String KEY_CM_REGISTER_ID = "cmregisterid";
	public static final String KEY_CM_REGISTERED_TO_MDC_SERVER = "cmregisteredtomdcserver";
	public static final String KEY_GUI_MIN_SCREEN_INCHES_SIZE_LANDSCAPE_SUMMARY = "guiminincheslandsummary";
	public static final String KEY_GUI_CUSTOM_SEPARATOR_BAR_COLOR = "guicustomseparatorbarcolor";
	public static final String KEY_GUI_CUSTOM_ACTION_BAR_COLOR = "guicustomactionbarcolor";
	public static final String KEY_GUI_CUSTOM_ACTION_BAR_TITLE = "guicustomactionbartitle";
	public static final String KEY_GUI_CUSTOM_ACTION_BAR_DARK_ICON = "guicustomdarkactionbaricon";
	public static final String KEY_GUI_CUSTOM_SPLASH_IMAGE = "guicustomsplashimage";
	public static final String KEY_GUI_CUSTOM_ICON_LOGO_IMAGE = "guicustomiconlogoimage";
	public static final String KEY_GUI_CUSTOM_EXIT_MESSAGE = "guicustomexitmessage";
	public static final String KEY_GUI_CUSTOM_SUMMARY_TITLE_BACKGROUND_COLOR = "guicustomsummarytitlebackgroundcolor";
	public static final String KEY_GUI_CUSTOM_SUMMARY_TITLE_BORDER_COLOR = "guicustomsummarytitlebordercolor";
	public static final String KEY_GUI_CUSTOM_SUMMARY_TITLE_TEXT_COLOR = "guicustomsummarytitletextcolor";
	public static final String KEY_GUI_CUSTOM_DASHBOARD_COLUMN_COUNT_LANDSCAPE = "guicustomdashboardcolumncountlandscape";
	public static final String KEY_GUI_CUSTOM_DASHBOARD_COLUMN_COUNT_PORTRAIT = "guicustomdashboardcolumncountportrait";
	
	/**
	 * Lazily created by getInstance; every caller shares this one instance.
	 */
	private static AppParams me = null;
	/**
	 * Cache of database values keyed by the KEY_ constants; the values loaded by reload() are
	 * never null, because getDbValue turns missing rows into empty strings.
	 */
	private Hashtable<String, String> hsValues = null;

	/**
	 * The map must exist before reload(), which clears and refills it; isCreating only changes the
	 * log text.
	 */
	private void _init(boolean isCreating) {
		hsValues = new Hashtable<String, String>();
		reload();
		Log.println("AppParams - " + (isCreating ? "Created":"Initialized") + " succesfuly.");
	}

	/**
	 * Reads one row straight from the Config table, bypassing the cache. A missing row, a null
	 * value or any database exception all give an empty string, so callers can test for blank with
	 * equals("").
	 */
	private String getDbValue(String key){
		String sRet = "";
		try {
			Config value = AppDb.getInstance().getDAOFactory().getDAOConfig().getRecord(key);
			if(value != null){
				sRet = value.getValue();
			}
		}catch (Exception e) {
			Log.printException("getValue", e);
		}
		// Keeps the result non-null, which reload() needs because Hashtable.put throws on a null
		// value.
		if(sRet == null){
			sRet = "";
		}
		return sRet;
	}
	
	/**
	 * Reads only the cache, so a key never loaded by reload() or set through setValue gets null
	 * from the map before trimming. Whitespace around stored values is removed here on reading,
	 * not when storing.
	 */
	private String getValue(String key){
		return StringUtil.trim(hsValues.get(key));
	}

	// Inserts the record, falling back to an update when the insert fails
	private void setDbValue(String key, String value){
		Config config = new Config(key, value);
		try {
			boolean addActionLog = true;
			// The change is written with an action log entry. If both the insert and the update
			// throw, the failure is only logged, and the cache already updated by setValue keeps
			// the new value.
			AppDb.getInstance().getDAOFactory().getDAOConfig().insertRecord(config, addActionLog);
		}catch (Exception e) {
			try {
				boolean addActionLog = true;
				AppDb.getInstance().getDAOFactory().getDAOConfig().updateRecord(config, addActionLog);
			}catch (Exception ex) {
				Log.printException(this, ex);
			}
		}
	}


	/**
	 * Private so that instances come only from getInstance; construction loads all settings from
	 * the database at once.
	 */
	private AppParams(){
		_init(true);
	}

	/**
	 * Creates the instance on the first call and returns the same one afterwards, so the first
	 * call costs one database query per listed key.
	 */
	public static AppParams getInstance(){
		if(me == null){
			me = new AppParams();
		}
		return me;
	}




	/**
	 * Drops the whole cache and re-reads each listed key from the database, one query per key. A
	 * key outside this list that was stored through setValue drops out of the cache after a reload
	 * and reads back as null until it is set again, even though its database row remains.
	 */
	public void reload(){
		try{ hsValues.clear(); }catch(Exception e){};
		hsValues.put(KEY_SERVER_URL, getDbValue(KEY_SERVER_URL));
		hsValues.put(KEY_SERVER_USER, getDbValue(KEY_SERVER_USER));
		hsValues.put(KEY_SERVER_PWD, getDbValue(KEY_SERVER_PWD));
		hsValues.put(KEY_SERVER_CONNECTION_TIMEOUT_MS, getDbValue(KEY_SERVER_CONNECTION_TIMEOUT_MS));
		hsValues.put(KEY_SERVER_READ_TIMEOUT_MS, getDbValue(KEY_SERVER_READ_TIMEOUT_MS));
		hsValues.put(KEY_NTP_CONNECTION_TIMEOUT_MS, getDbValue(KEY_NTP_CONNECTION_TIMEOUT_MS));
		hsValues.put(KEY_NTP_READ_TIMEOUT_MS, getDbValue(KEY_NTP_READ_TIMEOUT_MS));
		hsValues.put(KEY_SERVER_LAST_LOGGED_USER, getDbValue(KEY_SERVER_LAST_LOGGED_USER));
		hsValues.put(KEY_REMOTE_LOGIN, getDbValue(KEY_REMOTE_LOGIN));
		hsValues.put(KEY_LOGIN_TYPE, getDbValue(KEY_LOGIN_TYPE));
		hsValues.put(KEY_ADMIN_USER, getDbValue(KEY_ADMIN_USER));
		hsValues.put(KEY_ADMIN_PWD, getDbValue(KEY_ADMIN_PWD));
		hsValues.put(KEY_ADMIN_NUMERIC_PWD, getDbValue(KEY_ADMIN_NUMERIC_PWD));
		hsValues.put(KEY_BTBARCODE_URL, getDbValue(KEY_BTBARCODE_URL));
		hsValues.put(KEY_BTSCANNER_URL, getDbValue(KEY_BTSCANNER_URL));
		hsValues.put(KEY_LAST_SEND, getDbValue(KEY_LAST_SEND));
		hsValues.put(KEY_LAST_RECIVE, getDbValue(KEY_LAST_RECIVE));
		hsValues.put(KEY_MAX_PREV, getDbValue(KEY_MAX_PREV));
		hsValues.put(KEY_DB_VERSION, getDbValue(KEY_DB_VERSION));
		hsValues.put(KEY_CUSTOM, getDbValue(KEY_CUSTOM));
		hsValues.put(KEY_LOCALIZATION_TYPE, getDbValue(KEY_LOCALIZATION_TYPE));
		hsValues.put(KEY_LOCALIZATION_INTERVAL_SEC, getDbValue(KEY_LOCALIZATION_INTERVAL_SEC));
		hsValues.put(KEY_LOCALIZATION_MODE, getDbValue(KEY_LOCALIZATION_MODE));
		hsValues.put(KEY_LOCALIZATION_POSISITION_VALID_FOR_SEC, getDbValue(KEY_LOCALIZATION_POSISITION_VALID_FOR_SEC));
		hsValues.put(KEY_LOCALIZATION_POSISITION_ACCURACY_METERS, getDbValue(KEY_LOCALIZATION_POSISITION_ACCURACY_METERS));
		hsValues.put(KEY_SYNC_TYPE, getDbValue(KEY_SYNC_TYPE));
		hsValues.put(KEY_SYNC_INTERVAL_SEC, getDbValue(KEY_SYNC_INTERVAL_SEC));
		hsValues.put(KEY_DATACOLLECTION_TIMEOUT_SEC, getDbValue(KEY_DATACOLLECTION_TIMEOUT_SEC));
		hsValues.put(KEY_LANG_CODE, getDbValue(KEY_LANG_CODE));
		hsValues.put(KEY_SYNC_MANUAL_REQUEST_CONFIRM, getDbValue(KEY_SYNC_MANUAL_REQUEST_CONFIRM));
		hsValues.put(KEY_SAVE_DATACOLLECTION_REQUEST_CONFIRM, getDbValue(KEY_SAVE_DATACOLLECTION_REQUEST_CONFIRM));
		hsValues.put(KEY_SPEAK_ALERTS, getDbValue(KEY_SPEAK_ALERTS));
		hsValues.put(KEY_BACKGROUND_IMAGE, getDbValue(KEY_BACKGROUND_IMAGE));
		hsValues.put(KEY_USE_NTP_DATETIME, getDbValue(KEY_USE_NTP_DATETIME));
		hsValues.put(KEY_NTP_DATETIME_REQUIRED, getDbValue(KEY_NTP_DATETIME_REQUIRED));
		hsValues.put(KEY_LOCAL_LOG_ENABLED, getDbValue(KEY_LOCAL_LOG_ENABLED));
		hsValues.put(KEY_REMOTE_LOG_ENABLED, getDbValue(KEY_REMOTE_LOG_ENABLED));
		hsValues.put(KEY_REMOTE_LOG_URL, getDbValue(KEY_REMOTE_LOG_URL));
		hsValues.put(KEY_REMOTE_LOG_LEVEL, getDbValue(KEY_REMOTE_LOG_LEVEL));
		hsValues.put(KEY_REMOTE_LOG_FORMATPATTERN, getDbValue(KEY_REMOTE_LOG_FORMATPATTERN));
		hsValues.put(KEY_MEDIA_SEGMENT_FILE_SIZE_KB, getDbValue(KEY_MEDIA_SEGMENT_FILE_SIZE_KB));
		hsValues.put(KEY_MEDIA_CAPTURE_URI_SPECS, getDbValue(KEY_MEDIA_CAPTURE_URI_SPECS));
		hsValues.put(KEY_PRINTER_ID, getDbValue(KEY_PRINTER_ID));
		hsValues.put(KEY_PRINTER_TYPE, getDbValue(KEY_PRINTER_TYPE));
		hsValues.put(KEY_LAST_QUESTIONNAIRE_VIEWED, getDbValue(KEY_LAST_QUESTIONNAIRE_VIEWED));
		hsValues.put(KEY_CM_REGISTER_ID, getDbValue(KEY_CM_REGISTER_ID));
		hsValues.put(KEY_CM_REGISTERED_TO_MDC_SERVER, getDbValue(KEY_CM_REGISTERED_TO_MDC_SERVER));
		hsValues.put(KEY_GUI_MIN_SCREEN_INCHES_SIZE_LANDSCAPE_SUMMARY, getDbValue(KEY_GUI_MIN_SCREEN_INCHES_SIZE_LANDSCAPE_SUMMARY));
		hsValues.put(KEY_GUI_CUSTOM_SEPARATOR_BAR_COLOR, getDbValue(KEY_GUI_CUSTOM_SEPARATOR_BAR_COLOR));
		hsValues.put(KEY_GUI_CUSTOM_ACTION_BAR_COLOR, getDbValue(KEY_GUI_CUSTOM_ACTION_BAR_COLOR));
		hsValues.put(KEY_GUI_CUSTOM_ACTION_BAR_TITLE, getDbValue(KEY_GUI_CUSTOM_ACTION_BAR_TITLE));
		hsValues.put(KEY_GUI_CUSTOM_ACTION_BAR_DARK_ICON, getDbValue(KEY_GUI_CUSTOM_ACTION_BAR_DARK_ICON));
		hsValues.put(KEY_GUI_CUSTOM_SPLASH_IMAGE, getDbValue(KEY_GUI_CUSTOM_SPLASH_IMAGE));
		hsValues.put(KEY_GUI_CUSTOM_ICON_LOGO_IMAGE, getDbValue(KEY_GUI_CUSTOM_ICON_LOGO_IMAGE));
		hsValues.put(KEY_GUI_CUSTOM_EXIT_MESSAGE, getDbValue(KEY_GUI_CUSTOM_EXIT_MESSAGE));
		hsValues.put(KEY_GUI_CUSTOM_SUMMARY_TITLE_BACKGROUND_COLOR, getDbValue(KEY_GUI_CUSTOM_SUMMARY_TITLE_BACKGROUND_COLOR));
		hsValues.put(KEY_GUI_CUSTOM_SUMMARY_TITLE_BORDER_COLOR, getDbValue(KEY_GUI_CUSTOM_SUMMARY_TITLE_BORDER_COLOR));
		hsValues.put(KEY_GUI_CUSTOM_SUMMARY_TITLE_TEXT_COLOR, getDbValue(KEY_GUI_CUSTOM_SUMMARY_TITLE_TEXT_COLOR));
		hsValues.put(KEY_GUI_CUSTOM_DASHBOARD_COLUMN_COUNT_LANDSCAPE, getDbValue(KEY_GUI_CUSTOM_DASHBOARD_COLUMN_COUNT_LANDSCAPE));
		hsValues.put(KEY_GUI_CUSTOM_DASHBOARD_COLUMN_COUNT_PORTRAIT, getDbValue(KEY_GUI_CUSTOM_DASHBOARD_COLUMN_COUNT_PORTRAIT));
	}

	/**
	 * Writes a default only where the database row is blank, so values already configured are
	 * kept. Because it goes through setValue, the cache is updated too and no reload is needed.
	 * Numbers are stored as their String.valueOf text: 5.0 becomes "5.0" and 60L becomes "60".
	 */
	public void setDefaultValuesIfAreBlanck(){
		if(getDbValue(KEY_SERVER_URL).equals("")){
			// Stores an empty value, which still creates the row; later calls find it blank again
			// and write it again.
			setValue(KEY_SERVER_URL, "");
		}
		if(getDbValue(KEY_SERVER_CONNECTION_TIMEOUT_MS).equals("")){
			setValue(KEY_SERVER_CONNECTION_TIMEOUT_MS, 10000);
		}
		if(getDbValue(KEY_SERVER_READ_TIMEOUT_MS).equals("")){
			setValue(KEY_SERVER_READ_TIMEOUT_MS, 30000);
		}
		if(getDbValue(KEY_NTP_CONNECTION_TIMEOUT_MS).equals("")){
			setValue(KEY_NTP_CONNECTION_TIMEOUT_MS, 5000);
		}
		if(getDbValue(KEY_NTP_READ_TIMEOUT_MS).equals("")){
			setValue(KEY_NTP_READ_TIMEOUT_MS, 3000);
		}
		if(getDbValue(KEY_GUI_MIN_SCREEN_INCHES_SIZE_LANDSCAPE_SUMMARY).equals("")){
			// Stored as "5.0", so read it with getDoubleValue; getIntValue cannot parse it and
			// returns its default.
			setValue(KEY_GUI_MIN_SCREEN_INCHES_SIZE_LANDSCAPE_SUMMARY, 5.0);
		}
		if(getDbValue(KEY_LOGIN_TYPE).equals("")){
			setValue(KEY_LOGIN_TYPE, 0);
		}
		if(getDbValue(KEY_REMOTE_LOGIN).equals("")){
			setValue(KEY_REMOTE_LOGIN, 1);
		}
		// The built-in administrator: configtable rows that the server can change for each device.
		if(getDbValue(KEY_ADMIN_USER).equals("")){
			setValue(KEY_ADMIN_USER, "admin");
		}
		if(getDbValue(KEY_ADMIN_PWD).equals("")){
			setValue(KEY_ADMIN_PWD, "admin");
		}
		if(getDbValue(KEY_ADMIN_NUMERIC_PWD).equals("")){
			setValue(KEY_ADMIN_NUMERIC_PWD, "9876501234");
		}
		if(getDbValue(KEY_DATACOLLECTION_TIMEOUT_SEC).equals("")){
			setValue(KEY_DATACOLLECTION_TIMEOUT_SEC, 0);
		}
		if(getDbValue(KEY_SYNC_TYPE).equals("")){
			setValue(KEY_SYNC_TYPE, 0);
		}
		if(getDbValue(KEY_SYNC_INTERVAL_SEC).equals("")){
			setValue(KEY_SYNC_INTERVAL_SEC, 0);
		}
		if(getDbValue(KEY_SYNC_MANUAL_REQUEST_CONFIRM).equals("")){
			setValue(KEY_SYNC_MANUAL_REQUEST_CONFIRM, 0);
		}
		if(getDbValue(KEY_SAVE_DATACOLLECTION_REQUEST_CONFIRM).equals("")){
			setValue(KEY_SAVE_DATACOLLECTION_REQUEST_CONFIRM, 0);
		}
		if(getDbValue(KEY_LOCALIZATION_MODE).equals("")){
			setValue(KEY_LOCALIZATION_MODE, 100);
		}
		if(getDbValue(KEY_LOCALIZATION_POSISITION_VALID_FOR_SEC).equals("")){
			// The long literal selects the long overload; the stored text is "60", the same as an
			// int would give.
			setValue(KEY_LOCALIZATION_POSISITION_VALID_FOR_SEC, 60L);
		}
		if(getDbValue(KEY_LOCALIZATION_POSISITION_ACCURACY_METERS).equals("")){
			setValue(KEY_LOCALIZATION_POSISITION_ACCURACY_METERS, 10);
		}
		if(getDbValue(KEY_USE_NTP_DATETIME).equals("")){
			setValue(KEY_USE_NTP_DATETIME, 0);
		}
		if(getDbValue(KEY_PRINTER_TYPE).equals("")){
			setValue(KEY_PRINTER_TYPE, 1);
		}
		if(getDbValue(KEY_GUI_CUSTOM_SUMMARY_TITLE_BACKGROUND_COLOR).equals("")){
			setValue(KEY_GUI_CUSTOM_SUMMARY_TITLE_BACKGROUND_COLOR, "f80000");
		}
		if(getDbValue(KEY_GUI_CUSTOM_SUMMARY_TITLE_BORDER_COLOR).equals("")){
			setValue(KEY_GUI_CUSTOM_SUMMARY_TITLE_BORDER_COLOR, "c60000");
		}
		if(getDbValue(KEY_GUI_CUSTOM_SUMMARY_TITLE_TEXT_COLOR).equals("")){
			setValue(KEY_GUI_CUSTOM_SUMMARY_TITLE_TEXT_COLOR, "ffffff");
		}
		if(getDbValue(KEY_GUI_CUSTOM_DASHBOARD_COLUMN_COUNT_LANDSCAPE).equals("")){
			setValue(KEY_GUI_CUSTOM_DASHBOARD_COLUMN_COUNT_LANDSCAPE, 1);
		}
		if(getDbValue(KEY_GUI_CUSTOM_DASHBOARD_COLUMN_COUNT_PORTRAIT).equals("")){
			setValue(KEY_GUI_CUSTOM_DASHBOARD_COLUMN_COUNT_PORTRAIT, 1);
		}
	}

	/**
	 * Parses the cached string. A blank, missing or non-integer value such as "abc" or "5.0"
	 * silently returns defaultValue instead of throwing.
	 */
	public int getIntValue(String key, int defaultValue) {
		int iRet = defaultValue;
		try {
			iRet = Integer.parseInt(getValue(key));
		}catch (Exception e) {
		}
		return iRet;
	}

	/**
	 * Same as the two-argument form, with 0 as the fallback.
	 */
	public int getIntValue(String key) {
		return getIntValue(key, 0);
	}

	/**
	 * An empty cached value counts as unset, so a key stored as "" returns defValue.
	 */
	public String getStringValue(String key, String defValue) {
		String sRet = getValue(key);
		if(sRet == null || sRet.equals("")){
			sRet = defValue;
		}
		return sRet;
	}

	public String getStringValue(String key) {
		return getStringValue(key, "");
	}

	/**
	 * Unlike getIntValue, a parse failure is logged and 0 is returned, so a blank key gives 0 plus
	 * a log entry.
	 */
	public long getLongValue(String key) {
		long lRet = 0;
		try {
			lRet = Long.parseLong(getValue(key));
		}catch (Exception e) {
			Log.printException(this, e);
		}
		return lRet;
	}

	/**
	 * Returns 0.0 for a blank or unparsable value and logs the failure; integer text such as "10"
	 * parses as 10.0.
	 */
	public double getDoubleValue(String key) {
		double dRet = 0;
		try {
			dRet = Double.parseDouble(getValue(key));
		}catch (Exception e) {
			Log.printException(this, e);
		}
		return dRet;
	}

	/**
	 * A null key or value is ignored without error. The cache is updated before the database, so a
	 * failed database write still leaves the new value visible in memory until the next reload().
	 */
	public void setValue(String key, String value){
		if(key != null && value != null){
			hsValues.put(key, value);
			setDbValue(key, value);
		}
	}

	/**
	 * Stores the decimal text through the String overload, so 10000 becomes "10000".
	 */
	public void setValue(String key, int value){
		setValue(key, String.valueOf(value));
	}

	public void setValue(String key, long value){
		setValue(key, String.valueOf(value));
	}

	/**
	 * String.valueOf(double) adds a fractional part for whole numbers, so 5 is stored as "5.0".
	 */
	public void setValue(String key, double value){
		setValue(key, String.valueOf(value));
	}

	

}
