/*
 * Static wrapper over android.util.Log that writes under one settable tag, MDC by default, and can
 * be switched off globally.
 */
package com.belsaro.android.lib.log;

import com.belsaro.android.lib.util.StringUtil;

public class Log {

	private static boolean ENABLED = true;

	private static String LOG_TAG = "MDC";

	public static void setLogTag(String logTag) {
		Log.LOG_TAG = logTag;
	}

	public static void setEnabled(boolean enabled) {
		ENABLED = enabled;
	}

	/**
	 * Logs at info level; a null message becomes an empty string after trimming.
	 */
	public static void println(String s) {
		if (ENABLED) {
			String s1 = StringUtil.trim(s);
			android.util.Log.i(LOG_TAG,s1);
		}    	
	}

	/**
	 * Logs at error level with the class name as the message; a null class gives an empty message.
	 */
	public static void printException(Class cl,Throwable T) {
		if (ENABLED) {
			String s = (cl == null ? "" : StringUtil.trim(cl.getName()));
			android.util.Log.e(LOG_TAG,s,T);
		}    	
	}

	public static void printException(Object obj,Throwable T) {
		if (ENABLED) {
			String s = (obj == null ? "" : StringUtil.trim(obj.getClass().getName()));
			android.util.Log.e(LOG_TAG,s,T);
		}    	
	}

}
