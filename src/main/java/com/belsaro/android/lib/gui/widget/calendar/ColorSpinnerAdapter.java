package com.belsaro.android.lib.gui.widget.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belsaro.android.lib.R;

import java.util.ArrayList;

/**
 * Lists ColorListItem entries, each row showing a swatch of the colour next to its name.
 * The row layout needs a View R.id.colorTextView (the swatch) and a TextView R.id.nameColor.
 */
public class ColorSpinnerAdapter extends ArrayAdapter<ColorListItem> {

	private final int mResource;
	private final LayoutInflater mInflater;

	public ColorSpinnerAdapter(Context context, int resource, ArrayList<ColorListItem> colors) {
		super(context, resource, colors);
		mResource = resource;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = mInflater.inflate(mResource, parent, false);

		ColorListItem item = getItem(position);
		View swatch = row.findViewById(R.id.colorTextView);
		TextView name = (TextView) row.findViewById(R.id.nameColor);
		swatch.setBackgroundColor(item.color);
		name.setText(item.name);
		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}
}
