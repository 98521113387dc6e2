/*
 * Uploads a byte array as consecutive fixed-size segments, one HttpMultipartRequest per segment,
 * and stops at the first send that returns false. Every request carries the caller's params plus
 * filesegmenttot and the 1-based filesegmentcount, and the listener gets the byte offset before
 * each segment. The data reference is dropped when send finishes, so each instance sends once.
 */
package com.belsaro.android.lib.io;

import java.util.Hashtable;

public class HttpSplitMultipartRequest {

	private byte[] data = null;
	private String name = null;
	private String url = null;
	private String fileType = null;
	private Hashtable params = null;
	private int splitSize = 0;
	
	private HttpSplitMultipartRequestListener hsmrl = null;

	public HttpSplitMultipartRequest(byte[] data, String name, String url, String fileType, Hashtable params, int splitSize) {
		this.data =  data;
		this.name =  name;
		this.url = url;
		this.fileType = fileType;
		this.params = params;
		this.splitSize = splitSize;
	}

	public void setHttpSplitMultipartRequestListener(HttpSplitMultipartRequestListener hsmrl) {
		this.hsmrl = hsmrl;
	}
	
	public boolean send() throws Exception {
		boolean bRet = true;
		int totBytes = data.length;
		// splitSize must be positive. For 2500 bytes and a splitSize of 1000 there are two full
		// blocks, a 500-byte remainder and three segments, sent from offsets 0, 1000 and 2000.
		int totBlocks = totBytes/splitSize;
		int modBlock = totBytes%splitSize;
		int fileSegmentTot = totBlocks;
		if (modBlock > 0) {
			fileSegmentTot++;
		}
		try {
			
			// These keys are written into the caller's Hashtable, which every segment request
			// receives.
			params.put("filesegmenttot", String.valueOf(fileSegmentTot));
			
			int offset = 0;
			byte[] segmentData = new byte[splitSize];
			for (int i=0; i<totBlocks; i++) {

				offset = i*splitSize;

				if (hsmrl != null) {
					hsmrl.onSendProgress(name, offset, totBytes);
				}
				
				params.put("filesegmentcount",String.valueOf(i+1));

				System.arraycopy(data, offset, segmentData, 0, splitSize);

				HttpMultipartRequest hmr = new HttpMultipartRequest(segmentData, name, url, fileType, params);
				bRet = hmr.send();
				if (!bRet) {
					break;
				}

			}

			if (bRet && modBlock > 0) {

				offset = totBlocks*splitSize;

				if (hsmrl != null) {
					hsmrl.onSendProgress(name, offset, totBytes);
				}
				
				params.put("filesegmentcount",String.valueOf(totBlocks+1));

				segmentData = new byte[modBlock];
				System.arraycopy(data, offset, segmentData, 0, modBlock);

				HttpMultipartRequest hmr = new HttpMultipartRequest(segmentData, name, url, fileType, params);
				bRet = hmr.send();

			}

		} finally {
			data = null;
		}
		return bRet;
	}
	
}
