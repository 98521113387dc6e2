/*
 * Shows one record as a list of label/value rows, with an optional media gallery, an optional pie
 * chart and Bluetooth printing. The record (TabGen) and its definition (TabGenDef) arrive as
 * intent extras. onCreate builds the screen in order: it fills the rows with addDetailsData, adds
 * the chart only when that method reports numeric data, hides the print button when printing isn't
 * configured, and then builds the gallery. Each hyperlink button carries a ViewTag, and onClick
 * dispatches on it to an external intent or to FrmAttachmentPreview. addDetailsData fills
 * vTgLabels and vTgData, which onPrintClick hands to BtPrint, and the print callbacks touch
 * widgets only through runOnUiThread.
 */
package com.belsaro.smartcrm.android.gui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.artfulbits.aiCharts.Base.ChartArea;
import com.artfulbits.aiCharts.Base.ChartPalette;
import com.artfulbits.aiCharts.Base.ChartPoint;
import com.artfulbits.aiCharts.Base.ChartSeries;
import com.artfulbits.aiCharts.ChartView;
import com.artfulbits.aiCharts.Types.ChartTypes;
import com.belsaro.android.lib.gui.widget.pinchimage.PinchImageView;
import com.belsaro.android.lib.gui.widget.video.FullVideoView;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.smartcrm.android.advancedfeatures.btprint.BtPrint;
import com.belsaro.smartcrm.android.advancedfeatures.btprint.BtPrintListener;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.app.AppParams;
import com.belsaro.smartcrm.android.app.AppVendorCustomization;
import com.belsaro.smartcrm.android.gui.helper.RecordDetailMediaGallery;
import com.belsaro.smartcrm.android.gui.model.FrmModel;
import com.belsaro.smartcrm.android.model.TabGen;
import com.belsaro.smartcrm.android.model.TabGenDef;
import com.belsaro.smartcrm.android.model.TabGenFirstSegment;

import java.util.Vector;

public class FrmRecordDetail extends FrmModel implements View.OnClickListener, BtPrintListener{
	
	/**
	 * Extra keys that onCreate uses to read the TabGenDef and TabGen out of the launching intent.
	 */
	public static final String KEY_EXTRA_TABGEN = "tabgen";
	public static final String KEY_EXTRA_TABGENDEF = "tabgendef";
	public static final int REQUEST_CODE_SHOW_RECORD_DETAIL = 657;

	
	private LayoutInflater inflater = null;
	private ViewFlipper viewFlip = null;
	private LinearLayout detailContainer = null;
	private LinearLayout chartContainer = null;
	private FrameLayout mainImgLayout = null;
	private LinearLayout imgSeparatorLayout = null;
	private LinearLayout thumbContainerLayout = null;
	private Button btnPrintDetail = null;
	private ProgressBar progressBar = null;
	private PinchImageView detailImage = null;
	private FrameLayout detailVideoContainer = null;
	private FullVideoView detailVideo = null;
	

	/**
	 * tgDef supplies the labels (getDescIdxField) and print titles, and tg supplies the values;
	 * both are indexed from 1, and the same index selects a label and its value.
	 */
	private TabGenDef tgDef = null;
	private TabGen tg = null;
	/**
	 * The record's "DETAIL" segment, which feeds the media gallery; showDetailImages treats null
	 * as no media.
	 */
	private TabGenFirstSegment tgS1DetailImages = null;

    /**
     * Filled in parallel by addDetailsData and passed unchanged to BtPrint, so an index into one
     * matches the same index in the other.
     */
    private Vector<String> vTgLabels = null;
    private Vector<String> vTgData = null;
	
	private RecordDetailMediaGallery rdm = null;
	
	/**
	 * The weight from the XML layout, saved before any zoom change so that onDetailImageZoomClick
	 * can restore it.
	 */
	private float mainImgLayoutDefWeight = 0;
	/**
	 * Set once in onCreate; it decides both whether the pie chart is built and whether
	 * onCreateOptionsMenu adds the chart item.
	 */
	private boolean isNumberDataOnly =  false;
	private MenuItem mnuSwitchChart = null;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	 	setContentView(R.layout.frm_record_detail);	 	
        Intent intent = getIntent();
        Bundle paramValue = intent.getExtras();
        
        vTgLabels = new Vector<String>();
        vTgData = new Vector<String>();
	 	
        /* legge il tabgen e il tabgendef selezionato */
		try {
			// A missing extra or a failed lookup is only logged here, so the fields can stay null
			// after this block.
			tgDef  = (TabGenDef)paramValue.get(KEY_EXTRA_TABGENDEF);
			tg = (TabGen)paramValue.get(KEY_EXTRA_TABGEN);
			// The segment is looked up by the record's table name and key together with the
			// "DETAIL" tag.
			tgS1DetailImages = AppDb.getInstance().getDAOFactory().getDAOTabGenFirstSegment().getRecord(tg.getTabName(), tg.getKey(), "DETAIL");
		}
		catch (Exception E) {
			Log.printException(this, E);
		}
		
		inflater =  (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewFlip = (ViewFlipper)findViewById(R.id.mainViewFlipper);
		detailContainer = (LinearLayout)findViewById(R.id.detailLinearContainer);
		chartContainer = (LinearLayout)findViewById(R.id.chartLinearContainer);
		imgSeparatorLayout = (LinearLayout)findViewById(R.id.imgSeparatorLayout);

		
		/* main image layout */
		mainImgLayout = (FrameLayout)findViewById(R.id.mainImgLayout);
		// The image area starts hidden and becomes visible only when showDetailImages finds media.
		mainImgLayout.setVisibility(View.GONE);
		mainImgLayoutDefWeight = ((LinearLayout.LayoutParams)mainImgLayout.getLayoutParams()).weight;
		
		/* thumbnail image layout */		
		thumbContainerLayout = (LinearLayout)findViewById(R.id.thumbContainer);
	    // Emptied so that the gallery fills a container with no leftover thumbnails from the
	    // layout.
	    thumbContainerLayout.removeAllViews();
	    
	    /* main image and main video layout */
	    detailImage = (PinchImageView)findViewById(R.id.detailPinchImage);
	    detailVideoContainer = (FrameLayout)findViewById(R.id.detailVideoContainer);
	    detailVideo = (FullVideoView)findViewById(R.id.detailVideo);
	    detailVideo.setMediaController(new MediaController(this, true));
	    
	    progressBar = (ProgressBar)findViewById(R.id.progressBar);
	    btnPrintDetail = (Button)findViewById(R.id.btnPrintDetail);
	    
	    /* set the activity title */
		getActionBar().setSubtitle(Html.fromHtml("<font color='#000000'>Dettaglio</font>"));
		getActionBar().setDisplayHomeAsUpEnabled(true);
	    
	    
        /* add detail fields and detail chart */
        isNumberDataOnly = addDetailsData();
        if (isNumberDataOnly)
        	addPieChart();        

		/* hide 'print' button */
		if (AppParams.getInstance().getStringValue("printerid").length() <= 0 || tgDef.getPrintTitle().length() <= 0){
			btnPrintDetail.setVisibility(View.INVISIBLE);
		}
        
        
        /* if media exist add media gallery and listener */
    	showDetailImages();
		
	}
	
	@Override
	protected boolean isAutoSyncForm() {
		return false;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The chart switch is offered only when addDetailsData found numeric data, so
		// mnuSwitchChart stays null otherwise.
		if (isNumberDataOnly){
			AppVendorCustomization vc = AppVendorCustomization.getInstance();
			/* add custom menu */
			mnuSwitchChart = menu.add(R.string.chart);
			mnuSwitchChart.setIcon(vc.getMenuIconChart(this));
			mnuSwitchChart.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			mnuSwitchChart.setCheckable(true);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		/* menu toggle */
		if (item == mnuSwitchChart) {
			// The checked state picks the direction: when checked the flipper goes back to the
			// previous child, otherwise it moves to the next one, between the detail list and the
			// chart.
			if (item.isChecked())
				viewFlip.showPrevious();
			else
				viewFlip.showNext();
		}

		/* requested onBackPressed  */
		if (item.getItemId() == android.R.id.home) {
			backActionPerformed();
	    } 
	    
		// Returns true for every item, including ones this method doesn't handle.
		return true;
	}

	
	
	private void showDetailImages(){
		// Media is shown only when a DETAIL segment exists and names at least one image.
		if (tgS1DetailImages != null && tgS1DetailImages.getImageNameForDetail().length() > 0){
			mainImgLayout.setVisibility(View.VISIBLE);
			rdm = new RecordDetailMediaGallery(this, thumbContainerLayout, progressBar, detailImage, detailVideoContainer, detailVideo, tgS1DetailImages);
			rdm.populateGallery();
		}
	}
	
	
	/** adds the detail rows
	 * 
	 * @return true if there is more than one field and all fields after the first one are numbers
	 */
	private boolean addDetailsData() {
        
		boolean isAllNumberFields = true;
		String fieldLbl, fieldVal;
		Button btnHiperlink;
		View		rowView;
        LinearLayout mainRowLayout;
        TextView txt, lbl;
        int fieldCounter = 0;

        
        // The same limit of 20 is used by addPieChart, so the rows and the chart cover the same
        // fields.
        final int number_of_fields_in_detail = 20;
        
        // clear the vector
        vTgLabels.clear();
        vTgData.clear();
        	
		// Indexes run from 1. The first empty label ends the loop, so the fields are read as a
		// contiguous run starting at field 1.
		for (int i=1; i <=number_of_fields_in_detail; i++){
			/* inflate the row */
			rowView = inflater.inflate(R.layout.row_record_detail, null);
			
			/* get value and label */
			fieldLbl = StringUtil.trim(tgDef.getDescIdxField(i));
			fieldVal = StringUtil.trim(tg.getVal(i));
		
			// The entries are appended before the empty-label check. With 3 fields the vectors
			// hold 4 entries, the last with an empty label; with all 20 fields filled they hold
			// exactly 20.
			vTgLabels.add(fieldLbl);
			vTgData.add(fieldVal);
			
			/* if there are no data exit */
			if (fieldLbl.length() <=0)
				break;
			
			/* increment the field counter */
			fieldCounter++;
			
			/* get the main layout */
			mainRowLayout = (LinearLayout)rowView.findViewById(R.id.rowMainLayout);
			
			/* fill text labels */
			lbl = (TextView)rowView.findViewById(R.id.itemDesc);
			lbl.setText(fieldLbl);
			
			txt = (TextView)rowView.findViewById(R.id.itemValue);			
			txt.setText(Html.fromHtml(fieldVal), TextView.BufferType.SPANNABLE);
			
			//DEBUG
			Log.println("DETAIL TEXT: " + fieldVal);
			
			/* pair colors */
		   if (fieldCounter%2==0)
				mainRowLayout.setBackgroundColor(0xfff2f2f2);
					
		   
			/* import and customize hiperlink the row */
			if (tg.isHiperLink(i)){
				btnHiperlink = (Button)rowView.findViewById(R.id.itemButtonHiperlink);
				btnHiperlink.setVisibility(View.VISIBLE);	
				
				/* customize hiperlink icons */
				if (tg.containsHiperlink(i, ViewTag.TYPE_NAVIGATE)){
					btnHiperlink.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.panel_btn_navigator), null);
					btnHiperlink.setTag(new ViewTag(tg, i, ViewTag.TYPE_NAVIGATE));
					btnHiperlink.setOnClickListener(this);
				}

				if (tg.containsHiperlink(i, ViewTag.TYPE_MAPS)){
					btnHiperlink.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.panel_btn_maps), null);
					btnHiperlink.setTag(new ViewTag(tg, i, ViewTag.TYPE_MAPS));
					btnHiperlink.setOnClickListener(this);
				}
				
				if (tg.containsHiperlink(i, ViewTag.TYPE_PHONE)){				
					btnHiperlink.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.panel_btn_phone), null);							
					btnHiperlink.setTag(new ViewTag(tg, i, ViewTag.TYPE_PHONE));
					btnHiperlink.setOnClickListener(this);
				}
				
				if (tg.containsHiperlink(i, ViewTag.TYPE_EMAIL)){
					btnHiperlink.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.panel_btn_email), null);
					btnHiperlink.setTag(new ViewTag(tg, i, ViewTag.TYPE_EMAIL));
					btnHiperlink.setOnClickListener(this);
				}

				if (tg.containsHiperlink(i, ViewTag.TYPE_WEB)){
					/* resolve the filename label */
					String displayVal;
					if (fieldVal.indexOf('[') >= 0 && fieldVal.indexOf(']') > fieldVal.indexOf('['))
						displayVal = fieldVal.substring(fieldVal.indexOf('[')+1, fieldVal.indexOf(']'));
					else
						displayVal = fieldVal;
					txt.setText(Html.fromHtml(displayVal), TextView.BufferType.SPANNABLE);
					/* if is only web it's excecuted internally */
					int attType = tg.getWebHiperlinkAttachmentType(i);
					// Code 100 is a plain web link. Any other code is handled as an attachment,
					// and codes outside 110–140 keep the attachment tag without a specific icon.
					if (attType == 100){
						btnHiperlink.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.panel_btn_web), null);
						btnHiperlink.setTag(new ViewTag(tg, i, ViewTag.TYPE_WEB));
						btnHiperlink.setOnClickListener(this);			
					}
					/* if is a web with attachement  */
					else{
						btnHiperlink.setTag(new ViewTag(tg, i, ViewTag.TYPE_WEB_WITH_ATTACHMENT));
						btnHiperlink.setOnClickListener(this);				
						switch (attType){
							/* pdf */
							case 110 : 	btnHiperlink.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.panel_btn_web_pdf), null);
																break;
							/* word */
							case 120 : 	btnHiperlink.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.panel_btn_web_word), null);
																break;
							/* excel */
							case 130 : btnHiperlink.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.panel_btn_web_excel), null);
																break;
							/* powerpoint */
							case 140 : 	btnHiperlink.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.panel_btn_web_ppt), null);
																break;		
						}
					}
									
				}
			}

			/* analyze numeric fields */
			if (i > 1 && StringUtil.isNumber(fieldVal) == false)
				isAllNumberFields = false;
			
			/* add the row to the main row layout */
			detailContainer.addView(rowView);			
		}
		
		/* set the flip */
		if (fieldCounter <=1)
			isAllNumberFields = false;
		
		return isAllNumberFields;
	}
	

	/** aggiunge un grafico a torta con i valori del dettaglio
	 * 
	 */
	private void addPieChart(){
		// Repeats the addDetailsData loop: the value of field 1 becomes the caption text. Each
		// later field becomes a slice with x equal to its index, y equal to the parsed value, and
		// the label "label value", for example "North 10".
		ChartView chartView = new ChartView(this);
		chartView.setPalette(ChartPalette.OpenOffice); 
		
		ChartArea area = chartView.addArea();
		ChartSeries series = new ChartSeries("", ChartTypes.Pie);
			
		for (int i=1; i <=20; i++){
			/* get value and label */
			String fieldLbl = StringUtil.trim(tgDef.getDescIdxField(i));
			String fieldVal = StringUtil.trim(tg.getVal(i));
		
			/* if there are no data exit */
			if (fieldLbl.length() <=0)
				break;
			
			if (i<=1){
				TextView txt = (TextView)findViewById(R.id.itemChartText);
				txt.setText(fieldVal);				
			}
			else if (fieldLbl.length() > 0){
				
				ChartPoint cp = new ChartPoint(i, NumberUtil.convertStringToDouble(fieldVal));
				cp.setLabel(fieldLbl+" "+fieldVal);
				series.getPoints().add(cp);
			}
			
		}
		
		
		series.setShowLabel(true);
		chartView.getSeries().add(series);
		// The series is bound to the area by name after it has been added to the chart view.
		series.setArea(area.getName());
		
		chartContainer.addView(chartView);
	}
	
	
	
	
	//-----------------------------------------------------------------------------

	private void backActionPerformed(){
		finish();
	}
	
	/**
	 * The button stays disabled until onEndBtPrint re-enables it, so a second print can't start
	 * while one is running. The label and value vectors are passed in the state left by
	 * addDetailsData.
	 */
	public void onPrintClick(View v){

		/* disable button */
		btnPrintDetail.setEnabled(false);
		/* show toast message to inform the user */
		showMessage(getString(R.string.msgBTStartPrint) );
		/* start print */		
		BtPrint btDetailPrint = new BtPrint(AppParams.getInstance().getIntValue("printertype"),AppParams.getInstance().getStringValue("printerid"), tgDef.getPrintTitle(),tgDef.getPrintSubTitle(), vTgLabels, vTgData, 1);
		btDetailPrint.setBtPrintListener(this);
		btDetailPrint.startPrint();
		
	}
	
	public void onDetailImageZoomClick(View v){
		// Toggles the image area. At the default weight it collapses to 0; at any other weight the
		// default is restored. For example, 0.5 becomes 0 and then 0.5 again.
		float imgLayoutWeight = ((LinearLayout.LayoutParams)mainImgLayout.getLayoutParams()).weight;
		// New MATCH_PARENT params replace the old ones, so only the weight carries over from the
		// layout.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
		
		if (imgLayoutWeight == mainImgLayoutDefWeight )
			layoutParams.weight = 0;
		else
			layoutParams.weight = mainImgLayoutDefWeight;
		
		mainImgLayout.setLayoutParams(layoutParams);
	}
	
	
	//--------------------------------------
	/* DIALOG CLICK LISTENER */
	@Override 
	public void onPositiveDialogButtonClick(int id, String inputValue){
		// No dialog id is handled; both callbacks ignore every id.
		switch (id){
			default		: break;
		}
	}
	
	@Override 
	public void onNegativeDialogButtonClick(int id){
		switch (id){
			default		: break;
		}
	}

	
	
	
    //-----------------------------------------------------------------------------
	// Capture on key down
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isPropagationEnabled = false;

		/* gestisce i classici comandi as back e similari */
		if (keyCode == KeyEvent.KEYCODE_BACK){
			/* funzione di standard back */
			backActionPerformed();
			isPropagationEnabled = true;
		}
		else{
			isPropagationEnabled = super.onKeyDown(keyCode, event);
		}
		
		return isPropagationEnabled;
	}

	
	
	
	/* ----------------------------------------------------------------------------------------------
	 * 
	 * GESTIONE CLICK DI phonecall	MAPS	N.A.V.I G A T O R	WEB MAIL 
	 * 
	 * ---------------------------------------------------------------------------------------------- 
	 */

	
    /** listener button click
     * 
     */
    @Override
	public void onClick(View v) {
    	// Only hyperlink buttons are registered with this listener, and each one got a ViewTag in
    	// addDetailsData. The value is read from the tag's record at click time.
    	if (v instanceof Button){
    		Button btn = (Button)v;
    		ViewTag vt = (ViewTag)btn.getTag();
    		TabGen tg = vt.getTg();
    		int fieldIdx = vt.getFieldIdx();
    		int type = vt.getType();
    		
    		if (type == ViewTag.TYPE_NAVIGATE) navigate(tg.getVal(fieldIdx));
    		else if (type == ViewTag.TYPE_MAPS) maps(tg.getVal(fieldIdx));
    		else if (type == ViewTag.TYPE_PHONE) phonecall(tg.getVal(fieldIdx));
    		else if (type == ViewTag.TYPE_EMAIL) mailTo(tg.getVal(fieldIdx));
    		else if (type == ViewTag.TYPE_WEB){ 
    			/* strip the display label between square brackets */
    			String url = tg.getVal(fieldIdx);
    			if (url.indexOf('[') >= 0)
    				url = url.substring(0, url.indexOf('['));
    			web(url, false);    		
    		}
    			
    		else if (type == ViewTag.TYPE_WEB_WITH_ATTACHMENT){ 
    			/* strip the display label between square brackets */
    			String url = tg.getVal(fieldIdx);
    			if (url.indexOf('[') >= 0)
    				url = url.substring(0, url.indexOf('['));
    			web(url, true);
    		}		
    	}
	}
	
	
    /** phone call forward by tel uri
     * 
     * @param url (will be converted in tel uri)
     */
    public void phonecall(String url){
    	// A bare number such as "12345" becomes "tel:12345". ACTION_CALL dials directly, and any
    	// exception, such as a missing permission, is only logged.
    	try{
    		/*format tel uri */
    		if (url.startsWith("tel:") == false)
    			url = "tel:" + url;
    		launchExternalCall(url);
	    }
	    catch (Exception Ex){
	    	Log.printException(this, Ex);
	    }
	}
	
    
    /** maps forward by geo uri
     * 
     * @param url (will be converted in geo uri)
     */
    public void maps(String url){
		// "Main St 5" becomes "geo:0,0?q=Main+St+5". Spaces are replaced with '+', and no other
		// characters are encoded.
		try{
			/*format geo uri */
			if (url.startsWith("geo:") == false)
				url = "geo:0,0?q="+url.replace(" ", "+");
			launchExternalView(url);				
	    }
	    catch (Exception Ex){
	    	Log.printException(this, Ex);
	    }
	}

    
    
    /** google navigator forward by google.navigation: uri to Navigation in google navigator
     * 
     * @param url (will be converted in google.navigation: uri to navigation)
     */
	public void navigate(String url){
		// "Main St 5" becomes "google.navigation:q=Main+St+5", handled the same way as in maps.
		try{
			/*format google navigator uri */
			if (url.startsWith("google.navigation:") == false)
				url = "google.navigation:q="+url.replace(" ", "+");
			launchExternalView(url);
    	}
	    catch (Exception Ex){
	    	Log.printException(this, Ex);
	    }
	}
	
	public void mailTo(String to){
		// Any exception from starting the mail app, for example when no app can handle the intent,
		// is logged and not shown to the user.
		try{
			launchExternalMail(to);	    		
		}
	    catch (Exception Ex){
	    	Log.printException(this, Ex);
	    }
	}
	
	/** Process the url 
	 * 
	 * @param url
	 * @param withAttachment (forza la conversione in uri docs.google.com)
	 */
	public void web(String url, boolean withAttachment){
		try{								
			launchExternalWeb(url, withAttachment);
	    }
	    catch (Exception Ex){
	    	Log.printException(this, Ex);
	    }
	}
	
	

	
	private void launchExternalView(String url){
		Intent intent = new Intent (Intent.ACTION_VIEW , Uri.parse(url));
		// NEW_TASK starts the external app in its own task instead of on top of this form's back
		// stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
	}
	
	private void launchExternalCall(String url){
		Intent intent = new Intent (Intent.ACTION_CALL , Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
	}

	private void launchExternalMail(String to){
		// A plain-text ACTION_SEND with the address in EXTRA_EMAIL lets the user pick any app that
		// accepts it; unlike the other launchers, no task flag is set.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{to});
		startActivity(emailIntent);
	}
	
	
	
	
	private void launchExternalWeb(String url, boolean withAttachment){
	
		String attachmentUrl = "";
		if (withAttachment){
			// The attachment URL is appended encoded to the viewer query. Plain web links pass
			// an empty attachment_url.
			attachmentUrl = url;
			/* the attachment is shown through the google docs viewer */
			url = "http://docs.google.com/gview?embedded=true&mobile=true&url="+Uri.encode(attachmentUrl);
		}
		
    	Bundle paramValue = new Bundle();
    	paramValue.putSerializable("url", url);
    	paramValue.putSerializable("attachment_url", attachmentUrl);
    	showForm(FrmAttachmentPreview.class, 0, paramValue, true, false);
	}

	
	
	
    /**
     * Binds a hyperlink button to its record, its field index and its action type so that onClick
     * can dispatch without looking at the row.
     */
    private class ViewTag{
    	
       	public static final int TYPE_NAVIGATE = 1;
       	public static final int TYPE_MAPS = 2;
       	public static final int TYPE_PHONE = 3;
       	public static final int TYPE_EMAIL = 4;
       	public static final int TYPE_WEB = 5;
       	public static final int TYPE_WEB_WITH_ATTACHMENT = 6;
    	
    	private TabGen tg = null;
    	/**
    	 * The 1-based field index, matching tg.getVal and tg.isHiperLink.
    	 */
    	private int filedIdx = 0;
    	private int type = 0;
    	
    	public ViewTag(TabGen tg, int filedIdx, int type){
    		this.tg = tg;
    		this.filedIdx = filedIdx;
    		this.type = type;
    	}
    	
    	public TabGen getTg(){
    		return tg;
    	}
    	
    	public int getFieldIdx(){
    		return filedIdx;
    	}
    	
    	public int getType(){
    		return type;
    	}
    }

    
    
    


	//-----------------------------------------------------------------------------
    // BtPrint Listener	

	private void showBtMessage(final String msg){
		// Shows the dialog on the UI thread, because this may be called from the thread that runs
		// the print.
		FrmRecordDetail.this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				showDialog(msg, getString(R.string.ok));
			}});						
	}
	
	/**
	 * Nothing to do at start; the button was already disabled in onPrintClick.
	 */
	@Override
	public void onStartBtPrint() {
	}
	
	@Override
	public void onEndBtPrint(boolean done) {
		// Re-enables the print button whether or not the print succeeded.
		FrmRecordDetail.this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				btnPrintDetail.setEnabled(true);				
			}});					
	}

	@Override
	public void onErrorBtUnsupported() {
		showBtMessage(getString(R.string.msgBTUnsupported));
	}

	@Override
	public void onErrorBtIsOff() {
		showBtMessage(getString(R.string.msgBTOff));
	}

	@Override
	public void onErrorBtPrinterNotFound(final String btPrinterName) {
		// The printer name replaces "%s" in the localized message before the dialog is shown.
		String msg = StringUtil.replace(getString(R.string.msgBTPrinterNotFound),"%s", btPrinterName);
		showBtMessage(msg);
	}
	
}
