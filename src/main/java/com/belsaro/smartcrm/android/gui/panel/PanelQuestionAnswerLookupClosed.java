/*
 * Shows a question whose answer is picked from records of a lookup table, either as a list of rows
 * (checkboxes, radio buttons or plain labels, chosen by the question type) or as markers on a map.
 * onAddComponents builds the layout and queries the table, falling back to an alternative table,
 * and drops records already used in answers when the table definition asks for that. It then fills
 * the list, or, in map mode, waits for one network location fix before geocoding the records on a
 * worker thread and posting markers back through a Handler. The widgets kept in the row vectors,
 * or the tapped map record, are what the three answer getters read. The search button reruns the
 * query with the typed text and rebuilds the list, and onRemoveComponents stops location updates
 * and detaches the views.
 */
package com.belsaro.smartcrm.android.gui.panel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringTokenizer;
import com.belsaro.smartcrm.android.app.AppDataCollection;
import com.belsaro.smartcrm.android.app.AppDataCollectionSummary;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.app.AppParams;
import com.belsaro.smartcrm.android.gui.FrmQuestion;
import com.belsaro.smartcrm.android.gui.R;
import com.belsaro.smartcrm.android.gui.maps.CustomItemizedOverlay;
import com.belsaro.smartcrm.android.gui.maps.CustomOverlayItem;
import com.belsaro.smartcrm.android.gui.maps.OnCustomOverlayItemListener;
import com.belsaro.smartcrm.android.model.AnswerExt;
import com.belsaro.smartcrm.android.model.Question;
import com.belsaro.smartcrm.android.model.TabGen;
import com.belsaro.smartcrm.android.model.TabGenDef;
import com.belsaro.smartcrm.android.model.TabGenExt;
import com.belsaro.smartcrm.android.model.TabGenFirstSegment;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Acts as the click listener for its own search, barcode, row and detail widgets, and as the tap
 * listener for map markers.
 */
public class PanelQuestionAnswerLookupClosed extends PanelQuestion implements View.OnClickListener, OnCustomOverlayItemListener {

	/**
	 * The rows built by addRecordList, one vector per widget kind; the answer getters scan them,
	 * and clearResult empties them together with the list layout.
	 */
	private Vector<CheckBox> vOfChk = null;
	private Vector<RadioButton> vOfRb = null;
	private Vector<TextView> vOfLbl = null;
	
	/**
	 * Records currently on screen; each search replaces the whole vector, and in map mode the
	 * geocoding worker reads it.
	 */
	private Vector<TabGen> vData = null;
	private TabGenDef tgDef = null;
	/**
	 * The radio button last turned on by a click, kept so that a second click on the same button
	 * turns it off again.
	 */
	private RadioButton lastChecked = null;
	private LinearLayout listLayoutResult = null;
	private LinearLayout mapsLayoutResult = null;
	private FrameLayout mapsLayoutContainer = null;
	private MapView mapView = null;
	private TextView txtSelectedRecord = null;
	private Geocoder geoCoder = null;
	private Location currentLocation = null;
	private GeoPoint currentGeoPoint = null;
	/**
	 * The record chosen on the map, set by a marker tap or from the previous answer in
	 * addRecordMap; it is the whole answer for type 126 in map mode.
	 */
	private TabGen tgMapsSelected = null;
	/**
	 * Fixed in the constructor from the question, so one panel instance never switches between
	 * list and map.
	 */
	private boolean isMap = false;
	private LocationManager locManager = null;
	private LocationListener locListener = null;
	private Button btnSearch = null;
	private Button btnSearchBarcode = null;
	private EditText txtSearch = null;
	private LinearLayout searchConteiner = null;
	
	/**
	 * Milliseconds the search worker sleeps before it posts the query to the UI thread.
	 */
	private static final int REFRESH_GUI_THREAD_DELAY_MS = 300;
	
	/**
	 * Wraps a record so it can be attached as a tag to rows, detail buttons and map markers, and
	 * be put into the Bundle handed to the marker Handler, which needs a Serializable.
	 */
	private class ViewTag implements Serializable {

		private static final long serialVersionUID = 1738920L;
		private TabGen tg = null;

		public ViewTag(TabGen tg){
			this.tg = tg;
		}
		public TabGen getTg() {
			return tg;
		}
	}
	
	/**
	 * Only allocates the row vectors and reads the map flag; every view is created later in
	 * onAddComponents.
	 */
	public PanelQuestionAnswerLookupClosed(FrmQuestion frmQuestion, LayoutInflater inflater, View componentContainer, Question q) {
		super(frmQuestion, inflater, componentContainer, q);
		
		vOfChk = new Vector<CheckBox>();
		vOfRb = new Vector<RadioButton>();
		vOfLbl = new Vector<TextView>();
		isMap = q.isMapsPresentation();

	}

	@Override
	public void onAddComponents() {
		
		// The inflated layout holds a list section, a map section and a search bar; the branches
		// below show the list or the map, never both.
		View panelContent = inflater.inflate(R.layout.panel_question_lookup_closed, null);
		listLayoutResult = (LinearLayout)panelContent.findViewById(R.id.listLayoutResult);
		mapsLayoutResult = (LinearLayout)panelContent.findViewById(R.id.mapsLayoutResult);
		searchConteiner = (LinearLayout)panelContent.findViewById(R.id.searchConteiner);
		
		
		// In map mode the search bar is hidden as well, so search() is only reachable from the
		// list.
		if(isMap){
			listLayoutResult.setVisibility(View.GONE);
			searchConteiner.setVisibility(View.GONE);
			mapsLayoutResult.setVisibility(View.VISIBLE);
		}else{
			
			// Se la ricerca è abilitata mostro il campo search
			if(q.getTipo() == 130 
					&& q.isLookupSearchEnable()){
				// Only type 130 questions can show the search bar, and only when lookup search is
				// enabled.
				searchConteiner.setVisibility(View.VISIBLE);
			}else{
				searchConteiner.setVisibility(View.GONE);
			}
			listLayoutResult.setVisibility(View.VISIBLE);
			mapsLayoutResult.setVisibility(View.GONE);
		}
		btnSearch = (Button)panelContent.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		btnSearchBarcode = (Button)panelContent.findViewById(R.id.btnSearchBarcode);
		btnSearchBarcode.setOnClickListener(this);
		txtSearch = (EditText)panelContent.findViewById(R.id.txtSearch);
		// Con acquisizione barcode obbligatoria il pulsante di ricerca non viene visualizzato
		btnSearchBarcode.setVisibility(View.GONE);
		// Obligatory barcode capture shows only the barcode button, optional capture shows both
		// buttons, and otherwise the barcode button stays hidden while the search button keeps its
		// layout visibility.
		if(q.isBarcodeAcquireObligatory()){
			btnSearch.setVisibility(View.GONE);
			btnSearchBarcode.setVisibility(View.VISIBLE);
		}else if(q.isBarcodeAcquireOptional()){
			btnSearch.setVisibility(View.VISIBLE);
			btnSearchBarcode.setVisibility(View.VISIBLE);
		}
		
		((LinearLayout)componentContainer).addView(panelContent);
		
		
		// Lookup settings come from the question; search() reads them again so both queries use
		// the same table, order and reference.
		String lookupTableName = q.getLookupTableName();
		String lookupAlternativeTableName = q.getLookupAlternativeTableName();
		// A non-empty reference value selects the search overload that filters by it.
		String findRef = AppDataCollection.getInstance().getReferenceValueOfLookup(q);
		int searchFieldIndex = q.getLookupSearchFieldIndex();
		int orderFieldIndex = q.getLookupOrderFieldIndex();
		boolean isOrderDesc = q.isLookupOrderDesc();
		
		try {

			// Map mode passes 0 as the limit and list mode passes 300; the same 300 is checked
			// below to show the refine-search message.
			int searchLimit = isMap ? 0 : 300;
			
			// The definition is read for the primary table only, even when the records end up
			// coming from the alternative table.
			tgDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(lookupTableName);

			if(findRef.length() > 0){
				vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupTableName, findRef, searchFieldIndex, "", orderFieldIndex, searchLimit, "LIST", isOrderDesc);
			}else{
				vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupTableName, searchFieldIndex, "", orderFieldIndex, searchLimit, "LIST", isOrderDesc);
			}
			
			// Fallback chain, for example with reference "R": primary with R, then if empty
			// alternative with R, then if still empty alternative without any reference. With an
			// empty reference the alternative table is queried once, without a reference.
			if(vData.size() == 0 && lookupAlternativeTableName.length() > 0){
				if(findRef.length() > 0){
					vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupAlternativeTableName, findRef, searchFieldIndex, "", orderFieldIndex, searchLimit, "LIST", isOrderDesc);
				}
				if(findRef.length() == 0 || vData.size() == 0){					
					// Esegui ricerca senza le reference
					vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupAlternativeTableName, searchFieldIndex, "", orderFieldIndex, searchLimit, "LIST", isOrderDesc);
				}
			}

			// When the definition forbids several answers on the same record, any record whose key
			// already appears among this question's answer keys is dropped; the iterator's remove
			// avoids a ConcurrentModificationException.
			if(tgDef != null && tgDef.isNotAcceptMultiAnswerAtSameRecord()){
				Vector<String> vKeyAnswer = AppDataCollection.getInstance().getTabgenKeyInAnswerOfQuestion(q);
				Iterator<TabGen> iter = vData.listIterator(); 
				while(iter.hasNext()){
					TabGen tg = iter.next();
					if(vKeyAnswer.contains(tg.getKey())){
						iter.remove();
					}
				}
			}
			
			// Counted after the filtering, so the limit message only appears when exactly 300
			// records survive it.
			int countRecordFound = vData.size();
			
			if(!isMap && countRecordFound == 300){			// Only for small table list
				frmQuestion.showMessage("Caricati più di " + countRecordFound +  " record. Affinare la ricerca.");
			}

			Vector<String> vOfPrevAnswers = new Vector<String>(vData.size());
			if(findRef.equalsIgnoreCase(q.getLastRefereceValueUsed())){
				if(q.getAnswer() != null && q.getAnswer() != null){
					String prevVal = q.getAnswer().getVal();
					StringTokenizer stk = new StringTokenizer(prevVal, "|");
					while(stk.hasMoreElements()){
						vOfPrevAnswers.addElement(stk.nextString());
					}
				}
			}

			if(countRecordFound > 0){
				
                if(isMap){
					// Disable gesture
					setGestureDisabled(true);
					// Get frame element from the layout
					mapsLayoutContainer = (FrameLayout)panelContent.findViewById(R.id.mapsLayoutContainer);
					// The MapView belongs to the form and is shared; a View may have only one
					// parent, so it is detached before being added here, or addView would throw.
					mapView = frmQuestion.getMapView();
					// remove the current parent before...
				    ViewGroup vg = (ViewGroup)mapView.getParent();
					if(vg != null){
				        vg.removeView(mapView);
				    }	    
					// ... add the view to the maps container
					mapsLayoutContainer.addView(mapView);
					
					txtSelectedRecord = (TextView)panelContent.findViewById(R.id.txtSelectedRecord);
					// This text stays until the first location fix arrives and replaces it.
					txtSelectedRecord.setText( frmQuestion.getResources().getString( R.string.updatePosition) );
					txtSelectedRecord.bringToFront();
					// Geocoder is built with the activity and used later from the geocoding
					// worker.
					geoCoder = new Geocoder(frmQuestion);

					// Acquisisci posizione iniziale
					final LocationManager locationManager = (LocationManager)frmQuestion.getSystemService(Context.LOCATION_SERVICE);
		            locManager = locationManager;
		            // One-shot request: the listener unregisters itself on the first fix, places
		            // the current-position marker, which also clears old overlays, and only then
		            // starts addRecordMap. No record marker appears until a fix arrives. The
		            // listener is kept so onRemoveComponents can cancel a request that is still
		            // pending.
		            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locListener = new LocationListener() {
		            	public void onLocationChanged(Location location) {
		            		locationManager.removeUpdates(this);
		    				currentLocation = location;
		    				txtSelectedRecord.setText( frmQuestion.getResources().getString(R.string.noSelected) );
		    				// The map API takes microdegrees, so a latitude of 45.4642 becomes
		    				// 45464200 after scaling by 1E6 and truncating.
		    				int geoLat = (int)(location.getLatitude() * 1E6);
		    		    	int geoLng = (int)(location.getLongitude() * 1E6);
		    				currentGeoPoint = new GeoPoint(geoLat, geoLng);
		    				placeMarker( frmQuestion.getResources().getString( R.string.imHere), "", "", currentGeoPoint, null, true);
		    		        addRecordMap(mapView);
		                }
		    			public void onProviderDisabled(String provider) { }
		    			public void onProviderEnabled(String provider) { }
						public void onStatusChanged(String provider, int status, Bundle extras) { }
		            });

				}else{
					// List mode builds the rows at once, without waiting for location.
					addRecordList(listLayoutResult);
				}

			}else{
				// Reached when the query, or the used-key filter, leaves no records.
				frmQuestion.showMessage("Nessun risultato.");
			}

		} catch (Exception e) {
			// A failure is only logged, so the panel may stay with the layout added but no rows.
			Log.printException(this, e);
		}
	}

	@Override
	public void onRemoveComponents() {
		
		// Removes a location request still waiting for its first fix, so the callback cannot place
		// markers after the panel is gone.
		if(locManager != null && locListener != null){
			locManager.removeUpdates(locListener);
			locListener = null;
		}
		
		// placeMarker clears the overlay list before adding the current-position overlay, so after
		// a fix index 0 holds that overlay; its balloons are hidden before the shared map moves
		// on.
		if(mapView != null && mapView.getOverlays() != null && mapView.getOverlays().size() > 0){
			// Deseleziona il marker
			CustomItemizedOverlay cio = (CustomItemizedOverlay)mapView.getOverlays().get(0);
			cio.hideAllBalloons();  	
		}
		((LinearLayout)componentContainer).removeAllViews();
	}
	
	@Override
	public void setDataFromActivityResult(int requestCode, int resultCode, Intent data) {
			
	}
	
	@Override
	public String getCurrentAnswerValue() {
		
		// Builds the value as selected keys joined by "|": keys A and C checked give "A|C|", which
		// becomes "A|C" below.
		StringBuffer sVal = new StringBuffer();
		sVal.setLength(0);
		
		// Type 130 rows are read-only labels, so this type always answers with an empty string.
		if(q.getTipo() == 130){
			
			sVal.append("");
			
		}else if(q.getTipo() == 125){
			
			int s = vOfChk.size();
			for (int i=0; i<s; i++) {
				CheckBox chk = vOfChk.get(i);
				ViewTag tag = (ViewTag)chk.getTag();
				if(chk.isChecked()){
					sVal.append(tag.getTg().getKey() + "|");
				}
			}
			
		}else if(q.getTipo() == 126){
			
			// E' stato selezionato (solo uno per tipizzazione) un radiobuttons
			if(!isMap){
				// Only the first checked radio button counts.
				int s = vOfRb.size();
				for (int i=0; i<s; i++) {
					RadioButton rb = vOfRb.get(i);
					ViewTag tag = (ViewTag)rb.getTag();
					if(rb.isChecked()){
						sVal.append(tag.getTg().getKey() + "|");
						break;
					}
				}
				
			}else{
				// In map mode the value is the tapped record, or the record taken from the
				// previous answer.
				if(tgMapsSelected != null){
					sVal.append(tgMapsSelected.getKey() + "|");
				}
			}

		}
		// Strips the trailing separator; an empty value stays empty.
		if(sVal.length() > 0){
			String tmp = sVal.toString();
			// Remove last separator from answer
			tmp = tmp.substring(0, tmp.length() - 1);
			sVal.setLength(0);
			sVal.append(tmp);

		}
		
		Log.println("Answer chiusa: "  + sVal.toString());
		return sVal.toString();
	}
	
	
	
	@Override
	public Vector<AnswerExt> getCurrentAnswerExtValue(String currentAnswerValue) {
		
		// Each selected record becomes one extended answer whose key has the form "|table|-|key|",
		// so table T and key K give "|T|-|K|". Checkboxes get sequence numbers 1, 2, 3 in row
		// order, and a single radio or map choice always gets 1.
		Vector<AnswerExt> vRet = new Vector<AnswerExt>();
		String key = "";
		int progressivo = 1;
		
		if(q.getTipo() == 125){
			
			int s = vOfChk.size();
			for (int i=0; i<s; i++) {
				CheckBox chk = vOfChk.get(i);
				ViewTag tag = (ViewTag)chk.getTag();
				if(chk.isChecked()){
					
					key = "|" + tag.getTg().getTabName() 
							  + "|-|"
							  + tag.getTg().getKey()
							  + "|";
					
					AnswerExt awExt = new AnswerExt(q.getIdq(), q.getIdd(), 0, progressivo, 
							key, "", "", "", "", "", "", "", "", "", "");
					vRet.add(awExt);
					progressivo++;
				}
			}
			
		}else if(q.getTipo() == 126){
			
			// E' stato selezionato (solo uno per tipizzazione) un radiobuttons
			if(!isMap){
				int s = vOfRb.size();
				for (int i=0; i<s; i++) {
					RadioButton rb = vOfRb.get(i);
					ViewTag tag = (ViewTag)rb.getTag();
					if(rb.isChecked()){
						
						key = "|" + tag.getTg().getTabName() 
								  + "|-|"
								  + tag.getTg().getKey()
								  + "|";
						
						AnswerExt awExt = new AnswerExt(q.getIdq(), q.getIdd(), 0, 1, 
								key, "", "", "", "", "", "", "", "", "", "");
						vRet.add(awExt);
						
						break;
					}
				}
			}else{
				if(tgMapsSelected != null){
					
					key = "|" + tgMapsSelected.getTabName() 
							  + "|-|"
							  + tgMapsSelected.getKey()
							  + "|";
					
					AnswerExt awExt = new AnswerExt(q.getIdq(), q.getIdd(), 0, 1, 
							key, "", "", "", "", "", "", "", "", "", "");
					vRet.add(awExt);
				}
			}

		}

		return vRet;
	}
	
	
	@Override
	public Vector<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue() {

		// At most one summary row comes back: rowGen gathers one addRow per selected record, and
		// getSummaryRow is added only if anything was gathered, otherwise the vector stays empty.
		boolean hasValue = false;
		Vector<AppDataCollectionSummary.SummaryRow> vRet = new Vector<AppDataCollectionSummary.SummaryRow>();
		AppDataCollectionSummary.SummaryRowGenerator rowGen = AppDataCollectionSummary.getSummaryRowGenerator(q);
		
		
		
		if(q.getTipo() == 125){

			int s = vOfChk.size();
			for (int i=0; i<s; i++) {
				CheckBox chk = vOfChk.get(i);
				ViewTag tag = (ViewTag)chk.getTag();
				if(chk.isChecked()){
					hasValue = true;
					// tabName e key
					if(tgDef != null && tgDef.hasMoreOneFields()){
						// The full record is passed only when the table definition has more than
						// one field, mirroring when addRecordList shows the detail button.
						rowGen.setValTable( tag.getTg() );
					}
					rowGen.setVal1( tag.getTg().getVal01() );
					rowGen.addRow();
				}
			}
			
		}else if(q.getTipo() == 126){
			
			// E' stato selezionato (solo uno per tipizzazione) un radiobuttons
			if(isMap){
				if(tgMapsSelected != null){
					hasValue = true;
					// tabName e key
					if(tgDef != null && tgDef.hasMoreOneFields()){
						rowGen.setValTable( tgMapsSelected );
					}
					rowGen.setVal1( tgMapsSelected.getVal01() );
					rowGen.addRow();
				}
			} else {
				int s = vOfRb.size();
				for (int i=0; i<s; i++) {
					RadioButton rb = vOfRb.get(i);
					ViewTag tag = (ViewTag)rb.getTag();
					if(rb.isChecked()){
						hasValue = true;
						// tabName e key
						if(tgDef != null && tgDef.hasMoreOneFields()){
							rowGen.setValTable( tag.getTg() );
						}
						rowGen.setVal1( tag.getTg().getVal01() );
						rowGen.addRow();
					}
				}
			}
			
		}else if(q.getTipo() == 130){

			// Every label shown counts, not just selected ones, so any non-empty result list
			// yields a summary.
			int s = vOfLbl.size();
			for (int i=0; i<s; i++) {
				TextView lbl = vOfLbl.get(i);
				ViewTag tag = (ViewTag)lbl.getTag();
				hasValue = true;
				// tabName e key
				if(tgDef != null && tgDef.hasMoreOneFields()){
					rowGen.setValTable( tag.getTg() );
				}
				rowGen.setVal1( tag.getTg().getVal01() );
				rowGen.addRow();
			}
			
		}

        
        // The rows gathered above all end up in this single summary row.
        if( hasValue ){
			vRet.add( rowGen.getSummaryRow() );
        }
		
		return vRet;
	}

	@Override
	public void onClick(View v) {
		
		// Passing null makes search() run the query with the typed text instead of showing one
		// given record.
		if( v == btnSearch){
			search(null);
			
		} else if( v == btnSearchBarcode){
			// Focus moves to the search field before the form starts barcode capture.
			txtSearch.requestFocus();
			frmQuestion.showBarcodeCapture();
			
		} else if (v instanceof CheckBox){
			// Il checkbox gestisce da solo il proprio stato
			
		}else if (v instanceof RadioButton){

			// The radio rows sit in separate inflated layouts inside a LinearLayout, not in one
			// RadioGroup, so exclusivity is done here. Clicking A checks it and unchecks the other
			// checked one; clicking A again unchecks it and clears lastChecked. A button
			// pre-checked from a previous answer is not lastChecked yet, so its first click keeps
			// it checked and the second click unchecks it.
			RadioButton srcRb = (RadioButton)v;
			if(srcRb != lastChecked){
				lastChecked = srcRb;
				// Deseleziono tutti gli altri radio button
				int s = vOfRb.size();
				for (int i=0; i<s; i++) {
					RadioButton rb = vOfRb.get(i);
					if(rb != srcRb && rb.isChecked()){
						rb.setChecked(false);
						// Under the one-checked rule at most one other button can be checked, so
						// the scan stops there.
						break;	// Solo uno per tipizzazione
					}
				}
			}else{
				srcRb.setChecked(false);
				lastChecked = null;
			}
			
			// Auto-next fires on every radio click, including one that clears the choice.
			if(q.isAutoNext())
				frmQuestion.asyncNext();
			
		} else if (v instanceof Button){
				// Any other Button reaching here is a detail button, and addRecordList tags each
				// of them with a ViewTag.
				Button btnDetail = (Button)v;
				showDetail((ViewTag)btnDetail.getTag());
		}
	}

	@Override
	public void onTap(CustomOverlayItem item) {
	
		// The current-position marker is placed with a null tag, so tapping it selects nothing.
		ViewTag tag = (ViewTag)item.getTag();
		
		TabGen tg = tag != null ? tag.getTg() : null;
		if(tg != null){
			tgMapsSelected = tg;
			txtSelectedRecord.setText(frmQuestion.getString(R.string.selected) + ": " + tg.getVal01() + " - " + tg.getAddress());
		}
	}
	
	private void addRecordMap(final MapView mapResult){
		
		// The resources URL keeps the server URL up to and including its last '/' and appends
		// "resources", so "a/b/c" becomes "a/b/resources".
		String serverUrl = AppParams.getInstance().getStringValue("serverurl");
		
		final String resourcesBaseUrl = serverUrl.substring(0, serverUrl.lastIndexOf('/') + 1) + "resources";

		try {
			final String baseUrl = resourcesBaseUrl;
			// Verifica risposta precedente
			if(q.getAnswer() != null){
				// A previous answer preselects its record; the value's lookup separators are
				// converted before it is used as a key.
				String prevAnswerValue = AppDataCollection.replaceLookupSeparatorWithUtilSeparator( q.getAnswer().getVal() );
				TabGen prevTg = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(tgDef.getTabName(), prevAnswerValue);
				if(prevTg != null){
					tgMapsSelected = prevTg;
					txtSelectedRecord.setText(frmQuestion.getString(R.string.selected) + ": " + prevTg.getVal01() + " - " + prevTg.getAddress());
				}
			}

			// The Handler is bound to the looper of the thread calling addRecordMap; markers are
			// placed in handleMessage, so overlay changes happen on that thread and not on the
			// worker.
			final Handler handler = new Handler() {

	            @Override
	            public void handleMessage(Message msg) {

	            	Bundle paramValue = msg.getData();
            		String title = paramValue.getString("title");
            		String address = paramValue.getString("address");
            		String imgurl = paramValue.getString("imgurl");
	            	int lat = paramValue.getInt("latitude");
	        		int lng = paramValue.getInt("longitude");
	        		ViewTag tag = (ViewTag)paramValue.getSerializable("viewtag");
	        		GeoPoint point = new GeoPoint(lat, lng);
	        		placeMarker(title, address, imgurl, point, tag, false);

	            }

	        };


			// The worker geocodes each record's address, which is a blocking call, keeps only
			// records within the question's maximum distance of the current location, and sends
			// one Handler message per kept marker. It stops early once the panel is no longer
			// visible.
			Thread t = new Thread() {	

				@Override
	            public void run() {

					int s = vData.size();
					for (int i=0; i<s && isVisible(); i++) {
						TabGen tg = vData.get(i);
						TabGenFirstSegment tgS1 = tg.getTabGenFirstSegment();
						String resourceUrl = "";
						// A marker gets an image URL only when the record's first segment names a
						// list image; the URL is base, then rectype, then val01, joined by '/'.
						if(tgS1 != null && tgS1.getImageNameForList().length() > 0){
							resourceUrl = baseUrl + "/" + tgS1.getRectype() + "/" + tgS1.getVal01();
						}
						
						try {
							List<Address> addresses = geoCoder.getFromLocationName(tg.getAddress(), 1);
							if(addresses != null && addresses.size() > 0){
								Address address = addresses.get(0);
				        		int geoLat = (int)(address.getLatitude() * 1E6);
				            	int geoLng = (int)(address.getLongitude() * 1E6);
				            	
				            	// A location with an empty provider name exists only to measure
				            	// the distance with distanceTo.
				            	Location loc = new Location("");
				            	loc.setLatitude(address.getLatitude());
				            	loc.setLongitude(address.getLongitude());
				            	float distance = loc.distanceTo(currentLocation);
				            	
				        		// With a maximum of 5000 m, a record 3200.5 m away gets a marker
				        		// and one 7000 m away is skipped.
				        		if(distance <= q.getMapsPresentationMaxDistanceMeters()){

					        		Bundle paramValue = new Bundle();
					        		paramValue.putString("title", tg.getVal01());
					        		paramValue.putString("address", address.getAddressLine(0));
					        		paramValue.putString("imgurl", resourceUrl);
					        		paramValue.putInt("latitude", geoLat);
					        		paramValue.putInt("longitude",	geoLng);
					        		paramValue.putSerializable("viewtag", new ViewTag(tg));
									Message msg = handler.obtainMessage();
									msg.setData(paramValue);
									handler.sendMessage(msg);
				        		}
							}
						} catch(Exception eAddress){
							// A failed geocode is logged and the loop goes on with the next
							// record.
							Log.printException(this, eAddress);
						}
					}

					// Posted after every marker message, so the map centres back on the current
					// position once the loop ends; record markers never move the camera
					// themselves.
					handler.post(new Runnable() {
						public void run() {
							MapController mapController = mapView.getController();
							mapController.animateTo(currentGeoPoint);
						}
					});

	            }
	        };

	        t.start();

			
		} catch (Exception e) {
			Log.printException(this, e);
		}
	}
	
	
	private void placeMarker(String title, String address, String imgUrl, GeoPoint point, ViewTag tag, boolean firstMarker){
		
        // Each marker gets its own overlay, with this panel as the tap listener.
        CustomOverlayItem overlayItem = new CustomOverlayItem(point, title, address, imgUrl, tag);
        overlayItem.setItemListener(this);
		
        Drawable markerDrawable;
        // Green marks the current position and red marks records.
        if(firstMarker){
        	markerDrawable = frmQuestion.getResources().getDrawable(R.drawable.map_marker_g);
        }else{
        	markerDrawable = frmQuestion.getResources().getDrawable(R.drawable.map_marker_r);
        }
        
        CustomItemizedOverlay itemizedOverlay = new CustomItemizedOverlay<CustomOverlayItem>(markerDrawable, mapView);
        itemizedOverlay.addOverlay(overlayItem);
        
        if(firstMarker){
	        MapController mapController = mapView.getController();
			mapController.animateTo(point);
		}
		
		List<Overlay> listOfOverlays = mapView.getOverlays();
		// Only the current-position marker clears the list, which drops markers left on the shared
		// MapView by an earlier display; record markers are appended after it.
		if(firstMarker){
			// Rimuovi eventuali marker già presenti
			listOfOverlays.clear();
		}
		
		listOfOverlays.add(itemizedOverlay);
		
	}
	
	private void addRecordList(LinearLayout panelResult){
		
		try {
			
			RadioButton rb = null;
			CheckBox chk = null;
			TextView lbl = null;
			
			// Defaults are looked up only when the question has no answer yet; a previous answer
			// alone decides what is checked.
			boolean defaultChecked = false;
			boolean answerIsPresent = q.getAnswer() != null;
			Vector<String> prevAnswerValue = new Vector<String>();
			if(answerIsPresent){
				// Popolo l'array di chiavi
				String tmpVal = AppDataCollection.replaceLookupSeparatorWithUtilSeparator(q.getAnswer().getVal());
				StringTokenizer stk = new StringTokenizer(tmpVal, "|");
				while (stk.hasMoreElements()) {
					prevAnswerValue.addElement(AppDataCollection.replaceUtilSeparatorWithLookupSeparator(stk.nextString()));
				}
			}
			
			int s = vData.size();
			for (int i=0; i<s; i++) {

				TabGen tg = vData.get(i);
				TabGenFirstSegment tgS1Thumbnail = tg.getTabGenFirstSegment();
				
				if(!answerIsPresent){
					defaultChecked = false;
					// A record counts as a default when its extension for this question's idd has
					// a non-empty default value.
					TabGenExt tgExt = AppDb.getInstance().getDAOFactory().getDAOTabGenExt().getRecord(tg.getTabName(), tg.getKey(), q.getIdd());
					if(tgExt != null && tgExt.getDefValue().length() > 0){
						defaultChecked = true;
					}
				}
				
		        if(q.getTipo() == 125){

					View rowView = inflater.inflate(R.layout.row_question_check, null);
					chk = (CheckBox)rowView.findViewById(R.id.itemValue);
					// Read-only questions still show the rows but disable them.
					chk.setEnabled(!q.isReadOnly());
					chk.setTag(new ViewTag(tg));
					chk.setText(tg.getVal01());
					chk.setOnClickListener(this);
					if(answerIsPresent){
						if(prevAnswerValue.contains(tg.getKey())){
							chk.setChecked(true);
						}
					}else{
						chk.setChecked(defaultChecked);
					}
					
					ImageView img = (ImageView)rowView.findViewById(R.id.itemImage);
					setLookupRowAppearance(frmQuestion, tgS1Thumbnail, chk, img);

					// The detail button is shown only when the definition has more than one field;
					// its tag lets onClick hand the record to showDetail.
					if( tgDef != null && tgDef.hasMoreOneFields() ){
						// Enable the "see all details" button
						Button btnDetail = (Button)rowView.findViewById(R.id.itemButton);
						btnDetail.setVisibility(View.VISIBLE);
						btnDetail.setTag(new ViewTag(tg));
						btnDetail.setOnClickListener(this);		// Detail
					}
					
					vOfChk.add(chk);
					panelResult.addView(rowView);


		        }else if(q.getTipo() == 126){

					View rowView = inflater.inflate(R.layout.row_question_radiobutton, null);
					rb = (RadioButton)rowView.findViewById(R.id.itemValue);
					rb.setEnabled(!q.isReadOnly());
					rb.setTag(new ViewTag(tg));
					rb.setText(tg.getVal01());
					rb.setOnClickListener(this);
					if(answerIsPresent){
						if(prevAnswerValue.contains(tg.getKey())){
							rb.setChecked(true);
						}
					}else{
						rb.setChecked(defaultChecked);
					}

					ImageView img = (ImageView)rowView.findViewById(R.id.itemImage);
					setLookupRowAppearance(frmQuestion, tgS1Thumbnail, rb, img);

					if( tgDef != null && tgDef.hasMoreOneFields() ){
						// Enable the "see all details" button
						Button btnDetail = (Button)rowView.findViewById(R.id.itemButton);
						btnDetail.setVisibility(View.VISIBLE);
						btnDetail.setTag(new ViewTag(tg));
						btnDetail.setOnClickListener(this);		// Detail
					}
					
					vOfRb.add(rb);
					panelResult.addView(rowView);

		        }else if(q.getTipo() == 130){

					// Labels get neither a click listener nor a checked state; every one of them
					// feeds the summary.
					View rowView = inflater.inflate(R.layout.row_question_textview, null);
					lbl = (TextView)rowView.findViewById(R.id.itemValue);
					lbl.setTag(new ViewTag(tg));
					lbl.setText(tg.getVal01());
					ImageView img = (ImageView)rowView.findViewById(R.id.itemImage);
					setLookupRowAppearance(frmQuestion, tgS1Thumbnail, lbl, img);
					
					if(tgDef != null && tgDef.hasMoreOneFields() ){
						// Enable the "see all details" button
						Button btnDetail = (Button)rowView.findViewById(R.id.itemButton);
						btnDetail.setVisibility(View.VISIBLE);
						btnDetail.setTag(new ViewTag(tg));
						btnDetail.setOnClickListener(this);		// Detail
					}

					vOfLbl.add(lbl);
					panelResult.addView(rowView);
					
		        }

			}
		} catch (Exception e) {
			Log.printException(this, e);
		}
	}

	
	private void showDetail(ViewTag tag){
		try {
			// The details are always shown with the primary table's definition.
			frmQuestion.showDetail(tgDef, tag.getTg());
		}catch (Exception e) {
			Log.printException(this, e);
		}
	}
	
	private void clearResult(){

		// Empties the row vectors together with the list views so the getters never see rows that
		// are gone; lastChecked is left as it was.
		vOfRb.clear();
		vOfChk.clear();
		vOfLbl.clear();
		if(vData != null)
			vData.clear();
		listLayoutResult.removeAllViews();

	}

	/**
	 * Shows a waiting dialog, then a worker sleeps briefly and posts all the work to the UI
	 * thread: the database query, the filtering and the row building run there. A non-null prevTg
	 * shows just that record, and null runs the query with the search text.
	 */
	private void search(final TabGen prevTg){

		final Activity actParent = frmQuestion;
        final ProgressDialog waitingDialog = ProgressDialog.show(actParent, "", actParent.getResources().getString(R.string.msgWaiting), true);
		final PanelQuestionAnswerLookupClosed closed = this;
        Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(REFRESH_GUI_THREAD_DELAY_MS);
				} catch (InterruptedException e) {}
				actParent.runOnUiThread(new Runnable() {
					
					public void run() {
	            		
						closed.clearResult();		// Remove results
						
						try {

							if(prevTg != null){
								vData = new Vector<TabGen>();
								vData.add(prevTg);
								Log.println("PrevTg " + String.valueOf(prevTg));
								
							}else{							
								String findString = txtSearch.getText().toString();
								
								String lookupTableName = q.getLookupTableName();
								String lookupAlternativeTableName = q.getLookupAlternativeTableName();
								String findRef = AppDataCollection.getInstance().getReferenceValueOfLookup(q);
								int searchFieldIndex = q.getLookupSearchFieldIndex();
								int orderFieldIndex = q.getLookupOrderFieldIndex();
								boolean isOrderDesc = q.isLookupOrderDesc();

								if(findRef.length() > 0){
									// Same fallback chain as onAddComponents, but with the typed
									// text as the filter and a fixed limit of 300.
									vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupTableName, findRef, searchFieldIndex, findString, orderFieldIndex, 300, "LIST", isOrderDesc);
								}else{
									vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupTableName, searchFieldIndex, findString, orderFieldIndex, 300, "LIST", isOrderDesc);
								}
								
								if(vData.size() == 0 && lookupAlternativeTableName.length() > 0){
									if(findRef.length() > 0){
										vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupAlternativeTableName, findRef, searchFieldIndex, findString, orderFieldIndex, 300, "LIST", isOrderDesc);
									}									
									if(findRef.length() == 0 || vData.size() == 0){
										// Esegui ricerca senza le reference
										vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupAlternativeTableName, searchFieldIndex, findString, orderFieldIndex, 300, "LIST", isOrderDesc);									
									}
								}
							}

							// The same used-key filter as onAddComponents, applied to the new
							// results.
							if(tgDef != null && tgDef.isNotAcceptMultiAnswerAtSameRecord()){
								Vector<String> vKeyAnswer = AppDataCollection.getInstance().getTabgenKeyInAnswerOfQuestion(q);
								Iterator<TabGen> iter = vData.listIterator(); 
								while(iter.hasNext()){
									TabGen tg = iter.next();
									if(vKeyAnswer.contains(tg.getKey())){
										iter.remove();
									}
								}
							}
							
							int countRecordFound = vData.size();
							Log.println("Found: " +  countRecordFound);
							// No map check is needed here, because the search bar is hidden in map
							// mode.
							if(countRecordFound == 300){
								frmQuestion.showMessage("Caricati più di " + countRecordFound +  " record. Affinare la ricerca.");
							}

							if(countRecordFound > 0){
								addRecordList(listLayoutResult);

							}else{
								frmQuestion.showMessage("Nessun risultato.");
							}

	
						}catch (Exception e) {
							Log.printException(this, e);
						}
						// Reached after a success or a logged failure alike, so the dialog never
						// stays open; the isShowing check avoids dismissing a dialog that is
						// already closed.
						if(waitingDialog.isShowing()){
							waitingDialog.dismiss();
						}

					} //run

		        }); //actParent.runOnUiThread
			}
        });

		thread.start();
        
	}
}
