package com.belsaro.smartcrm.android.gui.helper;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

/**
 * Shows the text as it is: replaces a password transformation on a plain text field.
 */
public class DoNothingTransformationMethod implements TransformationMethod {

	@Override
	public CharSequence getTransformation(CharSequence source, View view) {
		return source;
	}

	@Override
	public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
	}
}
