package com.belsaro.smartcrm.android.gui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belsaro.android.lib.log.Log;
import com.belsaro.smartcrm.android.gui.model.FrmModel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This class downloads an update application file (APK) from specified URL
 * and then starts its installation.
 */
public class FrmAppUpdate extends FrmModel {

	private ProgressBar prg = null;
	private TextView lbl = null;
	// messaggio del progress bar
	private static final int HANDLE_MSG_PROGRESS = 1;
	// download effettuato con successo
	private static final int HANDLE_MSG_DONE = 2;
	// si è verificato un errore durante il download
	private static final int HANDLE_MSG_ERROR = 3;
	// il file appDownloadUrl che è un link all'apk che si intende hscaricare
	public final static String KEY_EXTRA_APP_DOWNOAD_URL = "appdownloadurl";
	// progress dialog corrente
	private Dialog progressDialog;
	// per la comunicazione
	private Handler handler = null;
	// NOME dell'apk da DOWNLOADARE in locale sul TELEFONO nella root dell'app /
	private static final String APK_FILE_NAME = "mdc.apk";
	// URL apk di update da scaricare
	private String apkUrl;
	// tipo di APK
	private static final String ANDROID_PACKAGE = "application/vnd.android.package-archive";

	private FrmAppUpdate me = this;

	@SuppressLint("HandlerLeak")
	public FrmAppUpdate() {
		Log.println("Created FrmAppUpdate");

		// Create new Handler to manage messages on ui thread
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int m = msg.what;
				switch (m) {
				case HANDLE_MSG_PROGRESS:
					// Update progress bar
					int progress = (Integer) msg.obj;
					if (prg != null) {
						prg.setProgress(progress);
					}
					break;
				case HANDLE_MSG_DONE:
					// stop progress
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// chiudo l'updater:) o updatee
					if (me != null) {
						me.finish();
					}
					// Install apk & run it
					installUpdateAppApk();
					break;
				case HANDLE_MSG_ERROR:
					// stop progress
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// chiudo l'updater:) o updatee
					if (me != null) {
						me.finish();
					}
					break;
				}
			}
		};


	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Recupero l'url dell'applicazione
		Intent intent = getIntent();
		apkUrl = (String) intent.getExtras().get(KEY_EXTRA_APP_DOWNOAD_URL);

		// Show progress bar for appdownloader...
		showProgressDialog();

		// Start download
		DownloadApp da = new DownloadApp();
		da.start();

	}

	// Thread per il download dell'aggiornamento
	private class DownloadApp extends Thread {
		@SuppressLint({ "WorldReadableFiles" })
		@Override
		public void run() {
			long start = System.currentTimeMillis();
			try {

				// Download application file
				URL url = new URL(apkUrl);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

				double fileSize = (double) urlConnection.getContentLength();
				FileOutputStream fos = null;
				InputStream in = null;
				try {
					double downloaded = 0;
					fos = openFileOutput(APK_FILE_NAME, Context.MODE_WORLD_READABLE);
					int len1 = 0;
					byte[] buffer = new byte[1024];
					in = new BufferedInputStream(urlConnection.getInputStream());

					while ((len1 = in.read(buffer)) > 0) {
						fos.write(buffer, 0, len1);
						downloaded = downloaded + len1;
						int percDownloaded = (int) ((downloaded / (float) fileSize) * 100);
						Message messageProgress = handler.obtainMessage(HANDLE_MSG_PROGRESS, percDownloaded);
						handler.sendMessage(messageProgress);
					}
					fos.close();


					Message messageDone = handler.obtainMessage(HANDLE_MSG_DONE);
					handler.sendMessage(messageDone);
					return;
				} catch (Exception e) {
					Log.printException(this, e);
					Message messageError = handler.obtainMessage(HANDLE_MSG_ERROR);
					handler.sendMessage(messageError);
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException ignored) {
						}
					}
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException ignored) {
						}
					}
					urlConnection.disconnect();
				}

			} catch (Exception E) {
				Log.printException(this, E);
				Message messageError = handler.obtainMessage(HANDLE_MSG_ERROR);
				handler.sendMessage(messageError);
				return;
			} finally {
				long elapsed = System.currentTimeMillis() - start;
				Log.println("update check finished in " + elapsed + "ms");
			}
		}
	}

	/**
	 * Show progress bar
	 */
	private void showProgressDialog() {

		LayoutInflater factory = LayoutInflater.from(this);
		final View progressEntryView = factory.inflate(R.layout.dialog_progress, null);

		lbl = (TextView) progressEntryView.findViewById(R.id.lblValue);
		lbl.setText(getString(R.string.downloadAppUpd) + " \"" + APK_FILE_NAME + "\"");
		prg = (ProgressBar) progressEntryView.findViewById(R.id.progressValue);
		prg.setProgress(0);

		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.appName));
			builder.setView(progressEntryView);
			builder.setCancelable(false);
			progressDialog = builder.show();
		} catch (Exception E) {
			Log.printException(this, E);
		}

	}

	/**
	 * Do an HttpGet operation.
	 *
	 * @param reqUrl url to do Http-get
	 * @return the response, or null on I/O error
	 */
	public static HttpResponse doHttpGet(String reqUrl) {
		// Global Http client.
		HttpClient httpclient = new DefaultHttpClient();

		// Prepare request with specified url
		HttpGet httpGet = new HttpGet(reqUrl);

		// this is the response to be returned
		HttpResponse response = null;
		try {
			response = httpclient.execute(httpGet);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return response;
	}

	/**
	 * Starts the installation of the downloaded apk (mdc.apk in the app files dir).
	 */
	private void installUpdateAppApk() {
		String fileName = getFilesDir().getAbsolutePath() + "/" + APK_FILE_NAME;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(fileName)), ANDROID_PACKAGE);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onPositiveDialogButtonClick(int dialogId, String inputValue) {
	}

	@Override
	public void onNegativeDialogButtonClick(int dialogId) {
	}

	@Override
	protected boolean isAutoSyncForm() {
		return false;
	}

}
