/*
 * Builds list rows for a mix of questionnaires and questionnaire groups, choosing what to fill by
 * the item's type code. Each getView call inflates a fresh row from the layout given at
 * construction. It then decodes the item's Base64 icon into a bitmap and fills in the description,
 * plus the record and draft counts for questionnaires. getFirstView builds the row for position 0
 * with no parent, so it needs at least one item in the adapter.
 */
package com.belsaro.smartcrm.android.gui.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsaro.android.lib.util.Base64;
import com.belsaro.smartcrm.android.gui.R;

public class QuestionnaireAndGroupIconArrayAdapter extends ArrayAdapter {

	/**
	 * Layout inflated for every row; getView looks up five child views in it and calls methods on
	 * each.
	 */
	private int resourceId = 0;
	
	/**
	 * Icons narrower than this many pixels are scaled to a square of this size; e.g. a 32x48 icon
	 * becomes 64x64, while a 100x40 icon is kept as is.
	 */
	private static final int MIN_APP_ICONS_WIDTH = 64;

	public QuestionnaireAndGroupIconArrayAdapter(Context context, int resource) {
			super(context, resource);
			this.resourceId = resource;
	}


	public View getFirstView() {
		return getView(0, null, null);
	}
	
	
	/**
	 * convertView is not reused, so every call inflates a new row; a type code other than 1 or 2
	 * returns the inflated row unfilled.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		// Get the view object
		QuestionnaireOrGroupArrayItem iai = (QuestionnaireOrGroupArrayItem) getItem(position);		
		// Set the value
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(resourceId, null);

		ImageView leftImage = (ImageView) rowView.findViewById(R.id.listImage);
		TextView rightText = (TextView) rowView.findViewById(R.id.listValue);
		TextView rightTextRecCount = (TextView) rowView.findViewById(R.id.listValueRecCount);
		
		ImageView imgGroups = (ImageView) rowView.findViewById(R.id.imgGroups);
		TextView txtCountBozze = (TextView) rowView.findViewById(R.id.txtCountBozze);

		// Type 2: questionnaire
		if (iai.getType() == 2) {
			imgGroups.setVisibility(View.GONE);
			txtCountBozze.setVisibility(View.INVISIBLE);
			
			if (iai.getQExt() != null) {
				String sImg = iai.getQExt().getImg();
				byte[] bImg = Base64.decode(sImg);
				Bitmap img = BitmapFactory.decodeByteArray(bImg, 0, bImg.length);
				// decodeByteArray returns null when the bytes are not an image, and then the
				// layout's own image stays.
				if (img != null) {
					// Scale up icons smaller than the minimum width
					if (img.getWidth() < MIN_APP_ICONS_WIDTH) {
						img = Bitmap.createScaledBitmap(img, MIN_APP_ICONS_WIDTH, MIN_APP_ICONS_WIDTH, true);
					}
					leftImage.setImageBitmap(img);

				}

				if (iai.getQExt().isSaveAsDraftEnabled()) {
					txtCountBozze.setVisibility(View.VISIBLE);
				}
			}
			
			String desc = iai.getQ().getDesc();
			// A leading "$" is dropped from the shown text, e.g. "$Visits" is shown as "Visits".
			if (desc.startsWith("$")) {
				rightText.setText(desc.substring(1));        				
			} else {
				rightText.setText(desc);
			}

			int recCount = iai.getTgRecordCount();
			// A negative count leaves the count view as the layout defines it.
			if (recCount >= 0) {
				rightTextRecCount.setText(Integer.toString(recCount));
				rightTextRecCount.setTypeface(Typeface.DEFAULT_BOLD);
			}
			
			// The draft label is filled even when the view stays invisible because drafts are not
			// enabled.
			txtCountBozze.setText(getContext().getString(R.string.lbldrafts) + " " + iai.getDraftCount());        	
			
		// Type 1: questionnaire group
		} else if (iai.getType() == 1) {
			imgGroups.setVisibility(View.VISIBLE);
			txtCountBozze.setVisibility(View.GONE);
			
        	String sImg = iai.getQuestionnaireGroup().getImg();
        	byte[] bImg = Base64.decode(sImg);
        	Bitmap img = BitmapFactory.decodeByteArray(bImg, 0, bImg.length);
			if (img != null) {
				// Scale up icons smaller than the minimum width
				if (img.getWidth() < MIN_APP_ICONS_WIDTH) {
					img = Bitmap.createScaledBitmap(img, MIN_APP_ICONS_WIDTH, MIN_APP_ICONS_WIDTH, true);
				}
				leftImage.setImageBitmap(img);

			}
	        
        	String desc = iai.getQuestionnaireGroup().getDescrizione();
	        rightText.setText(desc);
		}
        
        return rowView;
	}
	
}
