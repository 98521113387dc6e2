package com.belsaro.android.lib.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Inflates a gzip stream held in memory.
 */
public class GZipUncompress {

	/**
	 * Inflates a whole gzip byte array into a new array; corrupt or non-gzip input throws
	 * IOException.
	 */
	public static byte[] uncompress(byte[] data) throws IOException {
		GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(data));
		try {
			// Starts at four times the compressed size; the stream grows past that when needed.
			ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length * 4);
			byte[] buffer = new byte[4096];
			int read;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((read = gis.read(buffer)) > 0) {
				bos.write(buffer, 0, read);
			}
			return bos.toByteArray();
		} finally {
			gis.close();
		}
	}
}
