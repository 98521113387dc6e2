/*
 * Builds the input widgets for one question answered by free text, an integer, a decimal, a time,
 * a date, or a date plus time, chosen by the question's type code, and later reads the entered
 * value back as an answer string and as a summary row. onAddComponents inflates one row layout
 * into the shared container and fills it from the stored answer, else the question default, else
 * (for pickers) the current clock. The widget fields it assigns are the only state that
 * getCurrentAnswerValue, getCurrentAnswerSummaryValue and onClick read, so those must run after
 * it. Dates and times go through AppDateTime with the same format codes in both directions, and a
 * date-time answer is kept as the date, a pipe, then the time.
 */
package com.belsaro.smartcrm.android.gui.panel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringTokenizer;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.smartcrm.android.app.AppDataCollectionSummary;
import com.belsaro.smartcrm.android.app.AppDataCollectionSummary.SummaryRow;
import com.belsaro.smartcrm.android.app.AppDataCollectionSummary.SummaryRowGenerator;
import com.belsaro.smartcrm.android.app.AppDateTime;
import com.belsaro.smartcrm.android.gui.FrmQuestion;
import com.belsaro.smartcrm.android.gui.R;
import com.belsaro.smartcrm.android.gui.helper.NumericTextWatcher;
import com.belsaro.smartcrm.android.model.AnswerExt;
import com.belsaro.smartcrm.android.model.Question;

import java.util.Calendar;
import java.util.Vector;

/**
 * Question panel whose widgets depend on q.getTipo(); it is also the click listener for the
 * acquisition buttons of the single-line text type.
 */
public class PanelQuestionAnswerText extends PanelQuestion implements android.view.View.OnClickListener {
	
	/**
	 * Visible rows of the multi-line text field used by type 30.
	 */
	private static final int DEFAULT_LINE_NUMBER_OF_MEMO_TEXT = 6;
	
	/**
	 * Text field shared by types 3, 30, 4 and 5; it stays null for the picker types and for type
	 * 49.
	 */
	private EditText txtCurrentAnswer1              	= null;
	/**
	 * Time picker, set by types 6 and 8.
	 */
	private TimePicker tpCurrentAnswer    				= null;
	/**
	 * Date picker, set by types 7 and 8.
	 */
	private DatePicker dpCurrentAnswer    				= null;
	/**
	 * The acquisition buttons are looked up only for type 3, and at most one of them is made
	 * visible.
	 */
	private ImageView  btnTakeBarcode		            = null;
	private ImageView  btnTakeNfc		            	= null;
	private ImageView  btnTakeMapsAddress		        = null;


	/**
	 * Only forwards to PanelQuestion; no widget fields are set until onAddComponents runs.
	 */
	public PanelQuestionAnswerText(FrmQuestion frmQuestion, LayoutInflater inflater, View componentContainer, Question q) {
		super(frmQuestion, inflater, componentContainer, q);
	}
	

	/**
	 * Each branch inflates one layout, sets input mode and limits, picks the starting value, adds
	 * the row to the container and requests focus. The starting value follows a fixed priority:
	 * clear-on-enter first, then the stored answer, then a non-empty default. A type code not
	 * listed here adds nothing to the container.
	 */
	@SuppressLint({ "NewApi", "NewApi" })
	@Override
	public void onAddComponents() {

		// variabili
		String   defValue       = q.getValdef();


		// Type 49 has no input widget and no saved value.
		if (q.getTipo() == 49) {

			// Nulla da aggiungere
		
		} else if (q.getTipo() == 3) {

			// testo libero
			View rowView = inflater.inflate(R.layout.panel_question_freeinput_txt, null);

			// Single-line text that still asks the keyboard for a multi-line IME action.
			txtCurrentAnswer1 = (EditText)rowView.findViewById(R.id.txtInput);
			txtCurrentAnswer1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);

			btnTakeBarcode = (ImageView)rowView.findViewById(R.id.imgTakeBarcode);
			// All three buttons are hidden first, so only the one chosen below appears, and none
			// appear when no acquisition flag is set.
			btnTakeBarcode.setVisibility(View.GONE);

			btnTakeNfc = (ImageView)rowView.findViewById(R.id.imgTakeNfc);
			btnTakeNfc.setVisibility(View.GONE);

			btnTakeMapsAddress = (ImageView)rowView.findViewById(R.id.imgTakeMapsAddress);
			btnTakeMapsAddress.setVisibility(View.GONE);

			// The chain is ordered, so a question with both barcode and NFC flags only offers
			// barcode. The obligatory variants also remove the key listener, leaving acquisition
			// as the only way to fill the field.
			if (q.isBarcodeAcquireObligatory()) {
				btnTakeBarcode.setVisibility(View.VISIBLE);
				btnTakeBarcode.setOnClickListener(this);
				txtCurrentAnswer1.setKeyListener(null);   // inibisce l'inserimento manuale
			} else if (q.isBarcodeAcquireOptional()) {
				btnTakeBarcode.setVisibility(View.VISIBLE);
				btnTakeBarcode.setOnClickListener(this);
			} else if (q.isNfcAcquireObligatory()) {
				btnTakeNfc.setVisibility(View.VISIBLE);
				btnTakeNfc.setOnClickListener(this);
				txtCurrentAnswer1.setKeyListener(null);   // inibisce l'inserimento manuale
			} else if (q.isNfcAcquireOptional()) {
				btnTakeNfc.setVisibility(View.VISIBLE);
				btnTakeNfc.setOnClickListener(this);
			} else if (q.isMapsAddressAcquireObligatory()) {
				btnTakeMapsAddress.setVisibility(View.VISIBLE);
				btnTakeMapsAddress.setOnClickListener(this);
				txtCurrentAnswer1.setKeyListener(null);   // inibisce l'inserimento manuale
			} else if (q.isMapsAddressAcquireOptional()) {
				btnTakeMapsAddress.setVisibility(View.VISIBLE);
				btnTakeMapsAddress.setOnClickListener(this);
			}

			// Imposta la lunghezza massima se specificata
			int maxChars = 250;
			// Length limit defaults to 250 and is replaced only by a positive question value:
			// getMaxChars 0 keeps 250, 40 gives 40.
			if (q.getMaxChars() > 0) maxChars = q.getMaxChars();
			// The new array replaces any filters the layout gave the field.
			InputFilter[] filterArray = new InputFilter[1];
			filterArray[0] = new InputFilter.LengthFilter(maxChars);
			txtCurrentAnswer1.setFilters(filterArray);

			// Maschera i caratteri inseriti
			if (q.isMasked()) txtCurrentAnswer1.setTransformationMethod(new PasswordTransformationMethod());
			
			// Read-only disables the whole field, not just typing.
			if (q.isReadOnly()) txtCurrentAnswer1.setEnabled(false);
			
			// Clear-on-enter wins over both the stored answer and the default, so the field always
			// starts empty.
			if (q.isClearOnEnter()) {
				txtCurrentAnswer1.setText("");
			} else {
				if (q.getAnswer() != null) {
					txtCurrentAnswer1.setText(q.getAnswer().getVal());  
				} else {
					// An empty default leaves whatever text the layout already holds.
					if (!defValue.equals("")) txtCurrentAnswer1.setText(defValue);
				}
			} 

			((LinearLayout)componentContainer).addView(rowView);

			txtCurrentAnswer1.requestFocus();

		} else if (q.getTipo() == 30) {

			// testo su più righe
			// Imposta la lunghezza massima se specificata
			int maxChars = 500;
			// Multi-line text defaults to 500 characters unless the question gives a positive
			// limit.
			if (q.getMaxChars() > 0) maxChars = q.getMaxChars();
		    InputFilter[] filterArray = new InputFilter[1];
		    filterArray[0] = new InputFilter.LengthFilter(maxChars);

		    View rowView = inflater.inflate(R.layout.panel_question_freeinput_txt, null);

			txtCurrentAnswer1 = (EditText)rowView.findViewById(R.id.txtInput);
			// Adds auto-correct, auto-complete and real multi-line entry to the text class.
			txtCurrentAnswer1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
			txtCurrentAnswer1.setLines(DEFAULT_LINE_NUMBER_OF_MEMO_TEXT);
			// Text starts at the top of the six-line box instead of its vertical centre.
			txtCurrentAnswer1.setGravity(Gravity.TOP);
			txtCurrentAnswer1.setFilters(filterArray);

			if (q.isReadOnly()) txtCurrentAnswer1.setEnabled(false);
			
		    if (q.isClearOnEnter()) {
		    	txtCurrentAnswer1.setText("");
		    } else {
				if (q.getAnswer() != null) {
					txtCurrentAnswer1.setText(q.getAnswer().getVal());  
				} else {
					if (!defValue.equals("")) txtCurrentAnswer1.setText(defValue);
				}
		    }

			((LinearLayout)componentContainer).addView(rowView);

			txtCurrentAnswer1.requestFocus();

		} else if (q.getTipo() == 4) {

			// numero intero
			InputFilter[] filterArray = new InputFilter[1];
			// Integer input is capped at 20 characters, sign included.
			filterArray[0] = new InputFilter.LengthFilter(20);

			View rowView = inflater.inflate(R.layout.panel_question_freeinput_txt, null);

			txtCurrentAnswer1 = (EditText)rowView.findViewById(R.id.txtInput);
			txtCurrentAnswer1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED );
			txtCurrentAnswer1.setFilters(filterArray);
			// Type 5 attaches the same watcher with true; the two input types differ only by the
			// decimal flag.
			NumericTextWatcher.watchText(txtCurrentAnswer1, false);

			if (q.isReadOnly()) txtCurrentAnswer1.setEnabled(false);
			
	        if (q.isClearOnEnter()) {
	        	txtCurrentAnswer1.setText("");
	        } else {
				if (q.getAnswer() != null) {
					txtCurrentAnswer1.setText(q.getAnswer().getVal());  
				}	else {
					if (!defValue.equals("")) txtCurrentAnswer1.setText(defValue);
		        }
	        }

			((LinearLayout)componentContainer).addView(rowView);

			txtCurrentAnswer1.requestFocus();

		} else if (q.getTipo() == 5) {

			// numero decimale
			InputFilter[] filterArray = new InputFilter[1];
			filterArray[0] = new InputFilter.LengthFilter(20);

			View rowView = inflater.inflate(R.layout.panel_question_freeinput_txt, null);

			txtCurrentAnswer1 = (EditText)rowView.findViewById(R.id.txtInput);
			// Signed decimal keyboard; the 20-character cap matches the integer type.
			txtCurrentAnswer1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED );
			txtCurrentAnswer1.setFilters(filterArray);
			NumericTextWatcher.watchText(txtCurrentAnswer1, true);
			
			if (q.isReadOnly()) txtCurrentAnswer1.setEnabled(false);

			
	        if (q.isClearOnEnter()) {
	        	txtCurrentAnswer1.setText("");
	        } else {
				if (q.getAnswer() != null) {
					txtCurrentAnswer1.setText(q.getAnswer().getVal());  
				} else {
					if (!defValue.equals("")) txtCurrentAnswer1.setText(defValue);
		        }
	        }
			
			((LinearLayout)componentContainer).addView(rowView);

			txtCurrentAnswer1.requestFocus();

		} else if (q.getTipo() == 6) {

			// ora
			View rowView = inflater.inflate(R.layout.panel_question_freeinput_time, null);

			tpCurrentAnswer   = (TimePicker)rowView.findViewById(R.id.tmInput); 
			// Shows hours 0 to 23 instead of an AM/PM selector.
			tpCurrentAnswer.setIs24HourView(true);

			if (q.isReadOnly()) tpCurrentAnswer.setEnabled(false);
			
			Calendar cal = null;
	        // Clear-on-enter and an empty default both start from the current clock; a stored
	        // answer or default is parsed with format code 21, the code used when the value is
	        // written back.
	        if (q.isClearOnEnter()) {
	        	cal = Calendar.getInstance();
	        	tpCurrentAnswer.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));  
	        	tpCurrentAnswer.setCurrentMinute(cal.get(Calendar.MINUTE)); 
	        } else {
				if (q.getAnswer() != null) {
					cal = Calendar.getInstance();
					// Only hour and minute are taken from the parsed time.
					cal.setTime(AppDateTime.convertStringToTime(q.getAnswer().getVal(),21));
					tpCurrentAnswer.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));  
					tpCurrentAnswer.setCurrentMinute(cal.get(Calendar.MINUTE)); 
				}	else {
					if (!defValue.equals("")) {
						cal = Calendar.getInstance();
						cal.setTime(AppDateTime.convertStringToTime(defValue,21));
						tpCurrentAnswer.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));  
						tpCurrentAnswer.setCurrentMinute(cal.get(Calendar.MINUTE)); 
					} else {
						// se l'ora di default è vuota imposto l'ora corrente
						cal = Calendar.getInstance();
			        	tpCurrentAnswer.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));  
			        	tpCurrentAnswer.setCurrentMinute(cal.get(Calendar.MINUTE)); 
			        }
		        }
	        }
			
			((LinearLayout)componentContainer).addView(rowView);

			tpCurrentAnswer.requestFocus();

		} else if (q.getTipo() == 7) {

			// data
			View rowView = inflater.inflate(R.layout.panel_question_freeinput_date, null);

			dpCurrentAnswer   = (DatePicker)rowView.findViewById(R.id.dtInput);

			// Elimino dalla vista la griglia del calendario
			try {
				// The call is wrapped because the method is not present on every platform level;
				// catching Throwable also covers a missing-method error, and the picker then keeps
				// its default look.
				dpCurrentAnswer.setCalendarViewShown(false); 
			} catch (Throwable e) {
				// Se il metodo non è disponibile ignoriamo l'errore
			}

			if (q.isReadOnly()) dpCurrentAnswer.setEnabled(false);

			Calendar cal = null;
	        if (q.isClearOnEnter()) {
	        	cal = Calendar.getInstance();
				dpCurrentAnswer.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	        } else {
				if (q.getAnswer() != null) {
					cal = Calendar.getInstance();
					// Parsed with format code 2, the same code getCurrentAnswerValue writes dates
					// with.
					cal.setTime(AppDateTime.convertStringToDate(q.getAnswer().getVal(),2));
			    	dpCurrentAnswer.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				}	else {
					if (!defValue.equals("")) {
						cal = Calendar.getInstance();
						cal.setTime(AppDateTime.convertStringToDate(defValue,2));
				    	dpCurrentAnswer.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
					} else {
						// se la data di default è vuota imposto la data corrente
						cal = Calendar.getInstance();
			        	dpCurrentAnswer.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			        }
		        }
	        }

			((LinearLayout)componentContainer).addView(rowView);

			dpCurrentAnswer.requestFocus();

		} else if (q.getTipo() == 8) {

			// data e ora
			View rowView = inflater.inflate(R.layout.panel_question_freeinput_datetime, null);

			dpCurrentAnswer   = (DatePicker)rowView.findViewById(R.id.dtInput);

			// Elimino dalla vista la griglia del calendario
			try {
				dpCurrentAnswer.setCalendarViewShown(false); 
			} catch (Throwable e) {
				// Se il metodo non è disponibile ignoriamo l'errore
			}
			
			tpCurrentAnswer   = (TimePicker)rowView.findViewById(R.id.tmInput);
			tpCurrentAnswer.setIs24HourView(true);

			// Read-only disables both pickers together.
			if (q.isReadOnly()) {
				dpCurrentAnswer.setEnabled(false);
				tpCurrentAnswer.setEnabled(false);
			}
			
			
			Calendar cal = null;
	        if (q.isClearOnEnter()) {
				cal = Calendar.getInstance();
				tpCurrentAnswer.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));  
				tpCurrentAnswer.setCurrentMinute(cal.get(Calendar.MINUTE)); 
				dpCurrentAnswer.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				
	        } else {
				if (q.getAnswer() != null) {

					// formato: data|ora
					String sDt = ""; String sTm = "";
					// The value is split on the pipe: first token is the date, second the time,
					// later tokens are ignored. For "A|B" sDt is "A" and sTm is "B"; with no pipe,
					// sTm stays empty.
					StringTokenizer stk = new StringTokenizer(q.getAnswer().getVal(),"|");
					int iTok = 0;
					while (stk.hasMoreElements()) {
						iTok++;
						String sTmp = stk.nextString();
						if (iTok == 1) sDt = sTmp;
						if (iTok == 2) sTm = sTmp;
					}

					cal = Calendar.getInstance();
					cal.setTime(AppDateTime.convertStringToDate(sDt,2));
			    	dpCurrentAnswer.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

					// The same Calendar is reused; the date picker was already set, so only hour
					// and minute matter from here.
					cal.setTime(AppDateTime.convertStringToTime(sTm,21));
					tpCurrentAnswer.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));  
					tpCurrentAnswer.setCurrentMinute(cal.get(Calendar.MINUTE)); 
					
				} else {
					if (!defValue.equals("")) {

						String sDt = ""; String sTm = "";
						StringTokenizer stk = new StringTokenizer(defValue,"|");
						int iTok = 0;
						while (stk.hasMoreElements()) {
							iTok++;
							String sTmp = stk.nextString();
							if (iTok == 1) sDt = sTmp;
							if (iTok == 2) sTm = sTmp;
						}
						
						cal = Calendar.getInstance();
						cal.setTime(AppDateTime.convertStringToDate(sDt,2));
				    	dpCurrentAnswer.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

						cal.setTime(AppDateTime.convertStringToTime(sTm,21));
						tpCurrentAnswer.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));  
						tpCurrentAnswer.setCurrentMinute(cal.get(Calendar.MINUTE)); 
						
					} else {
						// se la data/ora di default è vuota imposto data e ora correnti
						cal = Calendar.getInstance();
						dpCurrentAnswer.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
						tpCurrentAnswer.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));  
						tpCurrentAnswer.setCurrentMinute(cal.get(Calendar.MINUTE)); 
					}
		        }
	        }
			
			
			((LinearLayout)componentContainer).addView(rowView);

			// Focus goes to the date picker, the first control of the combined row.
			dpCurrentAnswer.requestFocus();

		}
	
		// Imposta il settaggio Autostart
		if ((q.isBarcodeAcquireObligatory() || q.isBarcodeAcquireOptional()) && q.isCameraAutostart()) {
			// With barcode acquisition and camera autostart, an empty field triggers the barcode
			// button at once, as if tapped; a field already holding a value does not start the
			// capture.
			if (txtCurrentAnswer1.getText().length() <= 0) this.onClick(btnTakeBarcode);
		}
		
	}
	

	/**
	 * Removes every view in the container, not just the row this panel added.
	 */
	@Override
	public void onRemoveComponents() {
		((LinearLayout)componentContainer).removeAllViews();
	}

	/**
	 * Ignores every result; the acquisition buttons only call into the form and this panel reads
	 * nothing returned.
	 */
	@Override
	public void setDataFromActivityResult(int requestCode, int resultCode, Intent data) {
		// Nessun risultato da gestire
	}

	
	/**
	 * Reads the widgets in the same format that onAddComponents parses. Any exception is logged
	 * and whatever was appended so far is returned, which may be an empty string.
	 */
	@Override
	public String getCurrentAnswerValue() {
		
		StringBuffer sVal = new StringBuffer();
		sVal.setLength(0);

		try {

			if (q.getTipo() == 7) {

				// Clearing focus first lets the picker take in a value still being typed in its
				// field before it is read.
				dpCurrentAnswer.clearFocus();
				// The Calendar starts at now and only year, month and day are replaced before
				// formatting with code 2.
				Calendar cal = Calendar.getInstance();
		        cal.set(Calendar.YEAR, dpCurrentAnswer.getYear());
		        cal.set(Calendar.MONTH, dpCurrentAnswer.getMonth());
		        cal.set(Calendar.DAY_OF_MONTH, dpCurrentAnswer.getDayOfMonth());
		        sVal.append(AppDateTime.convertDateToString(cal.getTime(),2));

			} else if (q.getTipo() == 6) {

				tpCurrentAnswer.clearFocus();
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, tpCurrentAnswer.getCurrentHour());
				cal.set(Calendar.MINUTE, tpCurrentAnswer.getCurrentMinute());
				sVal.append(AppDateTime.convetTimeToString(cal.getTime(),21));

			} else if (q.getTipo() == 8) {

				dpCurrentAnswer.clearFocus();
				tpCurrentAnswer.clearFocus();
				Calendar cal = Calendar.getInstance();
		        cal.set(Calendar.YEAR, dpCurrentAnswer.getYear());
		        cal.set(Calendar.MONTH, dpCurrentAnswer.getMonth());
		        cal.set(Calendar.DAY_OF_MONTH, dpCurrentAnswer.getDayOfMonth());
		        sVal.append(AppDateTime.convertDateToString(cal.getTime(),2));
		        // The pipe separator must match the tokenizer in onAddComponents; a date D and
		        // time T give "D|T".
		        sVal.append("|");
				cal.set(Calendar.HOUR_OF_DAY, tpCurrentAnswer.getCurrentHour());
				cal.set(Calendar.MINUTE, tpCurrentAnswer.getCurrentMinute());
				sVal.append(AppDateTime.convetTimeToString(cal.getTime(),21));
				
			} else if (q.getTipo() == 49) {

				// Type 49 always saves an empty answer.
				sVal.setLength(0);   // Niente da salvare

			} else   if (q.getTipo() == 4 || q.getTipo() == 5 ) {

				sVal.setLength(0); String sTmp = "";
				sTmp = StringUtil.trimAndRemoveNewLine(txtCurrentAnswer1.getText().toString());
				// A lone minus sign allowed by the signed keyboard is not a number, so it is
				// cleared in the field and in the result; "-" gives "", "-5" is kept.
				if (sTmp.equals("-")) {
				   txtCurrentAnswer1.setText("");
				   sTmp = "";
				}
				sVal.append(sTmp);
			
			} else {
				
			    sVal.setLength(0);
				// Types 3 and 30, and any other type, pass through the same StringUtil helper as
				// the numeric branch.
				sVal.append(StringUtil.trimAndRemoveNewLine(txtCurrentAnswer1.getText().toString()));
			
			}


		} catch (Exception E) { Log.printException(this, E);}


		return sVal.toString();
	}


	/**
	 * Always returns a new empty vector; these answer types carry no extra data.
	 */
	@Override
	public Vector<AnswerExt> getCurrentAnswerExtValue(String currentAnswerValue) {

		// Nulla da salvare in extra data
		Vector<AnswerExt> vRet = new Vector<AnswerExt>();

		return vRet;
	}


	/**
	 * Reads the widgets like getCurrentAnswerValue but in display form: date and time joined by
	 * two spaces, and masked text hidden. Returns at most one row, and only when the value is
	 * non-empty.
	 */
	@Override
	public Vector<SummaryRow> getCurrentAnswerSummaryValue() {

		Vector<SummaryRow> vRet = new Vector<SummaryRow>();

		String value = "";

		try {

			if (q.getTipo() == 7) {

				dpCurrentAnswer.clearFocus();
				Calendar cal = Calendar.getInstance();
		        cal.set(Calendar.YEAR, dpCurrentAnswer.getYear());
		        cal.set(Calendar.MONTH, dpCurrentAnswer.getMonth());
		        cal.set(Calendar.DAY_OF_MONTH, dpCurrentAnswer.getDayOfMonth());
		        value = AppDateTime.convertDateToString(cal.getTime(),2);

			} else if (q.getTipo() == 6) {

				tpCurrentAnswer.clearFocus();
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, tpCurrentAnswer.getCurrentHour());
				cal.set(Calendar.MINUTE, tpCurrentAnswer.getCurrentMinute());
				value = AppDateTime.convetTimeToString(cal.getTime(),21);

			} else if (q.getTipo() == 8) {

				dpCurrentAnswer.clearFocus();
				tpCurrentAnswer.clearFocus();
				Calendar cal = Calendar.getInstance();
		        cal.set(Calendar.YEAR, dpCurrentAnswer.getYear());
		        cal.set(Calendar.MONTH, dpCurrentAnswer.getMonth());
		        cal.set(Calendar.DAY_OF_MONTH, dpCurrentAnswer.getDayOfMonth());
		        value = AppDateTime.convertDateToString(cal.getTime(),2);
				cal.set(Calendar.HOUR_OF_DAY, tpCurrentAnswer.getCurrentHour());
				cal.set(Calendar.MINUTE, tpCurrentAnswer.getCurrentMinute());
				// Two spaces instead of the stored pipe, giving "D  T" for date D and time T.
				value = value + "  " + AppDateTime.convetTimeToString(cal.getTime(),21);
				
			} else if (q.getTipo() == 49) {

				value = ""; // Non genero summary

			} else   if (q.getTipo() == 4 || q.getTipo() == 5 ) {

				String sTmp = StringUtil.trimAndRemoveNewLine(txtCurrentAnswer1.getText().toString());
				if (sTmp.equals("-")) {
				   // As in getCurrentAnswerValue, a lone minus is also cleared from the field
				   // itself, so building the summary can change the input.
				   txtCurrentAnswer1.setText("");
				   sTmp = "";
				}

				value = sTmp;
			
			} else {
				
				if (q.isMasked()) {
					// Masked questions show a fixed twelve asterisks, so the summary reveals
					// neither the text nor its length.
					value = "************";   // Mai riportare il valore se la domanda è mascherata
				} else {
					value = StringUtil.trimAndRemoveNewLine(txtCurrentAnswer1.getText().toString());
				}
			}


		} catch (Exception E) { Log.printException(this, E);}


		// An empty value adds no row, so type 49, an empty field, or an exception before value is
		// set all return an empty vector.
		if (value.length() > 0) {
			// The generator is taken per question, given the value, told to add a row, and only
			// then asked for the row.
			SummaryRowGenerator summaryRowGenerator = AppDataCollectionSummary.getSummaryRowGenerator(q);
			summaryRowGenerator.setVal1(value);
			summaryRowGenerator.addRow();
			vRet.add(summaryRowGenerator.getSummaryRow());
		}

		return vRet;
	}
	

	/**
	 * Only the acquisition buttons of type 3 register this listener; buttons are matched by
	 * identity.
	 */
	@Override
	public void onClick(View v) {
		
		// Focus moves to the text field before the capture screen opens, which also happens for
		// the autostart call from onAddComponents.
		txtCurrentAnswer1.requestFocus();

		if (v == btnTakeBarcode) {
			frmQuestion.showBarcodeCapture();
		} else if (v == btnTakeNfc) {
			frmQuestion.showNfcCapture();
		} else if (v == btnTakeMapsAddress) {
            frmQuestion.showMapsAddressChoice();
		}
		
	}
	
	

}
