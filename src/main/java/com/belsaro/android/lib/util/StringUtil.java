/*
 * String helpers for padding, trimming, single-quote escaping, hex conversion and counting;
 * methods that call trim treat a null input as empty.
 */
package com.belsaro.android.lib.util;

public class StringUtil {

	/**
	 * Fifty spaces, the upper bound for getSpace.
	 */
	private static final String multiSpace = getStringOf(' ',50);
	
	public static String getStringOf(char ch, int len) {
		String sRet = "";
		for (int i=0;i<len;i++) {
			sRet += ch;
		}
		return sRet;
	}

	/**
	 * Pads with spaces up to len; a longer s is returned unchanged.
	 */
	public static String getStringEndFill(String s, int len) {
		String sRet = s;
		for (int i=0;i<len-s.length();i++) {
			sRet += " ";
		}
		return sRet;
	}

	public static String getStringEndFillOf(String s, int len, char ch) {
		String sRet = s;
		for (int i=0;i<len-s.length();i++) {
			sRet += String.valueOf(ch);
		}
		return sRet;
	}

	public static String getSpace(int c) {
		// A negative count gives one space; a count above 50 throws
		// StringIndexOutOfBoundsException.
		int i = (c < 0 ? 1 : c);
		return multiSpace.substring(0, i);
	}

	public static String trim(String s) {
		String sRet = "";
		if (s != null) {
			sRet = s.trim();
		}
		return sRet;
	}
	
	public static String trimAndRemoveNewLine(String s) {
		return trim(s).replace('\n',' ');
	}

	/**
	 * Wraps the text in single quotes and doubles any quote inside, so it's becomes 'it''s'; null
	 * gives ''.
	 */
	public static String quote(String s) {
		String sQuote = "";
		if (s == null) {
			s = "";
		}
		for (int i=0;i<s.length();i++) {
			String sCh = s.substring(i, i+1);
			if (sCh.equalsIgnoreCase("'")) {
				sQuote += sCh + sCh;
			} else {
				sQuote += sCh;
			}
		}
		return "'" + sQuote + "'";
	}

	public static String replace(String s, String repl, String replWith) {
		String sRet = trim(s);
		return sRet.replace(repl, replWith);
	}
	
	final static byte[] HEX_CHAR_TABLE = { (byte)'0', (byte)'1', (byte)'2', (byte)'3', 
		                                   (byte)'4', (byte)'5', (byte)'6', (byte)'7',
		                                   (byte)'8', (byte)'9', (byte)'a', (byte)'b', 
		                                   (byte)'c', (byte)'d', (byte)'e', (byte)'f'    };     
	
	/**
	 * Writes two lowercase digits per byte, high nibble first; masking with 0xFF keeps negative
	 * bytes in 0..255, so {0x0F, (byte)0xA0} gives "0fa0".
	 */
	public static String getHexString(byte[] raw) {
		
	    byte[] hex = new byte[2 * raw.length];
	    int index = 0;

	    for (byte b : raw) {
	      int v = b & 0xFF;
	      hex[index++] = HEX_CHAR_TABLE[v >>> 4];
	      hex[index++] = HEX_CHAR_TABLE[v & 0xF];
	    }

	    return new String(hex);	
	} 
	
	/**
	 * Reads two hex digits per byte, the inverse of getHexString; an odd-length string throws when
	 * the missing second digit is read.
	 */
	public static byte[] getByteArray(String hexString) {
		
	    int len = hexString.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
	                             + Character.digit(hexString.charAt(i+1), 16));
	    }
	    return data;
	}	
	
	public static int countOccurrences(String s, String occurrence) {
		
		int iRet = 0;
		
		// Both arguments are trimmed first, and a null or blank argument gives 0.
		String sTmp = trim(s);
		
		if (sTmp.length() > 0) {
			String sOcc = trim(occurrence);
			// Counts non-overlapping substring matches. ("banana", "an") gives 2.
			if (sOcc.length() > 0) {
				int idx = sTmp.indexOf(sOcc);
				while (idx >= 0) {
					iRet++;
					idx = sTmp.indexOf(sOcc, idx + sOcc.length());
				}
			}
		}
		
		return iRet;
	}
	
	public static boolean isNumber(String s) {
		
		boolean bRet = false;
		
		try {
			// Accepts anything Double.parseDouble does, such as "1e3", "NaN" or padded text; null
			// gives false.
			Double.parseDouble(s);
			bRet = true;
		} catch(Exception e) {}
		
		return bRet;
	}
}
