package com.belsaro.smartcrm.android.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Lets the user pick the pen colour from a row of swatches. The current colour is framed; a tap
 * on a swatch hands its colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private static final int[] COLORS = { Color.BLACK, Color.DKGRAY, Color.RED, Color.rgb(255, 128, 0), Color.YELLOW,
			Color.GREEN, Color.rgb(0, 128, 0), Color.CYAN, Color.BLUE, Color.MAGENTA };
	private static final int SWATCH_SIZE_DP = 40;

	private OnColorChangedListener listener;
	private int initialColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		this.listener = listener;
		this.initialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Scegli il colore");

		int size = (int) (SWATCH_SIZE_DP * getContext().getResources().getDisplayMetrics().density);
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (final int color : COLORS) {
			View swatch = new View(getContext());
			swatch.setBackgroundColor(color);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(4, 4, 4, 4);
			if (color == initialColor) {
				// The frame is the row's white background showing through the wider margin.
				lp.setMargins(10, 10, 10, 10);
			}
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.colorChanged(color);
					dismiss();
				}
			});
			row.addView(swatch, lp);
		}
		row.setBackgroundColor(Color.WHITE);
		setContentView(row);
	}
}
