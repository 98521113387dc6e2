/*
 * Lenient number parsing that falls back to a default instead of throwing, plus helpers for
 * decimal truncation and rounding.
 */
package com.belsaro.android.lib.util;

import java.math.BigDecimal;

public class NumberUtil {
	
	/**
	 * Powers of ten: the entry at index n equals 10 to the n, up to one million.
	 */
	public final static int[] MULTIPLY = {1,10,100,1000,10000,100000,1000000};
	
	public static int convertStringToInteger(String s) {
		return convertStringToInteger(s, 0);
	}
	
	/**
	 * Any parse failure, including null, blank or space-padded text, returns def.
	 */
	public static int convertStringToInteger(String s, int def) {
		int iRet = def;
		try {
			Integer val = Integer.parseInt(s);
			iRet = val;
		} catch (Exception e) {}		
		return iRet;
	}

	public static long convertStringToLong(String s) {
		return convertStringToLong(s, 0);
	}
	
	public static long convertStringToLong(String s, long def) {
		long iRet = def;
		try {
			Long val = Long.parseLong(s);
			iRet = val;
		} catch (Exception e) {}
		return iRet;
	}

	public static double convertStringToDouble(String s) {
		return convertStringToDouble(s, 0);
	}
	
	public static double convertStringToDouble(String s, double def) {
		double dRet = def;
		try {
			Double val = Double.valueOf(s);
			dRet = val;
		}
		catch (Exception e) {
			try {
				String s1 = convertPointToCommaAndCommaToPoint(s);
				Double val = Double.valueOf(s1);
				dRet = val;
			} catch (Exception e1) {}
		}
		return dRet;
	}

	/**
	 * Truncates toward zero at two decimals: 3.14159 gives 3.14 and -1.239 gives -1.23.
	 */
	public static double fissa2Decimali (double value) {
		long TempValue = new BigDecimal(Double.toString(value)).movePointRight(2).longValue();
		return (double)TempValue/100;
	}
	
	/**
	 * Reads the third decimal digit: 1.236 has digit 6, so 0.005 is added to give 1.241, while
	 * 1.2345 has digit 4 and is returned unchanged.
	 */
	public static double arrotonda3 (double value) {
		long TempValue = new BigDecimal(Double.toString(value)).movePointRight(3).longValue();
		long mod = TempValue%10;
		return (mod >= 5 ? value+0.005 : (mod <= -5 ? value-0.005 : value));
	}
	
	private static String convertPointToCommaAndCommaToPoint(String s) {

		StringBuffer sData = new StringBuffer(s);
		int size = sData.length();
		for (int i=0;i<size;i++) {
			if (sData.charAt(i) == '.') {
				sData.setCharAt(i,',');
			} else if (sData.charAt(i) == ',') {
				sData.setCharAt(i,'.');
			}
		}

		return sData.toString();

	}
	
}
