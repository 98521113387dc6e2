/*
 * Writes a multipart/form-data body by hand over HttpURLConnection. Each params entry becomes a
 * text part, then data becomes one part named "file" with the given file name and content type,
 * and the final boundary closes the body. send returns true only on HTTP 200, throws on connection
 * or I/O failure, and disconnects in every case.
 */
package com.belsaro.android.lib.io;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * One multipart/form-data POST: the params as text parts, then the data as a file part.
 */
public class HttpMultipartRequest {

	/**
	 * Separator written before each part; no part's content may contain it, since the body is
	 * split on it.
	 */
	private static final String BOUNDARY = "----BelsaroMultipartBoundary7MA4YWxkTrZu0gW";
	private static final String CRLF = "\r\n";

	private byte[] data = null;
	private String fileName = null;
	private String url = null;
	private String fileType = null;
	private Hashtable params = null;

	public HttpMultipartRequest(byte[] data, String fileName, String url, String fileType, Hashtable params) {
		this.data = data;
		this.fileName = fileName;
		this.url = url;
		this.fileType = fileType;
		this.params = params;
	}

	public boolean send() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			DataOutputStream os = new DataOutputStream(conn.getOutputStream());
			// params must not be null; Hashtable enumeration order decides the order of the text
			// parts.
			Enumeration keys = params.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				os.writeBytes("--" + BOUNDARY + CRLF);
				// writeBytes keeps only the low byte of each char, so keys and fileName go out
				// correctly only in single-byte text; values are encoded as UTF-8.
				os.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + CRLF + CRLF);
				os.write(String.valueOf(params.get(key)).getBytes("UTF-8"));
				os.writeBytes(CRLF);
			}
			os.writeBytes("--" + BOUNDARY + CRLF);
			os.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"" + CRLF);
			os.writeBytes("Content-Type: " + fileType + CRLF + CRLF);
			os.write(data);
			// The boundary followed by "--" marks the end of the body.
			os.writeBytes(CRLF + "--" + BOUNDARY + "--" + CRLF);
			os.flush();
			os.close();

			// Reading the status completes the exchange; any status other than 200, such as 201 or
			// 204, gives false.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} finally {
			conn.disconnect();
		}
	}
}
