/*
 * Full-screen, title-less dialog that lists ListDetail items as radio-button rows, filters them by
 * a text search, and records the tapped item. Views exist only after onCreate has run, so
 * setObjectsList must come after the dialog is first shown, because it writes to txtTitle.
 * objectsList keeps the full list, while search and drawObject rebuild displayedObjectsList and
 * the rows from it. Tapping a radio button stores its item and dismisses; tapping a row's detail
 * button forwards the type key and item key to CalendarController.
 */
package com.belsaro.android.lib.gui.widget.calendar;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belsaro.android.lib.R;
import com.belsaro.android.lib.log.Log;

import java.util.ArrayList;

class LookupDialog extends Dialog implements View.OnClickListener{ 

	private Context mContext;
	private Button    btnSearch                 =     null;
	private EditText  txtSearch 				=     null;
	private TextView txtTitle                   =     null;
	LayoutInflater inflater 					= 	  null;
	LinearLayout panelResult 					=     null;
	/**
	 * Rows are separate inflated views, so the previously tapped button is kept here to uncheck it
	 * by hand.
	 */
	RadioButton btnSelected						= 	  null;
	
	ArrayList<ListDetail> objectsList = null;
	/**
	 * Filtered subset that is actually drawn; search refills it from objectsList.
	 */
	ArrayList<ListDetail> displayedObjectsList = null;
	ListType type =null;
	ListDetail selectedDetail = null;


	public LookupDialog(Context context) { 
		super(context); 
		mContext = context;
		objectsList =  new ArrayList<ListDetail>();
		displayedObjectsList =  new ArrayList<ListDetail>();
		// Empty placeholder so that getDescription and getKey have a target before a real type is
		// supplied.
		type =new ListType("", "");
	} 

	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		WindowManager.LayoutParams lp;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.lookup_dialog);

	lp = new WindowManager.LayoutParams();
	
		// Copying the current attributes first keeps everything except the size, which is then
		// widened to fill the screen.
		lp.copyFrom(getWindow().getAttributes());
		lp.width = LinearLayout.LayoutParams.FILL_PARENT;
		lp.height = LinearLayout.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(lp);


		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		txtSearch =  (EditText) findViewById(R.id.txtSearch);
		txtTitle = (TextView) findViewById(R.id.lookupDialogTitle);
		panelResult = (LinearLayout) findViewById(R.id.linearLayoutResult);

	}
	
	/**
	 * A null _type keeps the previous type, and a null list resets to empty with no rows drawn.
	 */
	public void setObjectsList(ListType _type, ArrayList<ListDetail> oL) {
		if (_type != null) {
			type = _type;
		}
		txtTitle.setText(type.getDescription());
		if (oL != null) {
			objectsList = oL;	
			displayedObjectsList.clear();
			// Elements are copied rather than sharing the list, so search can clear
			// displayedObjectsList without emptying objectsList.
			for (int i = 0; i < objectsList.size(); i++) 
				displayedObjectsList.add(objectsList.get(i));
		} else {
			objectsList = new ArrayList<ListDetail>();
			displayedObjectsList.clear();
		}
		
		drawObject();
	}


	private void drawObject() {
		
		if (panelResult != null) {
			
			if (displayedObjectsList == null) return;
			
			// Old rows are removed first so a new search replaces the results instead of appending
			// to them.
			panelResult.removeAllViews();
			for (int i = 0; i < displayedObjectsList.size(); i++) {
				View rowView = inflater.inflate(R.layout.row_question_radiobutton, null);
				RadioButton rb =  (RadioButton) rowView.findViewById(R.id.itemValue);
				rb.setText(displayedObjectsList.get(i).getDescription());
				rb.setTag(displayedObjectsList.get(i));
				rb.setOnClickListener(this);
				Button btnDetail = (Button) rowView.findViewById(R.id.itemButton);

				// The detail button is hidden unless the item has more than one field, but it is
				// tagged either way.
				if(displayedObjectsList.get(i).hasMoreThenOneField())
					btnDetail.setVisibility(View.VISIBLE);
				else
					btnDetail.setVisibility(View.GONE);

				btnDetail.setTag(displayedObjectsList.get(i));
				btnDetail.setOnClickListener(this);

				panelResult.addView(rowView);
			}
			
	
		}


	}
	@Override
	public void onClick(View v) {
		Log.println("MDC DIA PRIMA");
		if (v instanceof RadioButton) {
			
			// On the first tap the button unchecks itself here and is rechecked just below.
			if( btnSelected == null)
				btnSelected = (RadioButton) v;
	
		
			btnSelected.setChecked(false);
			btnSelected = (RadioButton) v;
			btnSelected.setChecked(true);
			Log.println("MDC DIA dopo");
	
			// The tag holds the ListDetail attached in drawObject.
			selectedDetail = (ListDetail) btnSelected.getTag();
			dismiss();
	
	} else if (v == btnSearch) {
		search(); //esegue la ricerca
	}
		else if(v instanceof Button){

			CalendarController.getInstance(mContext).requestTabGenDetail(type.getKey(), ((ListDetail)v.getTag()).getKey());

		}
	}

	public ListDetail getSelectedDetail() {	
		// Returns an empty ListDetail rather than null when nothing was picked.
		return (selectedDetail == null ? new ListDetail() : selectedDetail);
	}
	
	public void search() {

		displayedObjectsList.clear();

		// The match ignores case: typing "ro" matches "Rome" but not "Paris", and empty text
		// matches every item.
		String key = txtSearch.getText().toString().toUpperCase();
		
		//Ricerca la chiave di ricerca nei valori della lista
		for (int i=0; i < objectsList.size(); i++) {
			String compare = objectsList.get(i).getDescription().toUpperCase();
			if (compare.contains(key)) {
				displayedObjectsList.add(objectsList.get(i));
			}
		}
		
		drawObject();
	}
}
