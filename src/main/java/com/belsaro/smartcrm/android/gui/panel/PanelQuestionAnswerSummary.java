/*
 * Shows a read-only page in a WebView that summarises the answers given so far. onAddComponents
 * collects the summary rows of every visualized question that provides them, renders them to HTML
 * through AppDataCollectionSummary, writes that HTML to a file in the app files directory and
 * loads it. When an optional JavaScript interface is given, it is attached before loading. The
 * panel contributes no answer, so its answer getters return empty values and it ignores clicks and
 * activity results.
 */
package com.belsaro.smartcrm.android.gui.panel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.belsaro.smartcrm.android.app.AppDataCollection;
import com.belsaro.smartcrm.android.app.AppDataCollectionSummary;
import com.belsaro.smartcrm.android.app.AppDataCollectionSummary.SummaryRow;
import com.belsaro.smartcrm.android.gui.FrmQuestion;
import com.belsaro.smartcrm.android.gui.R;
import com.belsaro.smartcrm.android.gui.model.WebviewJsInterface;
import com.belsaro.smartcrm.android.model.AnswerExt;
import com.belsaro.smartcrm.android.model.Question;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

public class PanelQuestionAnswerSummary extends PanelQuestion implements OnClickListener {

	//----------------------------------
	// COMPONENT VARIABLES
	//----------------------------------
	private WebView webViewSummary = null;
	/**
	 * Optional bridge object; when it is null, JavaScript is left disabled and nothing is exposed
	 * to the page.
	 */
	private WebviewJsInterface webviewJsInterface = null;
	
	
	//----------------------------------
	// FUNCTIONS
	//----------------------------------

	public PanelQuestionAnswerSummary(FrmQuestion frm, LayoutInflater inflater, View parentView, Question q, WebviewJsInterface webviewJsInterfaceObj) {
		super(frm, inflater, parentView,q);
		webviewJsInterface = webviewJsInterfaceObj;
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onAddComponents() {
		AppDataCollectionSummary sumamry = new AppDataCollectionSummary(frmQuestion, false);
		
		// Rows are added in the order of the visualized list, so the page follows the order in
		// which questions were shown; questions without a summary and null rows are skipped.
		Vector<Question> vVisualizedQ = AppDataCollection.getInstance().getVisualizedQuestion();
		for(int i=0, s=vVisualizedQ.size(); i<s; i++){
			Question q = vVisualizedQ.get(i);
			if(q.isSummaryPresent()){
				for(AppDataCollectionSummary.SummaryRow summaryRow : q.getSummaryRow()){
					if(summaryRow != null){
						sumamry.addContent(summaryRow);
					}
				}
			}	
		}
	
		View panelContent = inflater.inflate(R.layout.panel_question_summary, null);
		webViewSummary = (WebView) panelContent.findViewById(R.id.webViewSummary);
		// JavaScript is enabled only together with the interface, which is registered under the
		// name space the interface object reports.
		if(webviewJsInterface != null){
			webViewSummary.getSettings().setJavaScriptEnabled(true);
			webViewSummary.addJavascriptInterface(webviewJsInterface, webviewJsInterface.getJsInterfaceNameSpace());
		}
		// The HTML goes to one fixed file that is overwritten on each build and loaded by file
		// URL. If writing fails, the old file is removed and the HTML, if built, is loaded directly.
		File htmlFile = new File(frmQuestion.getFilesDir(), "tmp_summary.html");
		// Stays null until the HTML is built, so the fallback can tell a failed build from a
		// failed write.
		String html = null;
		boolean written = false;
		try {
		     html = sumamry.getSummary().getHtmlSummary();
		     FileOutputStream fos = new FileOutputStream(htmlFile);
		     try {
		         fos.write(html.getBytes());
		     } finally {
		         fos.close();
		     }
		     written = true;
		} catch (Exception e) {
		    e.printStackTrace();
		}
		String url = "file://"+htmlFile.getAbsolutePath();
		if(written){
			webViewSummary.loadUrl(url);
		} else {
			htmlFile.delete();
			if(html != null){
				// The file URL is used as the base, so relative references in the HTML resolve
				// against the files directory just as when the file itself is loaded.
				webViewSummary.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
			} else {
				webViewSummary.loadUrl(url);
			}
		}
		((LinearLayout)componentContainer).addView(panelContent, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}	
		

	@Override
	public void onRemoveComponents() {
		((LinearLayout)componentContainer).removeAllViews();		
	} 

	
	@Override
	public void setDataFromActivityResult(int requestCode, int resultCode, Intent data){}

	
	@Override
	public String getCurrentAnswerValue(){
		// The summary page stores no answer of its own.
		return "";
	}
	
	
	@Override
	public Vector<AnswerExt> getCurrentAnswerExtValue(String currentAnswerValue){
		return new Vector<AnswerExt>();
	}
	
	
	@Override
	public Vector<SummaryRow> getCurrentAnswerSummaryValue(){
		// Empty, so the summary page adds no rows to later summaries.
		Vector<SummaryRow> vRet = new Vector<SummaryRow>();
		return vRet;
	}
	
	@Override
	public void onClick(View v) { }

}
