/*
 * Runs blocking HTTP POST exchanges with a sync server to register an id, check a login, and do a
 * full two-way data sync. Each exchange opens a connection through makeAndSetHttpURLConnection,
 * writes a command header and UTF fields with a DataOutputStream, closes the output, requires HTTP
 * 200, then reads int status codes. For a data sync it also reads a length-prefixed gzip payload
 * that InputReader loads. syncData chains the steps in order: OutputWriter builds the outgoing
 * data, the main exchange runs, a paged tabgen loop follows when the server returns a session id,
 * then pending photos are uploaded to the media URL. Progress goes to three optional listeners,
 * and flags collected from InputReader callbacks are handed to the listener when syncData ends.
 */
package com.belsaro.smartcrm.android.sync;

import android.content.Context;

import com.belsaro.android.lib.io.HttpSplitMultipartRequest;
import com.belsaro.android.lib.io.HttpSplitMultipartRequestListener;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.GZipUncompress;
import com.belsaro.smartcrm.android.app.App;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.app.AppParams;
import com.belsaro.smartcrm.android.dao.DAOPhotoToSend;
import com.belsaro.smartcrm.android.model.PhotoToSend;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implements the reader, writer and multipart-request listener interfaces so it can pass their
 * progress on to its own listeners and collect the flags InputReader reports.
 */
class SyncClient implements InputReaderListener, OutputWriterListener, HttpSplitMultipartRequestListener {

	private static final boolean DEBUG = true;

	/**
	 * Each command is sent as the first UTF string, joined with the client version and protocol
	 * tag, e.g. CMD_LOGIN + "-" + version + "-SYV:1".
	 */
	private static final String CMD_CM_REGISTER = "CMD_CM_REGISTER";
	private static final String CMD_LOGIN = "CMD_LOGIN";
	private static final String CMD_SYNCDATA = "CMD_SYNCDATA";
	private static final String CMD_TABGEN = "CMD_TABGEN";

	static final String SYNC_FIELD_VALUE_SEPARATOR = "|?|";
	static final String SYNC_PROTOCOL_VERSION = "SYV:1";
	static final int SYNC_OPCODE_INSERT = 1;
	static final int SYNC_OPCODE_UPDATE = 2;
	static final int SYNC_OPCODE_DELETE = 3;
	static final int SYNC_DATAFILE_VERSION = 1;

	private static final int GET_TYPE_DATA = 1;


	/**
	 * Status codes are read as raw ints from the response body; a failed read leaves the caller's
	 * variable at 0, which equals SRV_RET_CODE_LOGIN_ERROR.
	 */
	private static final int SRV_RET_CODE_CMREGISTERID_OK = 40;
	private static final int SRV_RET_CODE_CMREGISTERID_ERROR = 41;
	private static final int SRV_RET_CODE_LOGIN_OK = 1;
	private static final int SRV_RET_CODE_LOGIN_ERROR = 0;
	private static final int SRV_RET_CODE_LOADDATA_OK = 10;
	private static final int SRV_RET_CODE_LOADDATA_ERROR = 11;
	private static final int SRV_RET_CODE_UNLOADATA_OK = 20;
	private static final int SRV_RET_CODE_UNLOADDATA_ERROR = 21;
	/**
	 * In the tabgen loop, 31 asks the client for another round and 30 marks the last page; both
	 * carry a payload.
	 */
	private static final int SRV_RET_CODE_UNLOADTGDATA_OK_LAST = 30;
	private static final int SRV_RET_CODE_UNLOADTGDATA_OK_MORE = 31;

	/**
	 * All three listeners are optional, and every call to them is guarded by a null check.
	 */
	private SyncClientListener scl = null;
	private SyncClientLoginListener scll = null;
	private SyncClientCmRegisterListener sclr = null;

	private String mdcMainSyncUrl = null;
	private String mdcMediaSyncUrl = null;

	/**
	 * These results are filled in by onDeleteAllCommand and onEndProcessInputData during loading
	 * and passed to onSCLEndSync; the shown code only ever sets them, never clears them.
	 */
	private boolean playAlarm = false;
	private boolean isRequestedToUpdateApp = false;
	private boolean isInputReaderRecivedDeleteAllCommand = false;
	private String appDownloadUrl = "";
	private Vector<String> vOfTableReceived = null;

	private static final boolean SYNC_IMAGE_ANSWERS = true;

	/**
	 * The 1-based index and total of the photo being uploaded, set by syncMediaAnswers and read by
	 * onSendProgress to build its progress text.
	 */
	private int mediaCount = 0;
	private int mediaTot = 0;

	private Context context = null;
	
	private String clientVersion = "";


	/**
	 * When true, a successful main sync that returns a positive session id is followed by the
	 * paged CMD_TABGEN exchange.
	 */
	private static final boolean SYNC_SEPARATE_TABGEN = true;

	public SyncClient (Context context, String mdcMainSyncUrl) {
		this.context = context;
		this.mdcMainSyncUrl = mdcMainSyncUrl;
		this.vOfTableReceived = new Vector<String>();

		this.clientVersion = App.getInstance().getVersionStr();

		// A '?' found at index 0 or not found at all falls back to ';'; if neither is found the
		// index is -1 and the suffix is appended at the end.
		int idxEndBaseUploadUrl = mdcMainSyncUrl.indexOf("?");
		if (idxEndBaseUploadUrl <= 0) {
			idxEndBaseUploadUrl = mdcMainSyncUrl.indexOf(";");
		}

		StringBuffer sbMdcMediaSyncUrl = new StringBuffer();
		sbMdcMediaSyncUrl.append(this.mdcMainSyncUrl);
		if (idxEndBaseUploadUrl >= 0) {
			sbMdcMediaSyncUrl.insert(idxEndBaseUploadUrl, "mediamps");						
		}
		else {
			sbMdcMediaSyncUrl.append("mediamps");
		}
		this.mdcMediaSyncUrl = sbMdcMediaSyncUrl.toString();

	}


	/**
	 * Each step has its own try, so a null argument or an already closed stream is swallowed and
	 * does not stop the other closes; syncData and syncTabGenData rely on this when they call it
	 * twice on the same objects.
	 */
	private void closeAndFreeHttpConnection (HttpURLConnection httpConnection, DataInputStream is, DataOutputStream os) {
		try {
			httpConnection.disconnect();
		} catch (Exception e) {}
		try {
			is.close();
		} catch (Exception e) {}
		try {
			os.close();
		} catch (Exception e) {}
	}

	/**
	 * Reads exactly length bytes in chunks of at most 8192, because a single read may return fewer
	 * bytes. For length 20000 and full reads, it takes 8192, 8192, then 3616. Length 0 returns an
	 * empty array, and a negative length or an early end of stream throws.
	 */
	private static byte[] readDataBytes (DataInputStream is, int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid data length: " + length);
		}
		// The initial capacity is capped so a large length from the server does not allocate the
		// whole buffer up front.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buf = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			int n = is.read(buf, 0, Math.min(buf.length, remaining));
			if (n < 0) {
				throw new EOFException();
			}
			baos.write(buf, 0, n);
			remaining -= n;
		}
		return baos.toByteArray();
	}

	/**
	 * Tries up to three times, sleeping 3 seconds after each attempt that leaves the connection
	 * null, and throws if all three fail. Timeouts come from AppParams. openConnection does not
	 * contact the server; the network I/O starts when the caller opens the output stream.
	 */
	private HttpURLConnection makeAndSetHttpURLConnection (String sUrl) throws Exception {

		HttpURLConnection httpConnection = null;
		int connectionTimeoutMs = AppParams.getInstance().getIntValue("serverconnectiontimeoutms");
		int readTimeoutMs = AppParams.getInstance().getIntValue("serverreadtimeoutms");

		for (int i=0; i< 3; i++) {
			try{
				Log.println("URL: "+sUrl);
				URL url = new URL(sUrl);

				httpConnection = (HttpURLConnection)url.openConnection();
				httpConnection.setDoInput(true);
				httpConnection.setDoOutput(true);
				httpConnection.setUseCaches(false);
				httpConnection.setConnectTimeout(connectionTimeoutMs);
				httpConnection.setReadTimeout(readTimeoutMs);
				httpConnection.setRequestMethod("POST");
				httpConnection.setRequestProperty("User-Agent","Profile/MIDP-2.0 Configuration/CLDC-1.1");
				// "Connection: close" keeps each exchange on its own socket, matching the
				// one-request-per-connection pattern the callers use.
				httpConnection.setRequestProperty("Connection","close");

			}catch(Exception E){
				Log.printException("SyncClient.makeAndSetHttpURLConnection", E);
			}

			if(httpConnection != null){
	            break;
            }else{
				try {
					Thread.sleep(3000);
				} catch (Exception e) {}
			}
		}

		if(httpConnection == null){
			throw new Exception("Unable to make connection : "+sUrl+" after 3retry.");
		}


		return httpConnection;
	}

	/**
	 * Runs connect, upload and download in order; each stage runs only if the flag set by the one
	 * before is true. It writes the header, user, password and registerId, then reads one int.
	 * Only 40 counts as success, and only 41 triggers onSCLRRegisterError. onSCLREndSync is called
	 * on every path, before the connection is closed.
	 */
	public void registerCmId (String user, String password, String registerId) {

		boolean doneOk = false;
		boolean connected = false;
		boolean sended = false;

		HttpURLConnection httpConnection = null;
		DataOutputStream os = null;
		DataInputStream is = null;

		int registered = 0;

		if (sclr != null) sclr.onSCLRStartSync();
		try {
			if (sclr != null) sclr.onSCLRStartConnect();
			Log.println("01-Make connection...");
			Log.println("02-URL:"+mdcMainSyncUrl); 

			httpConnection = makeAndSetHttpURLConnection(mdcMainSyncUrl);

			Log.println("03-Connection done.");
			connected = true; 

		} catch (Exception E) {
			Log.printException("SyncClient.login(1)", E);
			if (sclr != null) sclr.onSCLRExceptionMessage(E, "Connection");
			if (sclr != null) sclr.onSCLRConnectError();
		}

		if (connected) {
			try {
				if (sclr != null) sclr.onSCLRStartUpload();
				Log.println("04-Start sending data.");

				os = new DataOutputStream(httpConnection.getOutputStream());
				Log.println("05-OutStream opened.");
				Log.println("06-Params writing...");
				os.writeUTF(CMD_CM_REGISTER+"-"+clientVersion+"-"+SYNC_PROTOCOL_VERSION);
				os.writeUTF(user);
				os.writeUTF(password);
				os.writeUTF(registerId);
				Log.println("07-Params writed.");
				try {
					// The output must be closed before getResponseCode, which completes the POST
					// and waits for the server's reply.
					os.close();
				} catch (Exception e) {}
				Log.println("08-OutStream closed.");
				int responseCode = httpConnection.getResponseCode();
				Log.println("09-Readed RespCode.");
				Log.println("10-CODE:"+ responseCode);

				if (responseCode == 200) {
					sended = true;

				}
				else if (sclr != null) sclr.onSCLRUploadError();
			} catch (Exception e) {
				Log.printException("SyncClient.login(2)", e);
				if (sclr != null) sclr.onSCLRExceptionMessage(e, "Http post data");
				if (sclr != null) sclr.onSCLRUploadError();
			}

		}
		if (sended) {
			try {
				if (sclr != null) sclr.onSCLRStartDownload();

				is = new DataInputStream(httpConnection.getInputStream());
				Log.println("11-InpStream opened.");
				Log.println("12-Params reading...");
				// If this read fails, registered stays 0; that matches neither 40 nor 41, so only
				// the download error is reported.
				registered = is.readInt();
				try {
					is.close();
				} catch (Exception e) {}
				Log.println("13-Params readed. (Registered: "+registered+")"); 
			} catch (Exception e) {
				if (sclr != null) sclr.onSCLRExceptionMessage(e, "Http read data ");
				if (sclr != null) sclr.onSCLRDownloadError();
				Log.printException("SyncClient.login(3)", e);
			}

			if (registered == SRV_RET_CODE_CMREGISTERID_OK) {
				doneOk = true;
			}
			else if (registered == SRV_RET_CODE_CMREGISTERID_ERROR) {
				if (sclr != null) sclr.onSCLRRegisterError();
			}

		}

		if (sclr != null) sclr.onSCLREndSync(doneOk);
		Log.println("14-End sync.");

		closeAndFreeHttpConnection(httpConnection, is, os);
		Log.println("15-Closed conn.");

	}

	/**
	 * Same three-stage flow as registerCmId, with lastLoggedUser as the fourth field and a single
	 * int reply compared with the login codes.
	 */
	public void login (String user, String password, String lastLoggedUser) {

		boolean doneOk = false;
		boolean connected = false;
		boolean sended = false;

		HttpURLConnection httpConnection = null;
		DataOutputStream os = null;
		DataInputStream is = null;

		int srvLoggedIn = 0;

		if (scll != null) scll.onSCLLStartSync();
		try {
			if (scll != null) scll.onSCLLStartConnect();
			Log.println("01-Make connection...");
			Log.println("02-URL:"+mdcMainSyncUrl); 

			httpConnection = makeAndSetHttpURLConnection(mdcMainSyncUrl);

			Log.println("03-Connection done.");
			connected = true; 

		} catch (Exception E) {
			Log.printException("SyncClient.login(1)", E);
			if (scll != null) scll.onSCLLExceptionMessage(E, "Connection");
			if (scll != null) scll.onSCLLConnectError();
		}

		if (connected) {
			try {
				if (scll != null) scll.onSCLLStartUpload();
				Log.println("04-Start sending data.");

				os = new DataOutputStream(httpConnection.getOutputStream());
				Log.println("05-OutStream opened.");
				Log.println("06-Params writing...");
				os.writeUTF(CMD_LOGIN+"-"+clientVersion+"-"+SYNC_PROTOCOL_VERSION);
				os.writeUTF(user);
				os.writeUTF(password);
				os.writeUTF(lastLoggedUser);
				Log.println("07-Params writed.");
				try {
					os.close();
				} catch (Exception e) {}
				Log.println("08-OutStream closed.");
				int responseCode = httpConnection.getResponseCode();
				Log.println("09-Readed RespCode.");
				Log.println("10-CODE:"+ responseCode);

				if (responseCode == 200) {
					sended = true;

				}
				else if (scll != null) scll.onSCLLUploadError();
			} catch (Exception e) {
				Log.printException("SyncClient.login(2)", e);
				if (scll != null) scll.onSCLLExceptionMessage(e, "Http post data");
				if (scll != null) scll.onSCLLUploadError();
			}

		}
		if (sended) {
			try {
				if (scll != null) scll.onSCLLStartDownload();

				is = new DataInputStream(httpConnection.getInputStream());
				Log.println("11-InpStream opened.");
				Log.println("12-Params reading...");
				srvLoggedIn = is.readInt();
				try {
					is.close();
				} catch (Exception e) {}
				Log.println("13-Params readed. (Logged: "+srvLoggedIn+")"); 
			} catch (Exception e) {
				if (scll != null) scll.onSCLLExceptionMessage(e, "Http read data ");
				if (scll != null) scll.onSCLLDownloadError();
				Log.printException("SyncClient.login(3)", e);
			}

			// A failed read leaves srvLoggedIn at 0, which equals SRV_RET_CODE_LOGIN_ERROR, so in
			// that case onSCLLLoginError fires as well as the download error.
			if (srvLoggedIn == SRV_RET_CODE_LOGIN_OK) {
				doneOk = true;
			}
			else if (srvLoggedIn == SRV_RET_CODE_LOGIN_ERROR) {
				if (scll != null) scll.onSCLLLoginError();
			}

		}

		if (scll != null) scll.onSCLLEndSync(doneOk);
		Log.println("14-End sync.");

		closeAndFreeHttpConnection(httpConnection, is, os);
		Log.println("15-Closed conn.");

	}

	/**
	 * Builds the outgoing data first, and connects only if that succeeds. The server must answer
	 * 1, 10 and 20 before the gzip payload is read and loaded. After the main exchange it may run
	 * syncTabGenData, and then syncMediaAnswers only while doneOk is true. onSCLEndSync is always
	 * called last with the accumulated flags and table list.
	 */
	public void syncData (String user, String password) {

		boolean doneOk = false;
		boolean connected = false;
		boolean sended = false;
		boolean unloadData = false;

		HttpURLConnection httpConnection = null;
		DataOutputStream os = null;
		DataInputStream is = null;

		int srvLoggedIn = 0;
		int srvLoadeData = 0;
		int srvUnloadedData = 0;
		int syncSessionId = 0;

		if (scl != null) scl.onSCLStartSync();

		StringBuffer outData = null;
		try {
			if (scl != null) scl.onSCLStartUnloadData();
			Log.println("01-Start sync");
			OutputWriter ow = new OutputWriter(context);
			ow.setOutputWriterListener(this);
			outData = ow.unloadData();
			Log.println("02-Data to send created.");
			unloadData = true;
		} catch (Exception E) {
			Log.printException("SyncClient.syncData(1)", E);
			if (scl != null) scl.onSCLExceptionMessage(E, "Prepare data to send");
			if (scl != null) scl.onSCLUnloadDataError();
		}

		if (unloadData) {
			try {
				if (scl != null) scl.onSCLStartConnect();
				Log.println("03-Make connection...");
				Log.println("03-URL:"+mdcMainSyncUrl); 

				httpConnection = makeAndSetHttpURLConnection(mdcMainSyncUrl);

				Log.println("04-Connection done.");
				connected = true; 
			} catch (Exception E) {
				Log.printException("SyncClient.syncData(2)", E);
				if (scl != null) scl.onSCLExceptionMessage(E, "Connection");
				if (scl != null) scl.onSCLConnectError();
			}

			if (connected) {
				try {
					if (scl != null) scl.onSCLStartUpload();
					Log.println("05-Start sending data.");

					os = new DataOutputStream(httpConnection.getOutputStream());
					Log.println("06-OutStream opened.");
					Log.println("07-Params writing...");
					os.writeUTF(CMD_SYNCDATA+"-"+clientVersion+"-"+SYNC_PROTOCOL_VERSION);
					os.writeUTF(user);
					os.writeUTF(password);
					Log.println("08-Params writed.");

					// writeUTF allows at most 65535 encoded bytes per string; 1024 chars take at
					// most 3072 bytes, so each part fits. For 2500 chars, c = 2 + 1 = 3, and the
					// parts are [0,1024), [1024,2048) and [2048,2500).
					int PART_SIZE = 1024; 
					Log.println("09-Data writing...");

					int dataLenght = outData.length();
					// The number of parts is not written, so the server can only find the end of
					// the data at the end of the request body; an empty buffer still sends one
					// empty string.
					if (dataLenght > 0) {
						int c = dataLenght/PART_SIZE;
						if (dataLenght%PART_SIZE != 0) c++;

						String sOutData = outData.toString();
						for (int i=0; i<c; i++) {

							if (i < c-1) {
								os.writeUTF(sOutData.substring((PART_SIZE*i), PART_SIZE*(i+1)));
							}
							else {
								os.writeUTF(sOutData.substring((PART_SIZE*i), dataLenght));
							}
							Log.println("09-Data part "+i);
						}
					}
					else {
						os.writeUTF("");
					}


					Log.println("10-Data writed.");

					try {
						os.close();
					} catch (Exception e) {}
					Log.println("11-OutStream closed.");

					int responseCode = httpConnection.getResponseCode();
					Log.println("12-Readed RespCode.");
					Log.println("12-CODE:"+ responseCode); 

					if (responseCode == HttpURLConnection.HTTP_OK) {
						sended = true;
					}
					else if (scl != null) scl.onSCLUploadError();
				} catch (Exception e) {
					Log.printException("SyncClient.syncData(3)", e);
					if (scl != null) scl.onSCLExceptionMessage(e, "Http post data");
					if (scl != null) scl.onSCLUploadError();
				}

			}

			if (sended) {
				try {
					if (scl != null) scl.onSCLStartDownload();

					is = new DataInputStream(httpConnection.getInputStream());
					Log.println("13-InpStream opened.");
					Log.println("13-Params reading...");
					srvLoggedIn = is.readInt();
					srvLoadeData = is.readInt();
					srvUnloadedData = is.readInt();
					// If the session id is absent or unreadable, the failure is only logged,
					// syncSessionId stays 0, and the tabgen phase is skipped.
					try {
						syncSessionId = is.readInt();
					} catch (Exception EReadParamsSessionId) {
						Log.printException("SyncClient.syncData(4)", EReadParamsSessionId);
					}
					
					Log.println("14-Params readed.");

				} catch (Exception e) {
					if (scl != null) scl.onSCLExceptionMessage(e, "Http read data ");
					if (scl != null) scl.onSCLDownloadError();
					Log.printException("SyncClient.syncData(5)", e);
				}

				try {
					Log.println(srvLoggedIn + " - " + srvLoadeData + " - " + srvUnloadedData);

					// All three codes must match before the payload is read; otherwise the first
					// check that fails, in the order login, load, unload, decides which error
					// callback runs.
					if (srvLoggedIn == SRV_RET_CODE_LOGIN_OK && srvLoadeData == SRV_RET_CODE_LOADDATA_OK && srvUnloadedData == SRV_RET_CODE_UNLOADATA_OK) {
						Log.println("15-Data reading...");
						// Payload format: an int byte count followed by that many gzip bytes,
						// which are uncompressed in memory before InputReader loads them.
						int srvDataBytesLenght = is.readInt();
						byte[] compdata = readDataBytes(is, srvDataBytesLenght);
						Log.println("16-Data readed.");
						try {
							is.close();
						} catch (Exception e) {}

						byte[] uncompdata = GZipUncompress.uncompress(compdata);
						Log.println("17-Data uncompressed.");

						Log.println("18-Data loading...");
						// Every InputReader gets the same vOfTableReceived vector and this
						// instance as its listener, so tables and flags from the main and tabgen
						// loads add up in one place.
						InputReader ir = new InputReader(context, vOfTableReceived);
						ir.setInputReaderListener(this);
						ir.loadData(uncompdata);
						Log.println("19-Data loaded.");
						doneOk = true;
					}
					else {
						// This branch also runs when the status read failed, since srvLoggedIn
						// then keeps its initial 0.
						if (srvLoggedIn == SRV_RET_CODE_LOGIN_ERROR) {
							if (scl != null) scl.onSCLLoginError();
						}
						else if (srvLoadeData == SRV_RET_CODE_LOADDATA_ERROR) {
							if (scl != null) scl.onSCLServerLoadDataError();
						}
						else if (srvUnloadedData == SRV_RET_CODE_UNLOADDATA_ERROR) {
							if (scl != null) scl.onSCLServerUnloadDataError();
						}
						else {
							if (scl != null) scl.onSCLDownloadError();
						}

					}
				} catch (Exception E) {
					Log.printException("SyncClient.syncData(6)", E);
					if (scl != null) scl.onSCLExceptionMessage(E, "Load recived data ");
					if (scl != null) scl.onSCLLoadDataError();
				}


				Log.println("20-End sync.");

				// The connection is closed before the follow-up phases, which open their own
				// connections; the second close at the end of the method is swallowed.
				closeAndFreeHttpConnection(httpConnection, is, os);
				Log.println("21-Closed conn.");
														
				if (SYNC_SEPARATE_TABGEN ) { 
					// The tabgen result replaces doneOk, so a tabgen failure skips the photo
					// upload and is reported as a failed sync.
					if (syncSessionId > 0 && doneOk) {
						Log.println("22-Start sync tabgen data.");
						doneOk = syncTabGenData(user, password, syncSessionId);
					}
				}
				
				Log.println("23");
				if (doneOk) {
					Log.println("24");	
					// The upload result is not used, so photo failures never change doneOk; unsent
					// photos stay in the table for a later sync.
					if (SYNC_IMAGE_ANSWERS) {
						syncMediaAnswers(user, password);
					}
				}
			}
		}

		closeAndFreeHttpConnection(httpConnection, is, os);
		// Reached on every path, including when building the outgoing data failed and no
		// connection was opened.
		if (scl != null) scl.onSCLEndSync(doneOk, playAlarm, isRequestedToUpdateApp, appDownloadUrl, isInputReaderRecivedDeleteAllCommand, vOfTableReceived);


	}

	/**
	 * Fetches data in rounds, each on a new connection, sending the session id and a step counter
	 * that starts at 1. It keeps looping while the server answers 31, stops after loading a round
	 * answered with 30, and stops on any error. For replies 31, 31, 30 it makes three rounds with
	 * steps 1, 2 and 3 and returns true. The return value reflects only the last round.
	 */
	private boolean syncTabGenData (String user, String password, int syncSessionId) {

		boolean doneOk = false;
		boolean connected = false;
		boolean sended = false;
		int steep = 0;

		HttpURLConnection httpConnection = null;
		DataOutputStream os = null;
		DataInputStream is = null;

		boolean hasMoreData = true;

		while (hasMoreData) {
			// Reset at the start of each round, so an earlier successful round cannot hide a
			// failure in a later one.
			doneOk = false;
			connected = false;
			sended = false;
			try {
				if (scl != null) scl.onSCLStartConnect();
				Log.println("100-Make connection...");
				Log.println("101-URL:"+mdcMainSyncUrl); 

				httpConnection = makeAndSetHttpURLConnection(mdcMainSyncUrl);

				Log.println("102-Connection done.");
				connected = true; 
			} catch (Exception E) {
				hasMoreData = false;
				Log.printException("SyncClient.synTabGenData(1)", E);
				if (scl != null) scl.onSCLExceptionMessage(E, "Connection");
				if (scl != null) scl.onSCLConnectError();
			}

			if (connected) {
				try {
					if (scl != null) scl.onSCLStartUpload();

					os = new DataOutputStream(httpConnection.getOutputStream());
					Log.println("103-OutStream opened.");
					Log.println("104-Params writing...");
					os.writeUTF(CMD_TABGEN+"-"+clientVersion+"-"+SYNC_PROTOCOL_VERSION);
					os.writeUTF(user);
					os.writeUTF(password);
					os.writeInt(syncSessionId);
					// Incremented before it is written, so the first request carries step 1.
					steep++;
					os.writeInt(steep);
					Log.println("105-Params writed...");

					try {
						os.close();
					} catch (Exception e) {}
					Log.println("106-OutStream closed.");

					int responseCode = httpConnection.getResponseCode();
					Log.println("107-Readed RespCode.");
					Log.println("107-CODE:"+ responseCode); 

					if (responseCode == HttpURLConnection.HTTP_OK) {
						sended = true;
					}
					else {
						hasMoreData = false;
						if (scl != null) scl.onSCLUploadError();
					}
				} catch (Exception e) {
					hasMoreData = false;
					Log.printException("SyncClient.synTabGenData(2)", e);
					if (scl != null) scl.onSCLExceptionMessage(e, "Http post data");
					if (scl != null) scl.onSCLUploadError();
				}

			}

			if (sended) {
				int srvLoggedIn = 0;
				int srvUnloadedData = 0;
				try {
					if (scl != null) scl.onSCLStartDownload();

					is = new DataInputStream(httpConnection.getInputStream());
					Log.println("108-InpStream opened.");
					Log.println("109-Params reading...");
					srvLoggedIn = is.readInt();
					srvUnloadedData = is.readInt();
					Log.println("110-Params readed.");

				} catch (Exception e) {
					hasMoreData = false;
					if (scl != null) scl.onSCLExceptionMessage(e, "Http read data ");
					if (scl != null) scl.onSCLDownloadError();
					Log.printException("SyncClient.synTabGenData(3)", e);
				}

				try {

					// As in syncData, a failed status read leaves both values at 0, which falls
					// into the else branch as a login error.
					if (srvLoggedIn == SRV_RET_CODE_LOGIN_OK && (srvUnloadedData == SRV_RET_CODE_UNLOADTGDATA_OK_LAST || srvUnloadedData == SRV_RET_CODE_UNLOADTGDATA_OK_MORE)) {
						// The loop flag is cleared before the payload is read, so the data of the
						// last round is still loaded.
						if (srvUnloadedData == SRV_RET_CODE_UNLOADTGDATA_OK_LAST) {
							hasMoreData = false;
						}
						Log.println("111-Data reading...");
						int srvDataBytesLenght = is.readInt();
						byte[] compdata = readDataBytes(is, srvDataBytesLenght);
						Log.println("112-Data readed.");
						try {
							is.close();
						} catch (Exception e) {}

						byte[] uncompdata = GZipUncompress.uncompress(compdata);
						Log.println("113-Data uncompressed.");

						Log.println("114-Data loading...");
						InputReader ir = new InputReader(context, vOfTableReceived);
						ir.setInputReaderListener(this);
						ir.loadData(uncompdata);
						Log.println("115-Data loaded.");
						doneOk = true;
					}
					else {
						hasMoreData = false;
						if (srvLoggedIn == SRV_RET_CODE_LOGIN_ERROR) {
							if (scl != null) scl.onSCLLoginError();
						}
						else if (srvUnloadedData == SRV_RET_CODE_UNLOADDATA_ERROR) {
							if (scl != null) scl.onSCLServerUnloadDataError();
						}
						else {
							if (scl != null) scl.onSCLDownloadError();
						}

					}
				} catch (Exception E) {
					hasMoreData = false;
					Log.printException("SyncClient.synTabGenData(4)", E);
					if (scl != null) scl.onSCLExceptionMessage(E, "Load recived data ");
					if (scl != null) scl.onSCLLoadDataError();
				}

			}
			Log.println("116-End steep.");

			// Closes this round's objects; after the loop the same objects are closed again, and
			// that second close is swallowed.
			closeAndFreeHttpConnection(httpConnection, is, os);
			Log.println("117-Closed steep conn");

		}

		Log.println("116-End sync.");

		closeAndFreeHttpConnection(httpConnection, is, os);
		Log.println("117-Closed conn.");

		return doneOk;


	}

	/**
	 * Loads the pending PhotoToSend records, logs them, then uploads them one by one. Each record
	 * is deleted only after its upload succeeds, so failed ones remain for the next sync. An
	 * exception stops the remaining uploads and is only logged. The method returns true on every
	 * path.
	 */
	private boolean syncMediaAnswers (String user, String password) {

		boolean doneOk = true;

		try {
			DAOPhotoToSend daoPhotoToSend = AppDb.getInstance().getDAOFactory().getDAOPhotoToSend();
			Vector vOfPhotoToSend = daoPhotoToSend.getModifiedRecord();
			int imgToSendCount = vOfPhotoToSend.size();

			Log.println("Immagini da inviare : "+imgToSendCount);
			
			for (int i=0; i<imgToSendCount; i++) {
				PhotoToSend phts = (PhotoToSend)vOfPhotoToSend.elementAt(i);
				Log.println((i+1) + " - " + phts.getFilePath());
			}
			
			for (int i=0; i<imgToSendCount; i++) {
				PhotoToSend phts = (PhotoToSend)vOfPhotoToSend.elementAt(i);
				// Updated before each send so onSendProgress can show which photo is in flight.
				mediaCount = (i+1);
				mediaTot = imgToSendCount;
				
				Log.println("sending img: "+phts); 
				
				boolean sent = sendMediaAnswerPhoto(phts);
				if (sent) {
					daoPhotoToSend.deleteRecord(phts);
					Log.println("sent done: "+phts);
				}
				else {
					Log.println("sent error: "+phts);
				}
			}
			
		} catch (Exception E) {
			Log.printException("SyncClient.syncMediaAnswers", E);
		}

		return doneOk;

	}

	/**
	 * Reads the photo file from the app's private files directory fully into memory. It uploads
	 * the bytes through HttpSplitMultipartRequest to the media URL, split into segments, then
	 * deletes the local file on success. A missing file returns true so the caller drops its
	 * record; any exception returns false.
	 */
	private boolean sendMediaAnswerPhoto (PhotoToSend phts) {

		boolean ret = false;
		String url = mdcMediaSyncUrl;

		try {
			int segmentFileSizeBytes = AppParams.getInstance().getIntValue("mediasegmentfilesizekb");
			// The setting is in KB, and 0 falls back to 30; e.g. 30 gives segments of 30 * 1024 =
			// 30720 bytes.
			if (segmentFileSizeBytes == 0) segmentFileSizeBytes = 30;
			segmentFileSizeBytes = segmentFileSizeBytes*1024;

			String imgFileName = phts.getFilePath();
			// getFilesDir is the directory openFileInput reads from, so the exists check and the
			// read refer to the same file.
			File imgFile = new File(context.getFilesDir().getAbsolutePath(), imgFileName);
			if(imgFile.exists()){

				FileInputStream fis = context.openFileInput(imgFileName);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] bytes = new byte[512];
				int readBytes = 0;
				// Stops when read returns 0 or -1; the whole image is buffered before sending.
				while ((readBytes = fis.read(bytes)) > 0) {
					baos.write(bytes, 0, readBytes);
				}
				byte[] imgData = baos.toByteArray();
				fis.close();
				baos.close();
				if (scl != null) scl.onSCLUploadPhoto(imgFileName);    			
				Hashtable params = new Hashtable();
				int idq = phts.getIdq();
				int idgr = phts.getIdgr();
				int idd = phts.getIdd();
				// Credentials come from AppParams, not from the user and password passed to
				// syncData.
				params.put("useParam", AppParams.getInstance().getStringValue("serveruser"));
				params.put("pwdParam", AppParams.getInstance().getStringValue("serverpwd"));
				params.put("idqParam", String.valueOf(idq));
				params.put("idgrParam", String.valueOf(idgr));
				params.put("iddParam", String.valueOf(idd));

				HttpSplitMultipartRequest req = new HttpSplitMultipartRequest(imgData, imgFileName, url, "image/jpeg", params, segmentFileSizeBytes);
				req.setHttpSplitMultipartRequestListener(this);
				ret = req.send();

				if (ret) context.deleteFile(imgFileName);

			}
			else {
				// A record whose file is already gone counts as sent, so the caller deletes it
				// instead of retrying forever.
				ret = true;
			}

		} catch (Exception E) {
			Log.printException("SyncClient.sendMediaAnswerPhoto", E);
		}

		return ret;

	}

	public void setSyncClientListener (SyncClientListener scl) {
		this.scl = scl;
	}

	public void setSyncClientLoginListener (SyncClientLoginListener scll) {
		this.scll = scll;
	}

	public void setSyncClientCmRegisterListener (SyncClientCmRegisterListener sclr) {
		this.sclr = sclr;
	}

	public void onProcessInputRecord(String tableName, int recNum) {
		if (scl != null) scl.onSCLLoadData(tableName, recNum);

	}

	public void onProcessOutRecord(String tableName, int recNum) {
		if (scl != null) scl.onSCLUnloadData(tableName, recNum);

	}

	public void onStartProcessInputData () {
		if (scl != null) scl.onSCLStartLoadData();

	}

	/**
	 * Once set, the flag stays true for the life of this instance, even if later loads do not
	 * repeat the command.
	 */
	public void onDeleteAllCommand () {
		if (!isInputReaderRecivedDeleteAllCommand) {
			isInputReaderRecivedDeleteAllCommand = true;
		}
	}

	/**
	 * Merges results from several loads: the first true flag and the first non-empty URL are kept.
	 * Since the constructor creates vOfTableReceived and the shown code never sets it to null, the
	 * incoming vector is not adopted.
	 */
	public void onEndProcessInputData (boolean playAlarm, boolean isRequestedToUpdateApp, String appDownloadUrl, Vector<String> vOfTableReceived) {

		if (!this.playAlarm) this.playAlarm = playAlarm;
		if (!this.isRequestedToUpdateApp) this.isRequestedToUpdateApp = isRequestedToUpdateApp;
		if (this.appDownloadUrl.length() == 0) this.appDownloadUrl = appDownloadUrl;
		if (this.vOfTableReceived == null) this.vOfTableReceived = vOfTableReceived;

	}

	/**
	 * Builds a multi-line progress message with bytes sent, total bytes and the photo index from
	 * mediaCount and mediaTot, and sends it through onSCLUploadPhoto.
	 */
	public void onSendProgress(String fileName, int bytesWyted, int bytesTo) {
		
		if (scl != null) scl.onSCLUploadPhoto(fileName+"\n"+bytesWyted+" di "+ bytesTo +" bytes.\nimmagine "+ mediaCount + " di " + mediaTot);
		
	}
	
	


}
