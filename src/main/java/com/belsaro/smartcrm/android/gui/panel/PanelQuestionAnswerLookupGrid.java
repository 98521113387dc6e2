/*
 * Builds a question panel that shows one input row per record of a lookup table and turns what the
 * user types into the question's answer. onAddComponents loads the records, first from the main
 * table and then from the alternative table if nothing is found, optionally filtered by the
 * question's reference value. It then inflates a row per record whose editor depends on the
 * question type code, and files each editor into one of three lists. getCurrentAnswerValue,
 * getCurrentAnswerExtValue and getCurrentAnswerSummaryValue read those lists back, so they only
 * return data after onAddComponents has filled them. When the question has an amount field, a
 * shared TextWatcher keeps a running total of the numeric rows.
 */
package com.belsaro.smartcrm.android.gui.panel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.android.lib.util.StringTokenizer;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.smartcrm.android.app.AppDataCollection;
import com.belsaro.smartcrm.android.app.AppDataCollectionSummary;
import com.belsaro.smartcrm.android.app.AppDateTime;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.gui.FrmQuestion;
import com.belsaro.smartcrm.android.gui.R;
import com.belsaro.smartcrm.android.gui.helper.EditTextAsDateTime;
import com.belsaro.smartcrm.android.gui.helper.GuiUtils;
import com.belsaro.smartcrm.android.gui.helper.NumericTextWatcher;
import com.belsaro.smartcrm.android.model.AnswerExt;
import com.belsaro.smartcrm.android.model.Question;
import com.belsaro.smartcrm.android.model.TabGen;
import com.belsaro.smartcrm.android.model.TabGenDef;
import com.belsaro.smartcrm.android.model.TabGenExt;
import com.belsaro.smartcrm.android.model.TabGenFirstSegment;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

public class PanelQuestionAnswerLookupGrid extends PanelQuestion implements View.OnClickListener, TextWatcher {

	/**
	 * Number of visible lines given to the multi-line text rows of type code 133.
	 */
	private static final int DEFAULT_LINE_NUMBER_OF_MEMO_TEXT = 6;

	/**
	 * Records shown by the grid, one row each and in this order; assigned in onAddComponents.
	 */
	private Vector<TabGen> vData = null;
	/**
	 * Editors of type codes 127, 128, 129 and 133, in the same order as their rows;
	 * getCurrentAnswerValue, the other getters and setAmount all read this list.
	 */
	private Vector<EditText> vOfTxt = null;
	/**
	 * Time editors of type code 132, in row order.
	 */
	private Vector<EditText> vOfTm = null;
	/**
	 * Date editors of type code 131, in row order.
	 */
	private Vector<EditText> vOfDt = null;
	
	/**
	 * Total label from the grid layout; it is made visible only when calcAmountRequired is set.
	 */
	private TextView txtSum = null;
	/**
	 * Definition record of the main lookup table, or null if the DAO finds none; it controls the
	 * detail buttons, the duplicate filtering and the table value in summary rows.
	 */
	private TabGenDef tgDef = null;
	
	/**
	 * Set only after all rows are built, so that the setText calls made while building rows do not
	 * recompute the total again and again; setAmount is then called once explicitly.
	 */
	private boolean calcAmountRequired = false;
	
	/**
	 * The editor lists start empty, so the getters return empty results when onAddComponents finds
	 * no records or fails.
	 */
	public PanelQuestionAnswerLookupGrid(FrmQuestion frmQuestion, LayoutInflater inflater, View componentContainer, Question q) {
		super(frmQuestion, inflater, componentContainer, q);
		vOfTxt = new Vector<EditText>();		
		vOfTm = new Vector<EditText>();		
		vOfDt = new Vector<EditText>();		
	}

	/**
	 * Runs the load, filter, restore and render steps in order; any exception is logged and the
	 * panel keeps whatever rows were already added.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onAddComponents() {

		String lookupTableName = q.getLookupTableName();
		String lookupAlternativeTableName = q.getLookupAlternativeTableName();
		// An empty reference value means the search is run without a reference filter.
		String findRef = AppDataCollection.getInstance().getReferenceValueOfLookup(q);
				
		int searchFieldIndex = q.getLookupSearchFieldIndex();
		int orderFieldIndex = q.getLookupOrderFieldIndex();
		
		// Both text and multi-line rows fall back to 250 characters when the question has no
		// positive maximum.
		int textMaxChars = 250;		
		if (q.getMaxChars() > 0) textMaxChars = q.getMaxChars();
		
		int memoMaxChars = 250;		
		if (q.getMaxChars() > 0) memoMaxChars = q.getMaxChars();
		
		// Each filter array is shared by every row of its kind; integer and decimal rows are
		// capped at 20 characters.
		InputFilter[] filterArrayText  = new InputFilter[1];
		filterArrayText[0]   = new InputFilter.LengthFilter(textMaxChars);
		
		InputFilter[] filterArrayMemo  = new InputFilter[1];
		filterArrayMemo[0]   = new InputFilter.LengthFilter(memoMaxChars);
		
		InputFilter[] filterArrayInteger  = new InputFilter[1];
		filterArrayInteger[0]   = new InputFilter.LengthFilter(20);
		
		InputFilter[] filterArrayDecimal  = new InputFilter[1];
		filterArrayDecimal[0]   = new InputFilter.LengthFilter(20);
		
		
		try {

			// The definition always comes from the main table name, even when the rows end up
			// coming from the alternative table.
			tgDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(lookupTableName);			
			if (findRef.length() > 0) {				
				// Search data with a reference (es: find values of table 'foo1' with ref field = '2') 
				vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupTableName, findRef, searchFieldIndex, "", orderFieldIndex, 300, "LIST");
			} else {
				// Search data without a reference (es: find values of table 'foo1')				
				vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupTableName, searchFieldIndex, "", orderFieldIndex, 300, "LIST");				
			}
						
			// Fallback order, for example with reference "2": main table with "2", then
			// alternative table with "2", then alternative table with no reference; with no
			// reference: main table, then alternative table.
			if (vData.size() == 0 && lookupAlternativeTableName.length() > 0){
				if (findRef.length() > 0) {	
					// If no result found search alternative tabgen name (es: find values of table 'foo2' with ref field = '2') 
					vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupAlternativeTableName, findRef, searchFieldIndex, "", orderFieldIndex, 300, "LIST");	
				}
				if (findRef.length() == 0 || vData.size() == 0) {
					// If two search failed (with a ref and without a ref) search data alternative tabgen name (es: find values of table 'foo2')
					vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupAlternativeTableName, searchFieldIndex, "", orderFieldIndex, 300, "LIST");					
				}
			}			
			
			if (tgDef != null) {
				// When the table does not accept more than one answer per record, records whose
				// key is already used in this question's answers are dropped from the grid.
				if (tgDef.isNotAcceptMultiAnswerAtSameRecord()) {
					// Get all record already selected and remove from vData						
					Vector<String> vKeyAnswer = AppDataCollection.getInstance().getTabgenKeyInAnswerOfQuestion(q);
					Iterator<TabGen> iter = vData.listIterator();
					while (iter.hasNext()) {					
						TabGen tg = iter.next();
						if(vKeyAnswer.contains(tg.getKey())) {
							iter.remove();
						}
					}
				}	
			}
				
			// 300 is the row limit passed to every search, so a count of exactly 300 means more
			// records may exist; the count is taken after the duplicate filtering.
			int countRecordFound = vData.size();
			if (countRecordFound == 300) {
				frmQuestion.showMessage("Caricati più di "+countRecordFound+" record. Affinare la ricerca.");
			}
			
			Vector<String> vOfPrevAnswers = new Vector<String>(vData.size()); 
			
			// Previous answers are restored only when the reference value is the same one used
			// last time; otherwise every row starts from its default.
			if (findRef.equalsIgnoreCase(q.getLastRefereceValueUsed())) {
				if (q.getAnswer() != null && q.getAnswer() != null) {
					String prevVal = q.getAnswer().getVal();
					// The stored answer is split on "|", the same separator getCurrentAnswerValue
					// writes, and element i is later put into row i.
					StringTokenizer stk = new StringTokenizer(prevVal, "|");
					while (stk.hasMoreElements()) {
						vOfPrevAnswers.addElement(stk.nextString()); 						
					}
				}	
			}
			
			if (countRecordFound > 0) {
				
				LinearLayout panelMainLayout = (LinearLayout)inflater.inflate(R.layout.panel_question_lookup_grid, null);
				LinearLayout layoutResult = (LinearLayout)panelMainLayout.findViewById(R.id.listLayoutResult);
				txtSum =   (TextView)panelMainLayout.findViewById(R.id.txtSum);
				
				int s = vData.size();
				for (int i = 0; i < s; i++) {
					
					TabGen tg = vData.get(i);
					TabGenFirstSegment tgS1Thumbnail = tg.getTabGenFirstSegment();
					
					// The question's default value is used unless an extension record for this
					// table, key and question has a non-empty default; if that lookup throws, the
					// error is logged and the question default is kept.
					String defaultValue = q.getValdef();			
					try {
						// Get default value if is defined a specific value 						
						TabGenExt tgExt = AppDb.getInstance().getDAOFactory().getDAOTabGenExt().getRecord(tg.getTabName(), tg.getKey(), q.getIdd());	
						if (tgExt != null) if (tgExt.getDefValue().length() > 0) defaultValue = tgExt.getDefValue();
						
					} catch (Exception E) {
						Log.printException(this, E);
					}
					
					// The type code is the same for every record, so all rows of a grid use the
					// same branch and only one of the three editor lists gets filled.
					if (q.getTipo() == 127) {
						
						View rowView = inflater.inflate(R.layout.row_question_edittext, null);					
						TextView lbl = (TextView)rowView.findViewById(R.id.itemDesc);
						lbl.setText(tg.getVal01());
							
						TextView itemSpacer = (TextView)rowView.findViewById(R.id.itemSpacer);
						itemSpacer.setVisibility(View.GONE);
						
						EditText txt = (EditText)rowView.findViewById(R.id.itemValue);
						txt.setEnabled(!q.isReadOnly());
						txt.setTag(new ViewTag(tg));
						txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
						txt.setFilters(filterArrayText);
						txt.setGravity(Gravity.NO_GRAVITY);
						// The panel listens on every editor so that afterTextChanged can refresh
						// the total.
						txt.addTextChangedListener(this);
						// On SDK level 10 or lower the next key is disabled on the soft keyboard.
						if(Build.VERSION.SDK_INT <= 10) GuiUtils.disableNextKeyOnSoftKeyboard(txt);
						// Row i takes the previous answer at position i if there is one, otherwise
						// the default.
						if (vOfPrevAnswers.size() > i) 		{ txt.setText(vOfPrevAnswers.get(i)); } else { txt.setText(defaultValue); }
						
						ImageView img = (ImageView)rowView.findViewById(R.id.itemImage);						
						setLookupRowAppearance(frmQuestion, tgS1Thumbnail, lbl, img);
											
						// A detail button is shown only when the table definition has more than
						// one field; its tag carries the record so that onClick can open its
						// detail.
						if (tgDef != null) {					
							if (tgDef.hasMoreOneFields()) {						
								Button btnDetail = (Button)rowView.findViewById(R.id.itemButton);
								btnDetail.setVisibility(View.VISIBLE);
								btnDetail.setTag(new ViewTag(tg));
								btnDetail.setOnClickListener(this);
							}
						}
						vOfTxt.add(txt);
						layoutResult.addView(rowView);
						
					} else if (q.getTipo() == 128) {
						
						View rowView = inflater.inflate(R.layout.row_question_edittext, null);					
						TextView lbl = (TextView)rowView.findViewById(R.id.itemDesc);
						lbl.setText(tg.getVal01());
						
						TextView itemSpacer = (TextView)rowView.findViewById(R.id.itemSpacer);
						itemSpacer.setVisibility(View.VISIBLE);
						
						EditText txt = (EditText)rowView.findViewById(R.id.itemValue);
						txt.setEnabled(!q.isReadOnly());
						txt.setTag(new ViewTag(tg));
						txt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
						txt.setFilters(filterArrayInteger);
						txt.setGravity(Gravity.RIGHT);
						txt.addTextChangedListener(this);						
						if(Build.VERSION.SDK_INT <= 10) GuiUtils.disableNextKeyOnSoftKeyboard(txt);
						// The numeric watcher is attached with false here and with true in the
						// decimal branch.
						NumericTextWatcher.watchText(txt, false);					
						if (vOfPrevAnswers.size() > i) { txt.setText(vOfPrevAnswers.get(i)); } else { txt.setText(defaultValue); }
						
						ImageView img = (ImageView)rowView.findViewById(R.id.itemImage);						
						setLookupRowAppearance(frmQuestion, tgS1Thumbnail, lbl, img);
								
						if (tgDef != null) {					
							if (tgDef.hasMoreOneFields()) {						
								Button btnDetail = (Button)rowView.findViewById(R.id.itemButton);
								btnDetail.setVisibility(View.VISIBLE);
								btnDetail.setTag(new ViewTag(tg));
								btnDetail.setOnClickListener(this);
							}	
						}
						
						// A final copy of the editor is needed so the anonymous button listeners
						// can capture it.
						final EditText txtTmp = txt;						
						Button btnInc = (Button)rowView.findViewById(R.id.btnInc);
						btnInc.setVisibility(View.VISIBLE);
						btnInc.setEnabled(!q.isReadOnly());
						btnInc.setOnClickListener(new View.OnClickListener() {				
							@Override
							public void onClick(View v) {
								// Parses the current text and adds one, for example "4" becomes
								// "5".
								txtTmp.setText(String.valueOf(NumberUtil.convertStringToInteger(txtTmp.getText().toString()) + 1));
							}
						});		
						
						Button btnDec = (Button)rowView.findViewById(R.id.btnDec);
						btnDec.setVisibility(View.VISIBLE);
						btnDec.setEnabled(!q.isReadOnly());
						btnDec.setOnClickListener(new View.OnClickListener() {				
							@Override
							public void onClick(View v) {
								int iVal = NumberUtil.convertStringToInteger(txtTmp.getText().toString());
								// The button only decrements values of 1 or more, so it never
								// takes a row below zero; "0" and typed negatives such as "-3"
								// stay unchanged.
								if (iVal >= 1) { txtTmp.setText(String.valueOf(iVal - 1)); }
							}
						});	

						vOfTxt.add(txt);
						layoutResult.addView(rowView);
						
					} else if (q.getTipo() == 129) {
						
						View rowView = inflater.inflate(R.layout.row_question_edittext, null);					
						TextView lbl = (TextView)rowView.findViewById(R.id.itemDesc);
						lbl.setText(tg.getVal01());
						
						TextView itemSpacer = (TextView)rowView.findViewById(R.id.itemSpacer);
						itemSpacer.setVisibility(View.VISIBLE);
						
						EditText txt = (EditText)rowView.findViewById(R.id.itemValue);
						txt.setEnabled(!q.isReadOnly());
						txt.setTag(new ViewTag(tg));
						txt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
						txt.setFilters(filterArrayDecimal);
						txt.setGravity(Gravity.RIGHT);
						txt.addTextChangedListener(this);						
						if(Build.VERSION.SDK_INT <= 10) GuiUtils.disableNextKeyOnSoftKeyboard(txt);
						NumericTextWatcher.watchText(txt, true);						
						if (vOfPrevAnswers.size() > i) { txt.setText(vOfPrevAnswers.get(i)); } else { txt.setText(defaultValue); }
						
						ImageView img = (ImageView)rowView.findViewById(R.id.itemImage);						
						setLookupRowAppearance(frmQuestion, tgS1Thumbnail, lbl, img);

						if (tgDef != null) {					
							if (tgDef.hasMoreOneFields()) {						
								Button btnDetail = (Button)rowView.findViewById(R.id.itemButton);
								btnDetail.setVisibility(View.VISIBLE);
								btnDetail.setTag(new ViewTag(tg));
								btnDetail.setOnClickListener(this);
							}
						}
						
						final EditText txtTmp = txt;						
						Button btnInc = (Button)rowView.findViewById(R.id.btnInc);
						btnInc.setVisibility(View.VISIBLE);
						btnInc.setEnabled(!q.isReadOnly());
						btnInc.setOnClickListener(new View.OnClickListener() {				
							@Override
							public void onClick(View v) {
								// String.valueOf on a double always writes a fractional part, for
								// example "2" becomes "3.0" and "2.5" becomes "3.5".
								txtTmp.setText(String.valueOf(NumberUtil.convertStringToDouble(txtTmp.getText().toString()) + 1));
							}
						});		
						
						Button btnDec = (Button)rowView.findViewById(R.id.btnDec);
						btnDec.setVisibility(View.VISIBLE);
						btnDec.setEnabled(!q.isReadOnly());
						btnDec.setOnClickListener(new View.OnClickListener() {				
							@Override
							public void onClick(View v) {
								double dVal = NumberUtil.convertStringToDouble(txtTmp.getText().toString());
								// Only values of 1 or more are decremented, for example 1.5
								// becomes 0.5, while 0.5 stays unchanged.
								if (dVal >= 1) { txtTmp.setText(String.valueOf(dVal - 1)); }
							}
						});	

						vOfTxt.add(txt);
						layoutResult.addView(rowView);
						
					} else if (q.getTipo() == 133) {
						
						View rowView = inflater.inflate(R.layout.row_question_edittext, null);					
						TextView lbl = (TextView)rowView.findViewById(R.id.itemDesc);
						lbl.setText(tg.getVal01());
															
						TextView itemSpacer = (TextView)rowView.findViewById(R.id.itemSpacer);
						itemSpacer.setVisibility(View.GONE);
						
						EditText txt = (EditText)rowView.findViewById(R.id.itemValue);
						txt.setEnabled(!q.isReadOnly());
						txt.setTag(new ViewTag(tg));
						txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
						txt.setLines(DEFAULT_LINE_NUMBER_OF_MEMO_TEXT);
						txt.setFilters(filterArrayMemo);
						txt.setGravity(Gravity.TOP);
						txt.addTextChangedListener(this);
						if(Build.VERSION.SDK_INT <= 10) GuiUtils.disableNextKeyOnSoftKeyboard(txt);
						if (vOfPrevAnswers.size() > i) 		{ txt.setText(vOfPrevAnswers.get(i)); } else { txt.setText(defaultValue); }
						
						ImageView img = (ImageView)rowView.findViewById(R.id.itemImage);						
						setLookupRowAppearance(frmQuestion, tgS1Thumbnail, lbl, img);
											
						if (tgDef != null) {					
							if (tgDef.hasMoreOneFields()) {						
								Button btnDetail = (Button)rowView.findViewById(R.id.itemButton);
								btnDetail.setVisibility(View.VISIBLE);
								btnDetail.setTag(new ViewTag(tg));
								btnDetail.setOnClickListener(this);
							}
						}
						
						vOfTxt.add(txt);
						layoutResult.addView(rowView);
					
					} else if (q.getTipo() == 131) {
						
						View rowView = inflater.inflate(R.layout.row_question_datetime, null);					
						TextView lbl = (TextView)rowView.findViewById(R.id.itemDesc);
						lbl.setText(tg.getVal01());
						
						EditText txtDtTm = (EditText)rowView.findViewById(R.id.itemValueDateTime);
						txtDtTm.setClickable(!q.isReadOnly());
						txtDtTm.setEnabled(!q.isReadOnly());
						txtDtTm.setTag(new ViewTag(tg));
						
						EditTextAsDateTime edtAsDt = new EditTextAsDateTime(txtDtTm, EditTextAsDateTime.FieldType.DATE);
						if (vOfPrevAnswers.size() > i) { 
							Calendar cal = Calendar.getInstance();
							cal.setTime(AppDateTime.convertStringToDate(vOfPrevAnswers.get(i), 2));
							edtAsDt.setDateTime(cal.getTime());
						} else {
							Calendar cal = Calendar.getInstance();
							cal.setTime(AppDateTime.convertStringToDate(defaultValue, 2));
							edtAsDt.setDateTime(cal.getTime());
						}
						
						ImageView img = (ImageView)rowView.findViewById(R.id.itemImage);						
						setLookupRowAppearance(frmQuestion, tgS1Thumbnail, lbl, img);
						
						if (tgDef != null) {					
							if (tgDef.hasMoreOneFields()) {						
								Button btnDetail = (Button)rowView.findViewById(R.id.itemButton);
								btnDetail.setVisibility(View.VISIBLE);
								btnDetail.setTag(new ViewTag(tg));
								btnDetail.setOnClickListener(this);
							}
						}
						
						// Date editors go into vOfDt, not vOfTxt, so they never count toward the
						// total.
						vOfDt.add(txtDtTm);
						layoutResult.addView(rowView);
					
					} else if (q.getTipo() == 132) {
							
						View rowView = inflater.inflate(R.layout.row_question_datetime, null);					
						TextView lbl = (TextView)rowView.findViewById(R.id.itemDesc);
						lbl.setText(tg.getVal01());
						
						EditText txtDtTm = (EditText)rowView.findViewById(R.id.itemValueDateTime);
						txtDtTm.setClickable(!q.isReadOnly());
						txtDtTm.setEnabled(!q.isReadOnly());
						txtDtTm.setTag(new ViewTag(tg));
						
						EditTextAsDateTime edtAsDt = new EditTextAsDateTime(txtDtTm, EditTextAsDateTime.FieldType.TIME);
						if (vOfPrevAnswers.size() > i) { 
							Calendar cal = Calendar.getInstance();
							cal.setTime(AppDateTime.convertStringToTime(vOfPrevAnswers.get(i), 21));
							edtAsDt.setDateTime(cal.getTime());
						} else {
							Calendar cal = Calendar.getInstance();
							cal.setTime(AppDateTime.convertStringToTime(defaultValue, 21));
							edtAsDt.setDateTime(cal.getTime());
						}
						
						ImageView img = (ImageView)rowView.findViewById(R.id.itemImage);						
						setLookupRowAppearance(frmQuestion, tgS1Thumbnail, lbl, img);
						
						if (tgDef != null) {					
							if (tgDef.hasMoreOneFields()) {						
								Button btnDetail = (Button)rowView.findViewById(R.id.itemButton);
								btnDetail.setVisibility(View.VISIBLE);
								btnDetail.setTag(new ViewTag(tg));
								btnDetail.setOnClickListener(this);
							}
						}
						
						vOfTm.add(txtDtTm);
						layoutResult.addView(rowView);
						
					}
				} // End For record found
				
				((LinearLayout)componentContainer).addView(panelMainLayout);
				// Only one list is non-empty, so the focus lands on the first row of that list.
				if (vOfTxt.size() > 0) vOfTxt.get(0).requestFocus();
				if (vOfDt.size() > 0) vOfDt.get(0).requestFocus();
				if (vOfTm.size() > 0) vOfTm.get(0).requestFocus();
				
				// The total is shown only for the numeric type codes 128 and 129, and only when
				// the question has an amount field.
				if (q.isAmountFieldPresent())  {				
					if (q.getTipo() == 128 || q.getTipo() == 129) {
						calcAmountRequired = true;
						txtSum.setVisibility(View.VISIBLE);
						setAmount();
					}				
				}

			} else {
				frmQuestion.showMessage("Nessun risultato.");
			}
			
		} catch (Exception E) {
			Log.printException(this, E);
		}
		
	}

	/**
	 * Removes every view from the container, including the grid added by onAddComponents.
	 */
	@Override
	public void onRemoveComponents() {
		((LinearLayout)componentContainer).removeAllViews();		
	}

	@Override
	public void setDataFromActivityResult(int requestCode, int resultCode, Intent data) {
		// There isn't result to set		
	}

	/**
	 * Joins every row's value with "|" in row order and drops the last separator; rows "3", "" and
	 * "5" give "3||5", so empty rows keep their place and the restore by index in onAddComponents
	 * lines up.
	 */
	@Override
	public String getCurrentAnswerValue() {
		StringBuffer sVal = new StringBuffer();
		sVal.setLength(0);
		String sTmp = "";
				
		if (q.getTipo() == 131) {
			
			for (EditText txtDt : vOfDt) {
				sTmp = txtDt.getText().toString();
				sVal.append(sTmp+"|");
			}					
			
		} else if (q.getTipo() == 132) {
			
			for (EditText txtTm : vOfTm) {
				sTmp = txtTm.getText().toString();
				sVal.append(sTmp+"|");
			}			
			
		} else {
			
			boolean only_minus_sign = false;
			for (EditText txt : vOfTxt) {
				only_minus_sign = false;
				txt.requestFocus();
				sTmp = StringUtil.trimAndRemoveNewLine(txt.getText().toString());
				// A lone "-" in a numeric row counts as empty and is also cleared from the field,
				// for example "-" is stored as "".
				if (sTmp.equals("-"))				
					only_minus_sign = (q.getTipo() == 128 || q.getTipo() == 129);
				if (only_minus_sign) { txt.setText(""); sTmp = ""; }
				sVal.append(sTmp+"|");
			}			
		}
		
		// The check matters because with no rows there is no trailing separator to cut.
		if (sVal.length() > 0) {
			String tmp = sVal.toString();
			tmp = tmp.substring(0, tmp.length() - 1); // cut last | char
			sVal.setLength(0);
			sVal.append(tmp);
		}

		return sVal.toString();
	}

	@Override
	public Vector<AnswerExt> getCurrentAnswerExtValue(String currentAnswerValue) {
		Vector<AnswerExt> vRet = new Vector<AnswerExt>();
		String sTmp = "";
		int progressivo = 1;
		
		if (q.getTipo() == 131) {
						
			String id_table = "";			
			String id_key = "";
			
			Calendar cal = Calendar.getInstance();
			
			for (EditText txtDt : vOfDt) {
				sTmp = txtDt.getText().toString();
				if (sTmp.length() > 0) {
					ViewTag tag = ((ViewTag)txtDt.getTag());				
					// The identifier has the form "|table|-|key|", for example table foo1 and key
					// 7 give "|foo1|-|7|".
					id_table = "|"+tag.getTg().getTabName()+"|";
					id_key = "|"+tag.getTg().getKey()+"|";
					AnswerExt awExt = new AnswerExt(q.getIdq(), q.getIdd(), 0, progressivo, id_table+"-"+id_key, sTmp, "", "", "", "", "", "", "", "", "");
					vRet.add(awExt);
					progressivo++;
				}
			}					
			
		} else if (q.getTipo() == 132) {

			String id_table = "";			
			String id_key = "";
			
			for (EditText txtTm : vOfTm) {
				sTmp = txtTm.getText().toString();	
				if (sTmp.length() > 0) {
					ViewTag tag = ((ViewTag)txtTm.getTag());
					id_table = "|"+tag.getTg().getTabName()+"|";
					id_key = "|"+tag.getTg().getKey()+"|";
					AnswerExt awExt = new AnswerExt(q.getIdq(), q.getIdd(), 0, progressivo, id_table+"-"+id_key, sTmp, "", "", "", "", "", "", "", "", "");
					vRet.add(awExt);
					progressivo++;
				}
			}					
			
		} else {
			
			String id_table = "";			
			String id_key = "";
			
			for (EditText txt : vOfTxt) {
				// Trimming and removing new lines here means that rows holding only spaces or line
				// breaks produce no entry.
				sTmp = StringUtil.trimAndRemoveNewLine(txt.getText().toString());
				if (sTmp.length() > 0) {
					ViewTag tag = ((ViewTag)txt.getTag());
					id_table = "|"+tag.getTg().getTabName()+"|";
					id_key = "|"+tag.getTg().getKey()+"|";
					AnswerExt awExt = new AnswerExt(q.getIdq(), q.getIdd(), 0, progressivo, id_table+"-"+id_key, sTmp, "", "", "", "", "", "", "", "", "");
					vRet.add(awExt);
					progressivo++;
				}
			}
		
		}
		
		return vRet;
	}

	@Override
	public Vector<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue() {
		boolean hasValue = false;
		Vector<AppDataCollectionSummary.SummaryRow> vRet = new Vector<AppDataCollectionSummary.SummaryRow>();
		AppDataCollectionSummary.SummaryRowGenerator summaryRowGenerator = AppDataCollectionSummary.getSummaryRowGenerator(q);	
		
		String sTmp = "";
				
		if (q.getTipo() == 131) {
			
			Calendar cal = Calendar.getInstance();
			
			for (EditText txtDt : vOfDt) {
				sTmp = txtDt.getText().toString();		
			
				if (sTmp.length() > 0) {
					hasValue = true;
					ViewTag tag = ((ViewTag)txtDt.getTag());					
					// The full record is passed to the generator only when the table has more than
					// one field; the label and the typed value are always passed.
					if (tgDef != null) {					
						if (tgDef.hasMoreOneFields()) {
							summaryRowGenerator.setValTable(tag.getTg());
						}
					}			
					summaryRowGenerator.setVal1(tag.getTg().getVal01());
					summaryRowGenerator.setVal3(sTmp);					
					summaryRowGenerator.addRow();
				}
			}					
			
		} else if (q.getTipo() == 132) {
			
			Calendar cal = Calendar.getInstance();
			
			for (EditText txtTm : vOfTm) {
				sTmp = txtTm.getText().toString();	
			
				if (sTmp.length() > 0) {
					hasValue = true;
					ViewTag tag = ((ViewTag)txtTm.getTag());
					if (tgDef != null) {					
						if (tgDef.hasMoreOneFields()) {
							summaryRowGenerator.setValTable(tag.getTg());
						}
					}
					summaryRowGenerator.setVal1(tag.getTg().getVal01());
					summaryRowGenerator.setVal3(sTmp);					
					summaryRowGenerator.addRow();
				}
			}					
			
		} else {
			
			for (EditText txt : vOfTxt) {
				sTmp = StringUtil.trimAndRemoveNewLine(txt.getText().toString());
			
				if (sTmp.length() > 0) {
					hasValue = true;
					ViewTag tag = ((ViewTag)txt.getTag());			
					if (tgDef != null) {					
						if (tgDef.hasMoreOneFields()) {
							summaryRowGenerator.setValTable(tag.getTg());
						}
					}
					summaryRowGenerator.setVal1(tag.getTg().getVal01());
					summaryRowGenerator.setVal3(sTmp);					
					summaryRowGenerator.addRow();
				}
			}
		
		}
		
		if (hasValue) {
			vRet.add(summaryRowGenerator.getSummaryRow());
		}
		
		return vRet;
	}

	@Override
	public void afterTextChanged(Editable s) { 
		if (calcAmountRequired) setAmount();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {	}

	@Override
	public void onClick(View v) {
		if (v instanceof Button) {
			Button btnDetail = (Button)v;
			showDetail((ViewTag)btnDetail.getTag());
		}	
	}
	
	/**
	 * Adds up the parsed value of every editor in vOfTxt; decimals are shown with two places and
	 * integers with none, for example 1.5 and 2.25 give "Totale: 3.75", with the separator taken
	 * from DecimalFormat's default locale.
	 */
	private void setAmount() {
		try {
						
			DecimalFormat nFormat = null;
			if (q.getTipo() == 129) { 
				nFormat = new DecimalFormat("0.00"); 
			} else {
				nFormat = new DecimalFormat("0");
			}
	
			double amount = 0;			
			int c = vOfTxt.size();
			for (int i = 0; i < c; i++) {
				EditText txt = vOfTxt.get(i);				
				amount += NumberUtil.convertStringToDouble(txt.getText().toString());
			}
			txtSum.setText("Totale: "+nFormat.format(amount));
			
		} catch (Exception E) {
			Log.printException(this, E);
		}
	}
		
	/**
	 * Hands the table definition and the clicked row's record to the form; any failure is logged.
	 */
	private void showDetail(ViewTag tag) {
		try {				
			frmQuestion.showDetail(tgDef, tag.getTg());
		} catch (Exception E) {
			Log.printException(this, E);
		}	
	}
	
	/**
	 * Attaches the lookup record to an editor or detail button, so that the getters and showDetail
	 * can read back its table name, key and label.
	 */
	private class ViewTag {
		private TabGen tg = null;
		
		public ViewTag(TabGen tg) {
			super();
			this.tg = tg;
		}
		
		public TabGen getTg() {
			return tg;
		}
		
	}
	
}
