package com.belsaro.smartcrm.android.gui.helper;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormatSymbols;

/**
 * Helper object to filter input change based on numeric content
 *
 */
public class NumericTextWatcher implements TextWatcher {

	private static final int WATCH_SIGNONLY_DELAY_MS = 2000;
	/**
	 * The separator comes from the default locale and is read once, when the class loads.
	 */
	public static final char decimalSeparator = new DecimalFormatSymbols().getDecimalSeparator();
	
	private EditText txt						= null;
	private String	 currentText 				= "";
	private int		 currentPosition 			= 0;
	private boolean  acceptDecimal 				= false;
	private boolean  doneChanged				= false;
	
	/**
	 * Constructor 
	 * @param txt EditText to watch
	 * @param acceptDecimal true if decimal is allowed, false otherwise
	 */
	private NumericTextWatcher(EditText txt, boolean acceptDecimal) {
		this.txt = txt;
		this.acceptDecimal = acceptDecimal;
		txt.addTextChangedListener(this);
	}

	/**
	 * Start to watch the field in input
	 * @param txt EditText to watch
	 * @param acceptDecimal true if decimal is allowed, false otherwise
	 */
	public static void watchText(EditText txt, boolean acceptDecimal) {
		// The watcher registers itself in its constructor, so no reference needs to be kept.
		new NumericTextWatcher(txt, acceptDecimal);
	}
	
	/**
	 *  Valid or not
	 */
	private boolean IsValid(CharSequence s) {
		boolean valid = true;
		// A lone minus sign or separator is accepted so the user can start typing a number with
		// it.
		if (s.length() == 0 ||
		   (s.length() == 1 && s.charAt(0) == decimalSeparator) ||
		   (s.length() == 1 && s.charAt(0) == '-')) {
			// accept empty string, lone decimal separator or lone minus sign
		} else {
			try {
				// Double.parseDouble only accepts '.', so ',' is mapped to it before parsing.
				// Integer mode rejects any separator.
				if (acceptDecimal) Double.parseDouble(s.toString().replace(',', '.'));
				else Long.parseLong(s.toString());
			} catch (Exception _ex) { 
				valid = false;
			}
		}
		return valid;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Change '.' by decimal separator
		String sNew = s.toString().replace('.', decimalSeparator);
		// Each setText re-enters the watcher. beforeTextChanged stores the pre-change text, and
		// recursion stops once a pass leaves the text unchanged.
		if (!sNew.equals(currentText) && IsValid(sNew)) {
			txt.setText(sNew);
			// The cursor is always moved to the end of the text.
			txt.setSelection(s.toString().length());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		currentText = s.toString();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// An invalid edit is reverted to the text as it was just before the change.
		if (!IsValid(s)) {
			txt.setText(currentText);
		}
	}

}
