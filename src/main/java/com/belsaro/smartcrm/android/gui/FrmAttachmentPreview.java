/*
 * An Android screen that shows a page in a WebView with two modes, chosen by whether an attachment
 * URL was passed in. With an attachment URL it acts as a document viewer: it hides the page's
 * 'controlbar' and 'page-footer' elements, reads the page number, and pages back and forth by
 * running injected JavaScript. It can also download the attachment through FileDownloadDialog and
 * hand the file to another app. Without an attachment URL it only offers to open the page in an
 * external browser. Two background threads post the script calls to the UI thread. Each page load
 * restarts one of them, and onPause stops both.
 */
package com.belsaro.smartcrm.android.gui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.smartcrm.android.app.AppVendorCustomization;
import com.belsaro.smartcrm.android.gui.dialog.FileDownloadDialog;
import com.belsaro.smartcrm.android.gui.dialog.FileDownloadDialogListener;
import com.belsaro.smartcrm.android.gui.model.FrmModel;

import java.io.File;
import java.util.Locale;

/**
 * Implements FileDownloadDialogListener so that download results, errors and the "file already
 * exists" case come back to this screen.
 */
public class FrmAttachmentPreview extends FrmModel implements FileDownloadDialogListener {

	/** Id del dialog che chiede se sovrascrivere un file gia' scaricato */
	private static final int DIALOG_FILE_EXIST_OVERWRITE = 1;

	/**
	 * An empty value for this extra leaves the screen in plain-page mode, and a non-empty one
	 * turns on attachment mode.
	 */
	public static final String KEY_ATTACHMENT_URL = "attachment_url";
	public static final String KEY_EXTRA_URL = "url";

	private TextView txtMessageBar = null;
	private WebView webView = null;
	private LinearLayout msgPanel = null;

	/**
	 * Each item is kept so onOptionsItemSelected can match by identity. Only the items for the
	 * current mode are created, and the others stay null.
	 */
	private MenuItem mnuNext = null, mnuPrev = null, mnuOpenWith = null, mnuOpenBrowser = null;

	private HideGViewCommandBarAndFooterThread gviewHideControlsThread = null;
	private GetGViewPageNumberThread gviewGetPageNumberThread = null;

	/**
	 * Kept after downloadAttachment so that the overwrite dialog's positive button can restart the
	 * same download.
	 */
	private FileDownloadDialog fdd = null;

	/**
	 * Both URLs default to empty strings so that the length checks still work if reading the
	 * extras throws before assignment.
	 */
	private String url = "";
	private String attachmentUrl = "";
	/**
	 * Set by onFileDownloadAlreadyExist and read when the user picks "view" in the overwrite
	 * dialog.
	 */
	private File alreadyExistAttachmentFile = null;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the layout
		setContentView(R.layout.frm_webview);

		// Leggo i parametri della form
		Intent intent = getIntent();
		Bundle paramValue = intent.getExtras();

		try {			
			// Any exception here, such as a null extras bundle, is only logged, and the fields
			// keep their defaults.
			url = (String)paramValue.get(KEY_EXTRA_URL);
			attachmentUrl = StringUtil.trim((String)paramValue.get(KEY_ATTACHMENT_URL));

		} catch (Exception E) {
			Log.printException(this, E);
		}

		// The subtitle is passed through Html.fromHtml so that the font tag colours it black.
		getActionBar().setSubtitle( Html.fromHtml("<font color='#000000'>" + getString(R.string.frmPreviewSubTitle) + "</font>") );
		getActionBar().setDisplayHomeAsUpEnabled(true);

		txtMessageBar = (TextView) findViewById(R.id.txtMessageBar);
		txtMessageBar.setText("");

		msgPanel = (LinearLayout) findViewById(R.id.msgPanel);

		webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient( new CCWebViewClient() );
		webView.setWebChromeClient( new CCWebViewChromeClient() );
		// Exposes CCJsInterface to page scripts as the global object "mdc", which getPageNumberJs
		// calls back into.
		webView.addJavascriptInterface( new CCJsInterface(), "mdc" );
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// File access stays on, but on API 16 and above, scripts from file URLs cannot reach
			// other files or origins.
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		webView.getSettings().setBuiltInZoomControls(true);
		// Any exception from enabling plugins is ignored so the page still loads.
		try {
			webView.getSettings().setPluginState( WebSettings.PluginState.ON );	
		} catch (Exception e) { }

		//Open the webPage
		webView.loadUrl(url);

		if (attachmentUrl.length() > 0 ) {
			gviewGetPageNumberThread = new GetGViewPageNumberThread();
			gviewGetPageNumberThread.start();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPause nulls the poller, so it is restarted here after a pause. The null check avoids a
		// second poller on the onResume that follows onCreate.
		if (attachmentUrl.length() > 0 && gviewGetPageNumberThread == null) {
			gviewGetPageNumberThread = new GetGViewPageNumberThread();
			gviewGetPageNumberThread.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// discard only clears the loop flag, so the thread stops after its current sleep rather
		// than at once.
		if (gviewHideControlsThread != null) {
			gviewHideControlsThread.discard();
			gviewHideControlsThread = null;
		}

		if (gviewGetPageNumberThread != null) {
			gviewGetPageNumberThread.discard();
			gviewGetPageNumberThread = null;
		}

	}

	@Override
	protected boolean isAutoSyncForm() { return false; }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		AppVendorCustomization vc = AppVendorCustomization.getInstance();
		if (attachmentUrl.length() > 0) {
			mnuOpenWith = menu.add(R.string.openWithMenu);
			mnuOpenWith.setIcon( vc.getMenuIconOpen(this) );
			mnuOpenWith.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

			mnuPrev = menu.add(R.string.previousMenu);
			mnuPrev.setIcon( vc.getMenuIconBack(this) );
			mnuPrev.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

			mnuNext = menu.add(R.string.nextMenu);
			mnuNext.setIcon( vc.getMenuIconForward(this) );
			mnuNext.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		} else {
			mnuOpenBrowser = menu.add(R.string.openWithBrowserMenu);
			mnuOpenBrowser.setIcon( vc.getMenuIconBrowser(this) );
			mnuOpenBrowser.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item == mnuPrev) 
		{
			prevJs();
		} 
		else if (item == mnuNext) 
		{
			nextJs();
		} 
		else if (item == mnuOpenWith) 
		{
			downloadAttachment();
		}
		else if (item == mnuOpenBrowser) 
		{
			openInBrowser();
		}
		// Home is checked apart from the item chain. The method returns true for every item, so
		// the superclass never sees them.
		if (item.getItemId() == android.R.id.home) {
			backActionPerformed();
		}
		return true;
	}

	@Override
	public void onPositiveDialogButtonClick(int id, String inputValue) {
		if (id == DIALOG_FILE_EXIST_OVERWRITE) {
			// Runs after the user chooses to download again. It restarts with false, where
			// downloadAttachment first passed true.
			if (fdd != null)
				fdd.startDownload(false);
		}
	}

	@Override
	public void onNegativeDialogButtonClick(int id) {
		if (id == DIALOG_FILE_EXIST_OVERWRITE) {
			// Runs after the user chooses "view" and opens the copy found earlier instead of
			// downloading it.
			openAttachment(alreadyExistAttachmentFile);		
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;

		// Back always closes the screen and does not step back through the WebView's history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			backActionPerformed();
			ret = true;

		} else {

			ret = super.onKeyDown(keyCode, event);

		}

		return ret;
	}

	private void backActionPerformed() {
		finish();
	}

	private void downloadAttachment() {
		fdd = new FileDownloadDialog(this, attachmentUrl);
		fdd.setFileDownloadDialogListener(this);
		fdd.startDownload(true);
	}

	private void openAttachment(File localFile) {
		try {
			String filePath = localFile.getAbsolutePath();
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filePath.substring(filePath.lastIndexOf('.') + 1).toLowerCase(Locale.US));
			if (mimeType == null) mimeType = "*/*";
			Uri path = Uri.fromFile(localFile);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(path, mimeType);

			try {
				// If no app can handle the chooser's intent, a toast is shown instead of failing.
				startActivity(Intent.createChooser(intent, getString(R.string.selectApplication)));

			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.msgApplicationUnavailable), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception E) {
			Log.printException(this, E);
		}
	}

	private void openInBrowser() {
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			try {
				startActivity(Intent.createChooser(intent, getString(R.string.selectApplication)));

			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.msgApplicationUnavailable), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception E) {
			Log.printException(this, E);
		}
	}

	/**
	 * A "javascript:" URL runs the script in the current page. If either element is missing, the
	 * script fails inside the page and the Java side sees nothing.
	 */
	private void hideToolbarAndFooterJs() {
		String js = "";
		js += "javascript:(function () { ";
		js += "	document.getElementById('controlbar').style.visibility='hidden';";
		js += "	document.getElementById('page-footer').style.visibility='hidden';";
		js += "})()";
		webView.loadUrl(js);
	}

	/**
	 * Simulates a button press on the element with id htmlId by dispatching a bubbling, cancelable
	 * mousedown and then a mouseup.
	 */
	private void fireMouseDownAndMouseUpButtonJs(String htmlId) {
		String js = "";
		js += "javascript:(function () { ";
		js += "		var fireOnThis = document.getElementById('" + htmlId + "');";
		js += "		var evObj = document.createEvent('MouseEvents');";
		js += "		evObj.initEvent( 'mousedown', true, true );";
		js += "		fireOnThis.dispatchEvent(evObj);";
		js += "		fireOnThis = document.getElementById('" + htmlId + "');";
		js += "		evObj = document.createEvent('MouseEvents');";
		js += "		evObj.initEvent( 'mouseup', true, true );";
		js += "		fireOnThis.dispatchEvent(evObj);";
		js += "})()";
		webView.loadUrl(js);
	}

	/**
	 * The page number text is not returned here. It arrives later, on another call, through
	 * mdc.setPageNumber in CCJsInterface.
	 */
	private void getPageNumberJs() {
		String js = "";
		js += "javascript:(function () { ";
		js += "		mdc.setPageNumber(document.getElementById('controlbarPageNumber').innerHTML);";		
		js += "})()";
		webView.loadUrl(js);
	}


	/*
	 * Per attivare il tasto: 
	 * - pulsante indietro:  controlbarBackButton 
	 * - numero di pagina:   controlbarPageNumber
	 * - pulsante avanti :   controlbarForwardButton 
	 */

	private void prevJs() {
		// Posted to the UI thread because the WebView must be used there. The control bar is
		// hidden again after paging.
		runOnUiThread(new Runnable() {public void run() {
			fireMouseDownAndMouseUpButtonJs("controlbarBackButton");
			hideToolbarAndFooterJs();
		}});
	}

	private void nextJs() {
		runOnUiThread(new Runnable() {public void run() {
			fireMouseDownAndMouseUpButtonJs("controlbarForwardButton");
			hideToolbarAndFooterJs();
		}});
	}

	@SuppressLint("NewApi")
	private class CCWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted (WebView view, String url, Bitmap favicon) {
			Log.println("OnPage Started");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links whose host matches the starting URL's host, ignoring case, load in this
			// WebView. Links with a different or missing host go to an external ACTION_VIEW, and a
			// toast is shown if no app takes them. Returning true tells the WebView not to handle
			// the URL itself.
			String host = Uri.parse(url).getHost();
			String baseUrl = FrmAttachmentPreview.this.url;
			if (host != null && baseUrl != null && host.equalsIgnoreCase(Uri.parse(baseUrl).getHost())) {
				view.loadUrl(url);
				return true;
			}
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Exception e) {
				Toast.makeText(FrmAttachmentPreview.this, getString(R.string.msgApplicationUnavailable), Toast.LENGTH_SHORT).show();
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.println("OnPage Finisched");
			// Each finished page starts a fresh hide thread in attachment mode and discards any
			// earlier one, so at most one is looping.
			if (attachmentUrl.length() > 0 ) {
				if (gviewHideControlsThread != null) {
					gviewHideControlsThread.discard();
					gviewHideControlsThread = null;
				}
				gviewHideControlsThread = new HideGViewCommandBarAndFooterThread();
				gviewHideControlsThread.start();
			}
		}

		@Override
		public WebResourceResponse shouldInterceptRequest (WebView view, String url) {
			// Returning null lets the WebView fetch every resource normally.
			return null;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// On a load error, the WebView is swapped for the message panel. Nothing in this
			// screen switches them back.
			runOnUiThread(new Runnable() {public void run() {
				webView.setVisibility(View.GONE);
				msgPanel.setVisibility(View.VISIBLE);
			}});

		}

		@Override
		public void onLoadResource(WebView view, String url) 
		{
		}


	}

	/**
	 * Methods here are called by page scripts on a thread that is not the UI thread, so they post
	 * their view updates with runOnUiThread.
	 */
	private class CCJsInterface {

		public void setPageNumber( final String pageDesc ) {

			runOnUiThread(new Runnable() {public void run() {

				String pgs = StringUtil.trim(pageDesc);

				String msg = "Caricamento in corso...";
				// An empty page text after trimming shows the loading message. Otherwise the
				// untrimmed text is shown after "Pagina: ".
				if (pgs.length() > 0) {
					msg = "Pagina: " + pageDesc;
				}

				txtMessageBar.setText(msg);

			}});

		}

	}

	private class CCWebViewChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
		}

	}

	@Override
	public void onFileDownloadError(final String url, File localFile) {
		// Errors are shown through showDialog on the UI thread, with the failing URL appended to
		// the message.
		runOnUiThread(new Runnable() {public void run() {
			showDialog(getString(R.string.msgUnableToDownloadFile) + " " + url, getString(R.string.ok));
		}});
	}

	@Override
	public void onFileDownloadCreateFolderError(File downloadFolder) {
		runOnUiThread(new Runnable() {public void run() {
			showDialog(getString(R.string.msgUnableToCreateDownloadFolder), getString(R.string.ok));
		}});
	}

	@Override
	public void onFileDownloadCompleted(File localFile) {
		openAttachment(localFile);
	}

	@Override
	public boolean onFileDownloadAlreadyExist(File localFile) {
		alreadyExistAttachmentFile = localFile;
		showDialog(DIALOG_FILE_EXIST_OVERWRITE, "Smart CRM", getString(R.string.msgFileDownloadOverwrite), getString(R.string.download), getString(R.string.view));
		// Returns false after showing the dialog. The dialog's buttons then decide the next step
		// through onPositiveDialogButtonClick or onNegativeDialogButtonClick.
		return false;
	}

	private class HideGViewCommandBarAndFooterThread extends Thread {
		/**
		 * With 200 runs and a 10 ms sleep between them, the hide script is posted up to 200 times
		 * over at least about 2 seconds after each page finish.
		 */
		private final int EXECUTE_TIMES = 200;
		private final int DELAY = 10;

		/**
		 * Volatile so that discard, called from the UI thread, is seen by the loop.
		 */
		private volatile boolean running = true;

		public HideGViewCommandBarAndFooterThread() {
			setPriority(Thread.MIN_PRIORITY);
		}

		@Override
		public void run() {
			int countTimes = 0;
			// The loop stops after EXECUTE_TIMES runs or as soon as discard clears the flag,
			// whichever comes first.
			while (running && countTimes < EXECUTE_TIMES) {
				countTimes ++;
				runOnUiThread(new Runnable() {public void run() {
					hideToolbarAndFooterJs();
				}});
				try { sleep(DELAY); } catch (InterruptedException e) { }
			}
		}

		public void discard() {
			running = false;
		}

		/**
		 * Reports only the flag. It can still read true after the loop has ended by reaching its
		 * count.
		 */
		public boolean isRunning() {
			return running;
		}
	}

	private class GetGViewPageNumberThread extends Thread {
		/**
		 * Polls the page number once per second, with no run limit, until discard is called.
		 */
		private final int DELAY = 1000;

		private volatile boolean running = true;

		public GetGViewPageNumberThread() {
			setPriority(Thread.MIN_PRIORITY);
		}

		@Override
		public void run() {
			// Each pass only posts a script call. The page number text comes back later through
			// CCJsInterface.setPageNumber.
			while (running) {
				runOnUiThread(new Runnable() {public void run() {
					getPageNumberJs();
				}});
				try { sleep(DELAY); } catch (InterruptedException e) { }
			}
		}

		public void discard() {
			running = false;
		}

		public boolean isRunning() {
			return running;
		}
	}
}
