package com.belsaro.android.lib.gui.widget.video;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Video view that fills all the room its parent gives it, whatever the video's aspect ratio.
 */
public class FullVideoView extends AdvancedVideoView {

	public FullVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}
}
