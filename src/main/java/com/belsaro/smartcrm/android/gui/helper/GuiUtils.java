/*
 * Static helpers for text widgets. One sets the soft keyboard action to Done. The other walks a
 * view tree recursively and makes every TextView in it, EditText included, non-focusable and
 * non-editable. The private constructor prevents instances.
 */
package com.belsaro.smartcrm.android.gui.helper;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Collection of graphics utility
 *
 */
public class GuiUtils {
	
	private GuiUtils() {
	}
	
	public static void disableNextKeyOnSoftKeyboard(EditText txt) {
		txt.setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	/**
	 * Disable all edttext in date - time picker dialog
	 */
	public static void disableTextViewsInDateTimePicker(ViewGroup dp) {
		int n = dp.getChildCount();
		for (int x = 0; x < n; x ++) {
			View v = dp.getChildAt(x);
			if (v instanceof TextView) {
				TextView txt = (TextView) v;
				txt.setCursorVisible(false);
			    txt.setFocusable(false);
			    try { txt.setKeyListener(null); } catch (Exception _ex) { }
			} else if (v instanceof ViewGroup) {
				// Recursion goes as deep as the view nesting, so text fields inside nested picker
				// layouts are reached too.
				disableTextViewsInDateTimePicker((ViewGroup)v);
			} 
		}
	}
	
}
