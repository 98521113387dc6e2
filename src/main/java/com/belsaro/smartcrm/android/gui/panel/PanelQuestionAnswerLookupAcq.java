/*
 * Shows the records of a lookup table as rows. Each row can hold an acquisition panel with text,
 * number, date and time fields and with radio or check items, and the values in those panels make
 * up the question's answer. The constructor parses the previous answer and prepares the
 * default-value source. onAddComponents then searches the records, builds the rows and builds each
 * row's panel through setAcqRowPanelComponet, which registers the panel's widgets in acqStructure
 * under the record key. onValidate and the three getCurrentAnswer methods walk vData and read
 * those widgets back, so they need onAddComponents to have run first. Buttons, labels, panels and
 * star images are tied to their record by a ViewTag, and each is found again by comparing record
 * keys.
 */
package com.belsaro.smartcrm.android.gui.panel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.belsaro.smartcrm.android.model.AnswerItem;
import com.belsaro.smartcrm.android.model.Question;
import com.belsaro.smartcrm.android.model.TabGen;
import com.belsaro.smartcrm.android.model.TabGenAcq;
import com.belsaro.smartcrm.android.model.TabGenDef;
import com.belsaro.smartcrm.android.model.TabGenExt;
import com.belsaro.smartcrm.android.model.TabGenFirstSegment;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * The panel is itself the click listener for detail, up and down buttons, row labels, and the
 * radio and check items, and onClick tells them apart by the view's class and its ViewTag.
 */
public class PanelQuestionAnswerLookupAcq extends PanelQuestion implements View.OnClickListener {


	/* -------------------------
	 * PROPERTIES 
	 * -------------------------
	 */
	
	private Vector<LinearLayout> vOfRowPanel = null;
	/**
	 * Up and down buttons, like the label toggle, are created for type 161 rows. showAcqPanel and
	 * hideAcqPanel scan these vectors for the button whose tag has the same record key.
	 */
	private Vector<Button> vOfBtnUp = null;
	private Vector<Button> vOfBtnDown = null;
	/**
	 * One star image per row; hideAcqPanel and onAddComponents show it when the record's current
	 * values are not all empty.
	 */
	private Vector<ImageView> vOfImgStarred = null;
	/**
	 * Records found by the search, minus any removed as already answered. Their order fixes the
	 * row order and the order of every read-back loop.
	 */
	private Vector<TabGen> vData = null;
	/**
	 * The radio button clicked last, across all records. Clicking it again unchecks it and resets
	 * this to null, so radio items can be cleared.
	 */
	private RadioButton lastChecked = null;
	/**
	 * May stay null when the table has no definition record. Then no detail buttons are shown and
	 * no already-answered records are removed.
	 */
	private TabGenDef tgDef = null;

	/**
	 * Maps record key to the widgets of that record's panel. A record whose panel was never built
	 * has no entry.
	 */
	private ViewAcqStructure acqStructure = null;
	/**
	 * Parsed once from the stored answer. getCurrentAnswerValue writes into its live map, so later
	 * prefill and star checks see the values merged so far.
	 */
	private ViewAcqAnswer acqPrevAnswer = null;
	private ViewAcqDefaultValue acqDefaultValue = null;
	/**
	 * Entries for the shown records are removed from this vector in place by
	 * getCurrentAnswerExtValue.
	 */
	private Vector<AnswerExt> vacqPrevAnswerExt = null;
	/**
	 * May be null; getCurrentAnswerSummaryValue checks for that before reusing old rows.
	 */
	private Vector<AppDataCollectionSummary.SummaryRow> vPrevSummaryRow = null;

	private InputFilter[] filterArrayText = null;
	private InputFilter[] filterArrayInteger = null;
	private InputFilter[] filterArrayDecimal = null;
	private int numberFieldWhidth = 0;

	
	
	
	
	/* -------------------------
	 * CONSTRUCTOR 
	 * -------------------------
	 */
	public PanelQuestionAnswerLookupAcq(FrmQuestion frmQuestion, LayoutInflater inflater, View componentContainer, Question q) {
		super(frmQuestion, inflater, componentContainer, q);
		vOfRowPanel = new Vector<LinearLayout>();
		vOfBtnUp = new Vector<Button>();
		vOfBtnDown = new Vector<Button>();
		vOfImgStarred = new Vector<ImageView>();

		
		// An empty string gives ViewAcqAnswer an empty map, so a question with no answer prefills
		// nothing.
		String answerVal = "";
		if (q.getAnswer() != null) answerVal = q.getAnswer().getVal(); 

		
		//Valori estesi della risposta precedente
		vacqPrevAnswerExt = q.getVAnswersExt();
		// Replaced by an empty vector so getCurrentAnswerExtValue can loop over it without a null
		// check.
		if (vacqPrevAnswerExt == null) {
			vacqPrevAnswerExt = new Vector<AnswerExt>();
		}
		vPrevSummaryRow = q.getSummaryRow();
		acqStructure = new ViewAcqStructure();
		acqPrevAnswer = new ViewAcqAnswer(answerVal);
		// Caches one default string per record and reads the per-record override from TabGenExt on
		// first use.
		acqDefaultValue = new ViewAcqDefaultValue(q.getValdef(), q.getIdd());
		
		
		//Filter all
		filterArrayText = new InputFilter[1];
		// One filter array per kind is shared by all fields of that kind. Text is capped at 250
		// characters and numbers at 20.
		filterArrayText[0] = new InputFilter.LengthFilter(250);

		filterArrayInteger = new InputFilter[1];
		filterArrayInteger[0] = new InputFilter.LengthFilter(20);

		filterArrayDecimal = new InputFilter[1];
		filterArrayDecimal[0] = new InputFilter.LengthFilter(20);
		
		// getDimension returns a pixel size as a float, and the cast drops the fraction.
		numberFieldWhidth =  (int) frmQuestion.getResources().getDimension(R.dimen.question_grid_number_txt_field_width);
	}
	
	
	
	
	/**
	 * Loads the records and builds one row per record. Type 16 opens every panel at once, while
	 * type 161 lets the user open one panel at a time from the row. When no records are found it
	 * only shows a message.
	 */
	@Override
	public void onAddComponents() {
		String lookupTableName = q.getLookupTableName();
		String lookupAlternativeTableName = q.getLookupAlternativeTableName();
		// findRef and lookupAlternativeTableName are dereferenced inside the try below. An
		// exception there is only logged, and vData may then stay unset.
		String findRef = AppDataCollection.getInstance().getReferenceValueOfLookup(q);
		int searchFieldIndex = q.getLookupSearchFieldIndex();
		int orderFieldIndex = q.getLookupOrderFieldIndex();
				
		try {
			
			//Carico eventuale record tabgendef
			tgDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(lookupTableName);
			

			//Search record in the table indicated
			if (findRef.length() > 0) {
				// With a reference value the search is narrowed by it, otherwise the whole table
				// is listed. Either way at most 300 records are asked for, ordered by the order
				// field.
				vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupTableName, findRef, searchFieldIndex, "", orderFieldIndex, 300,"LIST");
			}else{
				vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupTableName, searchFieldIndex, "", orderFieldIndex, 300, "LIST");
			}
			
			
			//Search record in the alternative table indicated
			if (vData.size() == 0 && lookupAlternativeTableName.length() > 0) {

				if (findRef.length() > 0) {
					vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupAlternativeTableName, findRef, searchFieldIndex, "", orderFieldIndex, 300,"LIST");
				}
				
				if (findRef.length() == 0 || vData.size() == 0) {
					vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(lookupAlternativeTableName, searchFieldIndex, "", orderFieldIndex, 300, "LIST");
				}
			}
			
			//Rimuovo eventuali record già consolidati r la stessa domanda 
			int countSearchFound = vData.size();
			// Drops records whose key already appears in other answers to this question.
			// Iterator.remove is used because removing from vData inside a for-each loop would
			// throw ConcurrentModificationException.
			if (tgDef != null && tgDef.isNotAcceptMultiAnswerAtSameRecord()) {
				Vector<String> vKeyAnswer = AppDataCollection.getInstance().getTabgenKeyInAnswerOfQuestion(q);
				for (Iterator<TabGen> iter = vData.listIterator(); iter.hasNext(); ) {
				    TabGen tg = iter.next();
				    if (vKeyAnswer.contains(tg.getKey())) {
				        iter.remove();
				    }
				}
			}

			
			// The count after removal decides between building rows and showing the no-result
			// message.
			int countRecordFound = vData.size();
			// Reaching exactly the cap means more records may exist. The cap is checked on the count
			// taken before the removal above.
			if (countSearchFound == 300) {
				frmQuestion.showMessage("Caricati più di " + countSearchFound + " record. Affinare la ricerca.");
			}

			
			if (countRecordFound > 0) {
				
				for(TabGen tg : vData){
					TabGenFirstSegment tgS1Thumbnail = tg.getTabGenFirstSegment();
					// Each row is inflated without a parent and added to componentContainer at the
					// end of the loop body.
					LinearLayout rowView = (LinearLayout) inflater.inflate(R.layout.row_panel_question_lookup_acq, null);

					//Aggiungo immagine che indica la presenza del valore
					ImageView imgStarred = (ImageView) rowView.findViewById(R.id.imgMarkAsStarred);
					// The tag carries the record, so hideAcqPanel can match this image by key when
					// it refreshes the star.
					imgStarred.setTag(new ViewTag(tg,ViewTag.VIEWTAG_TYPE_IMG_STARRED));
					vOfImgStarred.add(imgStarred);
					
					//Aggiungo label descrizione item
					TextView lbl = (TextView) rowView.findViewById(R.id.itemValue);
					lbl.setTag(new ViewTag(tg,ViewTag.VIEWTAG_TYPE_LABEL_ITEMDESC));
					lbl.setText(tg.getVal01());
					
					//Aggiungo immagine nella lable se ho specificato ...
					ImageView img = (ImageView) rowView.findViewById(R.id.itemImage);
					setLookupRowAppearance(frmQuestion, tgS1Thumbnail, lbl, img);
					
					//Se ci sono più field aggiungo il button che richiama il pannello di dettaglio
					if (tgDef != null && tgDef.hasMoreOneFields()) {
						Button btnDetail = (Button) rowView.findViewById(R.id.itemButton);
						btnDetail.setVisibility(View.VISIBLE);
						btnDetail.setTag(new ViewTag(tg,ViewTag.VIEWTAG_TYPE_BUTTON_SHOW_DETAIL));
						btnDetail.setOnClickListener(this);
					}
					
					LinearLayout acqRowComponentContainer = (LinearLayout) rowView.findViewById(R.id.layoutPanelAcq);
					// This panel's ViewTag state is the build-once flag checked by
					// setAcqRowPanelComponet.
					acqRowComponentContainer.setTag(new ViewTag(tg,ViewTag.VIEWTAG_TYPE_PANEL_ACQ));
					vOfRowPanel.add(acqRowComponentContainer);
					
					
					//Tipo 16: creo subito i widget di acquisizione e il pannello resta sempre visibile
					if (q.getTipo() == 16){
						setAcqRowPanelComponet(tg, acqRowComponentContainer);
						acqRowComponentContainer.setVisibility(View.VISIBLE);
					}
					
					
					//Tipo 161: il pannello di acquisizione si apre e si chiude dalla riga 
					else if (q.getTipo() == 161){
						
						//Creo l'evento per l'uso del testo come una voce di menu
						//Quanddo si inizia a premere il testo faccio diventare in grassetto
						lbl.setOnTouchListener (new View.OnTouchListener() {
							// Returning false leaves the event unconsumed, so the click listener
							// set below still fires. CANCEL resets the bold as UP does, in case
							// the press is dragged away.
							public boolean onTouch(View v, MotionEvent event) {
						        switch ( event.getAction() ) {
						            case MotionEvent.ACTION_DOWN: ((TextView) v).setTypeface(null, Typeface.BOLD);break;
						            case MotionEvent.ACTION_UP: ((TextView) v).setTypeface(null, Typeface.NORMAL);break;
						            case MotionEvent.ACTION_CANCEL: ((TextView) v).setTypeface(null, Typeface.NORMAL);break;
								}
								return false;
							}
						}); 
						// A label click opens or closes this row's panel through the TextView
						// branch of onClick.
						lbl.setOnClickListener(this);

						//Up - down
						Button btnUp = (Button) rowView.findViewById(R.id.itemButtonUp);
						btnUp.setTag(new ViewTag(tg,ViewTag.VIEWTAG_TYPE_BUTTON_UP));
						btnUp.setOnClickListener(this);
						vOfBtnUp.add(btnUp);

						Button btnDown = (Button) rowView.findViewById(R.id.itemButtonDown);
						btnDown.setVisibility(View.VISIBLE);
						btnDown.setTag(new ViewTag(tg,ViewTag.VIEWTAG_TYPE_BUTTON_DOWN));
						btnDown.setOnClickListener(this);
						vOfBtnDown.add(btnDown);

						//Create row panel
						setAcqRowPanelComponet(tg, acqRowComponentContainer);
						
						// Builds the value string for this record alone and parses it back. The
						// star shows when the record has at least one non-empty value, from its
						// previous answer or its defaults.
						ViewAcqAnswer acqAnswer = new ViewAcqAnswer(getCurrentAnswerValue(tg, true));						
						if (acqAnswer.hasValorized(tg.getKey())){
							imgStarred.setVisibility(View.VISIBLE);
						}else{
							imgStarred.setVisibility(View.GONE);
						}
					}
					
					((LinearLayout) componentContainer).addView(rowView);
				} // END FOR
			} else {
				frmQuestion.showMessage("Nessun risultato.");	
			}

		} catch (Exception E) {
			// Rows added before a failure stay on screen.
			Log.printException(this, E);
		}
	}

	
	
	
	
	@Override
	public void onRemoveComponents() {
		((LinearLayout) componentContainer).removeAllViews();
	}

	
	
	
	
	/**
	 * Checks the records in vData order and stops after the first record that fails. A failed
	 * field's panel is opened and focused and a dialog is shown.
	 */
	@Override
	public boolean onValidate(){
		boolean bRet = true;
		
		// Each record has its own item flag and its own first radio and first checkbox, so the
		// item requirement is judged per record.
		for (TabGen tg : vData) {
			
			boolean oneAiChecked = false;
			RadioButton firstRb = null;
			CheckBox firstChk = null;
			
			Vector<ViewAcqPanelWidget> vOfWidgetAndValue = acqStructure.get(tg.getKey()).getvOfWidgetAndValue();
			if (vOfWidgetAndValue != null) {
				
				for(ViewAcqPanelWidget panelWidgetAndValue : vOfWidgetAndValue) {
					View view = panelWidgetAndValue.getView();
					
					if (view instanceof EditText) {
						//Validate the value of the EditText field by its type
						EditText txt = (EditText) view;
						String sTmp = StringUtil.trim(txt.getText().toString());
						ViewTag tag = (ViewTag) txt.getTag();
						// Unlike the readers, this check does not look at isEnabled, so a required
						// field that is empty and disabled also fails. After a failure bRet is
						// false, which skips the limit checks and ends the inner loop.
						TabGenAcq tga = tag.getTga();

						//Field required and empty
						if (tga.isRequired() && sTmp.length() <= 0 ) {
							showAcqPanel(tag);
							txt.requestFocus();
							frmQuestion.showDialog(frmQuestion.getString(R.string.msgPanelQuestionValueRequired), frmQuestion.getString(R.string.ok));
							bRet = false;
						} 

						//Check the maximum and minimum
						if (bRet && sTmp.length() > 0){

							// Tipo 1 and 2 are the integer and decimal fields and tipo 3 is text,
							// as set up in createAcqRowPanelEditTextComponent. Other tipo values
							// get no limit check.
							switch (tga.getTipo()) {

							case 1:

								int minIntVal = tga.getMinIntegerValueLimit();
								int maxIntVal = tga.getMaxIntegerValueLimit();
								// The input is parsed with 0 as the fallback value and then
								// compared with inclusive bounds: with min 1 and max 10, "10"
								// passes and "11" fails. No panel is opened for a limit error.
								int intValInput = NumberUtil.convertStringToInteger(sTmp, 0);

								if (intValInput < minIntVal || intValInput > maxIntVal) {
									frmQuestion.showDialog(frmQuestion.getString(R.string.msgFrmQuestionAnswerInvalidValue) + "\n min: " + minIntVal + " max: " + maxIntVal, frmQuestion.getString(R.string.ok));
									bRet = false;
								}
								break;

							case 2:

								// Same inclusive range check as tipo 1, done on doubles.
								double minDoubleVal = tga.getMinDoubleValueLimit();
								double maxDoubleVal = tga.getMaxDoubleValueLimit();
								double doubleValInput = NumberUtil.convertStringToDouble(sTmp, 0.0); 

								if (doubleValInput < minDoubleVal || doubleValInput > maxDoubleVal) {
									frmQuestion.showDialog(frmQuestion.getString(R.string.msgFrmQuestionAnswerInvalidValue) + "\n min: " + minDoubleVal + " max: " + maxDoubleVal, frmQuestion.getString(R.string.ok));
									bRet = false;
								}
								break;

							case 3:

								// Bounds apply to the trimmed length: with min 2 and max 5, "abc"
								// passes and "abcdef" fails.
								int minCifre = tga.getMinCharsLenght();
								int maxCifre = tga.getMaxCharsLenght();

								if (sTmp.length() > maxCifre || sTmp.length() < minCifre) {
									frmQuestion.showDialog(frmQuestion.getString(R.string.msgFrmQuestionAnswerInvalidValue) + "\n min: " + minCifre + " max: " + maxCifre, frmQuestion.getString(R.string.ok));
									bRet = false;
								}

								break;
							}
						}//end numValidate


					} else if (view instanceof RadioButton) {
						//Get the first RadioButton
						RadioButton rb = (RadioButton) view;
						// Clears any red mark left by an earlier validation before checking again.
						rb.setBackgroundColor(Color.TRANSPARENT);
						if (firstRb == null) firstRb = rb;
						if (rb.isChecked() && !oneAiChecked) oneAiChecked = true;
					} else if (view instanceof CheckBox) {
						//Get the first CheckBox
						CheckBox chk = (CheckBox) view;
						chk.setBackgroundColor(Color.TRANSPARENT);
						if (firstChk == null) firstChk = chk;
						if (chk.isChecked() && !oneAiChecked) oneAiChecked = true;
					}

					//Check the bRet result
					if (!bRet) {
						break;
					}
				}//end for
				
			}

			//Check if there is at least one item checked
			if (q.isAnswerItemsRequiredInMultiAcq() && !oneAiChecked) {
				if (firstRb != null) {
					showAcqPanel((ViewTag) firstRb.getTag());
					firstRb.requestFocus();
					firstRb.setBackgroundColor(Color.RED);
				} else if (firstChk != null) {
					showAcqPanel((ViewTag) firstChk.getTag());
					firstChk.requestFocus();
					firstChk.setBackgroundColor(Color.RED);
				}

				frmQuestion.showDialog(frmQuestion.getString(R.string.msgPanelQuestionValueRequired), frmQuestion.getString(R.string.ok));
				bRet = false;
			}
			
			//Check the bRet result
			if (!bRet) {
				break;
			}			
		}		

		return bRet;
	}
	
	
	
	
	@Override
	public void setDataFromActivityResult(int requestCode, int resultCode, Intent data) {
	}

	

	@Override
	public String getCurrentAnswerValue() {
		return getCurrentAnswerValue(null, true);
	}
	
	/**
	 * Return the acquired values in a string format
	 * 
	 * @param tg the single record to read, or null for all the records
	 * @param skipDisabled if true the disabled fields are read as empty
	 * @return value in a string format
	 */
	private String getCurrentAnswerValue(TabGen tg, boolean skipDisabled) {
		// Builds one string per record with a "|" after each widget's value, in the order of
		// vOfWidgetAndValue. Example: fields "12" and "" and a checked item with idi 7 give
		// "12||7|". Each string replaces its record's entry in acqPrevAnswer's live map, and
		// entries of other records stay as they were. The map is then serialized by
		// AppDataCollection.
		StringBuffer sVal = new StringBuffer();
		sVal.setLength(0);
		
		//Recupero tutti i valori precedenti mettendo eventualmente a blank le voci attuali
		Hashtable hsVal = acqPrevAnswer.getHsVals();
		
		
		Calendar cNowDt = Calendar.getInstance();
		StringBuffer sRecorVal = new StringBuffer();
		Vector<TabGen> vTmpData = null;

		// Copia i dati di input in un temporaneo
		if (tg != null) {
			// With a single record, only its entry in the map is rewritten.
			vTmpData = new Vector<TabGen>();
			vTmpData.add(tg);
		} else {
			vTmpData = vData;
		}

		int s = vTmpData.size();
		for (int i=0; i<s; i++) {

			/* Recupero il tabgen corrente */
			TabGen dataTg = vTmpData.get(i);

			/*Get the value of single tabGen */
			String sTmpTot ="";
			sRecorVal.setLength(0);

			// A record with no built panel adds nothing and sTmpTot stays empty, so its entry is
			// removed below.
			Vector<ViewAcqPanelWidget> vOfWidgetAndValue = acqStructure.get(dataTg.getKey()).getvOfWidgetAndValue();
			if (vOfWidgetAndValue != null) {

				for(ViewAcqPanelWidget panelWidgetAndValue : vOfWidgetAndValue) {
					View view = panelWidgetAndValue.getView();
					String sTmp = "";

					if (view instanceof EditText) {
						//View is an EditText	
						EditText txt = (EditText) view;

						//Controllo che anche un campo sia disabilitato non avvalorarlo
						if (skipDisabled && !txt.isEnabled()) {
							// Date and time fields stay disabled until their checkbox is checked,
							// so an unchecked box drops the value from the answer.
							sTmp = "";
						} else {
							sTmp = StringUtil.trim(txt.getText().toString());

							//Un campo numerico con il solo segno "-" viene svuotato
							if (sTmp.equals("-"))  {	
								ViewTag tag = (ViewTag) txt.getTag();
								if (tag.getTga().getTipo() == 1 || tag.getTga().getTipo() == 2) {
									txt.setText("");
									sTmp = "";
								}
							}
						}

						// sTmpTot joins the values only to test whether the record has any.
						sTmpTot += sTmp;

						//Aggiungo al valore in formato stringa
						sRecorVal.append(sTmp + "|");

					} else if (view instanceof CompoundButton) {
						//View is a Compound Button
						sTmp = "";
						CompoundButton cbBtn = (CompoundButton) view;
						ViewTag tag = (ViewTag) cbBtn.getTag();
						if (cbBtn.isChecked()) {
							// A checked item stores its idi and an unchecked one stores an empty
							// slot.
							sTmp = String.valueOf(tag.getAi().getIdi());
						}

						sTmpTot += sTmp;

						//Aggiungo al valore in formato stringa
						sRecorVal.append(sTmp + "|");
					}
				}
			}

			// A record whose values are all empty is removed from the map, so hasValorized turns
			// false and its old answer is dropped.
			if (sTmpTot.length() > 0) {
				//Se ho dati imposto sprefix
				hsVal.put(dataTg.getKey(), sRecorVal.toString());
			} else {
				//Rimuovo anche la chiave (e il prefisso)
				hsVal.remove(dataTg.getKey());
			}
		}

		sVal.append(AppDataCollection.getLookupAcqAnswerAsString(hsVal));
		
		return sVal.toString();
	}
	
	
	
	
	/**
	 * Returns the extended answer rows numbered from 1. Previous rows that do not belong to any
	 * shown record are kept and renumbered first. Then one row is added for each non-empty enabled
	 * text field and each checked item of the shown records. Example: 2 kept rows get 1 and 2, and
	 * new rows follow as 3, 4 and so on.
	 */
	@Override
	public Vector<AnswerExt> getCurrentAnswerExtValue(String currentAnswerValue){
		Vector<AnswerExt> vRet = new Vector<AnswerExt>();

		Calendar cNowDt = Calendar.getInstance();

		int progressivo = 0;
		Vector<String> vKeys = new Vector<String>();

		
		//1. Rimuovo dai valori precedenti quelli dei record gestiti in questa domanda
		for (TabGen tg : vData) {

			// For table "T" and key "K" the prefix is "|T|-|K|-|", which matches both the "a" and
			// "i" keys built in step 2 for that record.
			String pKey = "|" + tg.getTabName() + "|-|" + tg.getKey() + "|-|";

			//Elimino gli alternativi i valori precedenti della stessa chiave
			int sn = vacqPrevAnswerExt.size();
			for (int n=0; n<sn; n++) {
				AnswerExt awExt = vacqPrevAnswerExt.get(n);
				if (awExt.getKeyval().indexOf(pKey) >= 0) {
					// After a removal the next element moves into slot n, so n and sn are stepped
					// back to check it and to keep the bound right.
					vacqPrevAnswerExt.remove(n);
					n--;
					sn--;
				}
			}
		}

		
		//1 BIS:  Aggiungo i rimanenti valori preesistenti
		int n = 0; int sn = vacqPrevAnswerExt.size();
		for(n=0; n< sn; n++) {
			AnswerExt awExt = vacqPrevAnswerExt.get(n);
			progressivo +=1;
			// Kept rows are the same objects as before, and their numbers are overwritten here.
			awExt.setProgressivo(progressivo);
			vRet.add(awExt);
		}

		
		// 2. Adesso aggiungo tutti i record acquisiti in questa domanda
		for (TabGen tg : vData) {

			Vector<ViewAcqPanelWidget> vOfWidgetAndValue = acqStructure.get(tg.getKey()).getvOfWidgetAndValue();
			if (vOfWidgetAndValue != null) {

				for(ViewAcqPanelWidget panelWidgetAndValue : vOfWidgetAndValue) {
					View view = panelWidgetAndValue.getView();
					String key = "";

					if (view instanceof EditText){
						//View is an EditText
						EditText txt = (EditText) view;
						// Disabled text fields, including unchecked dates and read-only fields,
						// add no row.
						if (!txt.isEnabled()) continue;

						ViewTag viewTag = (ViewTag) txt.getTag(); 
						
						String sTmp = StringUtil.trim(txt.getText().toString());
						if (sTmp.length() > 0){

							// Field key example: table "T", key "K", idgracq 4 and idacq 9 give
							// "|T|-|K|-|a|-|4|-|9|", and the trimmed text is stored as the row's
							// value.
							key = "|" + tg.getTabName() + "|-|" + tg.getKey() + "|-|a|-|" + viewTag.getTga().getIdgracq() + "|-|" + viewTag.getTga().getIdacq() + "|";

							// vKeys keeps a second widget with the same key from adding a second
							// row.
							if (!vKeys.contains(key)) {
								vKeys.add(key);
								progressivo +=1;
								AnswerExt awExt = new AnswerExt(q.getIdq(), q.getIdd(), 0, progressivo, key, sTmp, "", "", "", "", "", "","","","");
								vRet.add(awExt);
							}
						}

					}else if (view instanceof CompoundButton) {
						//View is a Compound Button
						CompoundButton cbBtn = (CompoundButton) view;
						ViewTag cbBtnTag = (ViewTag) cbBtn.getTag();
						if (cbBtn.isChecked()) {
							
							// Item key example: idri 3 and idi 7 give "|T|-|K|-|i|-|3|-|7|" with
							// an empty value; the row's presence alone records the check.
							key = "|" + tg.getTabName() + "|-|" + tg.getKey() + "|-|i|-|" + cbBtnTag.getAi().getIdri() + "|-|" + cbBtnTag.getAi().getIdi() + "|";
							if (!vKeys.contains(key)) {
								vKeys.add(key);
								progressivo +=1;
								AnswerExt awExt = new AnswerExt(q.getIdq(), q.getIdd(), 0, progressivo, key, "", "", "", "", "", "", "","","","");
								vRet.add(awExt);
							}
						}
					}//end check view type
					
				}//end for
			}//end if id null

		}//end for tabgen
		
		return vRet;
	}

	
	
	
	/**
	 * Builds the summary rows. Old rows are kept unless their record gets a new row here or has
	 * been emptied. Each record with values then gets a header row with its first value, followed
	 * by one row per field or item.
	 */
	@Override
	public Vector<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue() {
		Vector<AppDataCollectionSummary.SummaryRow> vRet = new Vector<AppDataCollectionSummary.SummaryRow>();
		AppDataCollectionSummary.SummaryRowGenerator summaryRowGenerator = AppDataCollectionSummary.getSummaryRowGenerator(q);
		
		//Valori acquisiti per ogni record
		Hashtable hsVal = new Hashtable();
		Vector<String> vClearedKeys = new Vector<String>();
		
		Calendar cNowDt = Calendar.getInstance();


		for (TabGen tg : vData) {
			
			Vector<String> vDesc = new Vector<String>();
			Vector<String> vVal = new Vector<String>();
			
			// Descriptions and values are collected in parallel vectors, one pair per non-empty
			// field or checked item.
			Vector<ViewAcqPanelWidget> vOfWidgetAndValue = acqStructure.get(tg.getKey()).getvOfWidgetAndValue();
			if (vOfWidgetAndValue != null) {

				for(ViewAcqPanelWidget panelWidgetAndValue : vOfWidgetAndValue) {
					View view = panelWidgetAndValue.getView();
					
					if (view instanceof EditText) {
						//View is an EditText
						EditText txt = (EditText) view;
						ViewTag viewTag = (ViewTag) txt.getTag(); 
					
						// Disabled fields are skipped except read-only ones. Those are disabled
						// when built but still appear in the summary.
						if (!txt.isEnabled()){
							if (!viewTag.getTga().isReadOnly()) continue;
						}
						
						String sTmp = StringUtil.trim(txt.getText().toString());
						
						//Un campo numerico con il solo segno "-" viene considerato vuoto
						if (sTmp.equals("-"))  {	
							if (viewTag.getTga().getTipo() == 1 || viewTag.getTga().getTipo() == 2) {
								sTmp = "";
							}
						}

						if (sTmp.length() > 0) {
							vDesc.add(viewTag.getTga().getDescrizione());
							vVal.add(sTmp);
						}

					}else if (view instanceof CompoundButton) {
						//View is a Compound Button
						CompoundButton cbBtn = (CompoundButton) view;
						ViewTag viewTag = (ViewTag) cbBtn.getTag();
						if (cbBtn.isChecked()) {
							vDesc.add(viewTag.getAi().getDesc());
							// A checked item is listed with its description and "X" as its value.
							vVal.add("X");
						}
					}//end check view type
				}//end for
			}//end if id null
			
			//Se ho dati imposto sprefix
			if (vDesc.size() > 0) {
				hsVal.put(tg.getKey(), new SummaryTag(tg, vDesc, vVal));
			} else {
				hsVal.remove(tg.getKey());
				// Only records that have a panel count as cleared. A record without a panel keeps
				// its old summary row.
				if (vOfWidgetAndValue != null) vClearedKeys.add(tg.getKey());
			}		
		}
		
		//Aggiungo al vettore i record
		if (vPrevSummaryRow != null) {
			for(AppDataCollectionSummary.SummaryRow summaryRow : vPrevSummaryRow) {
				// A previous row is kept unless a new row for the same key is built below. A
				// record whose widgets now have no values drops its old row.
				if (!hsVal.containsKey(summaryRow.getTag()) && !vClearedKeys.contains(summaryRow.getTag())) {
					vRet.add(summaryRow);
				}
			}
		}
		
		//Recupero lista di tutti i TAB selezionati per convertirli in SummaryRow
		if (!hsVal.isEmpty()) {

			// Hashtable gives its keys in no set order, so new rows need not follow the order of
			// vData.
			Enumeration en = hsVal.keys();
			while (en.hasMoreElements()) {
				String sKey = (String) en.nextElement();
				SummaryTag htmlSTag = (SummaryTag) hsVal.get(sKey);
				
				if (tgDef != null && tgDef.hasMoreOneFields()) {
					summaryRowGenerator.setValTable(htmlSTag.getTabGen());
				}
				summaryRowGenerator.setVal1(htmlSTag.getTabGen().getVal01());
				// The first row of each record carries its first value, and each following row
				// pairs a description with its value.
				summaryRowGenerator.addRow();

				int c = htmlSTag.getvDesc().size();
				for(int n=0;n<c; n++){
					summaryRowGenerator.setVal1(htmlSTag.getvDesc().get(n));
					summaryRowGenerator.setVal3(htmlSTag.getvVal().get(n));
					summaryRowGenerator.addRow();
				}
				
				//Genero summaryrow
				AppDataCollectionSummary.SummaryRow summaryRow = summaryRowGenerator.getSummaryRow();
				// The record key becomes the row's tag, which a later call matches against its
				// records.
				summaryRow.setTag(sKey);
				vRet.add(summaryRow);
				
			}//while enumeration
		}//end if hsVal empty
		
		return vRet;
	}

	
	
	
	/* -------------------------
	 * UTILITY
	 * -------------------------
	 */
	
	@SuppressLint("NewApi")
	private void createAcqRowPanelEditTextComponent(final TabGen tg, final LinearLayout acqRowComponentContainer,  Vector<ViewAcqPanelWidget> vOfWidgetAndValue){
		
		// Adds a label and an input for each acquisition field, chosen by macro type. Type 10 is a
		// text or number field with an optional maps button, 20 is a date and 30 is a time, and
		// the last two come with a checkbox that enables the field. Each input is appended to
		// vOfWidgetAndValue in field order.
		Vector<TabGenAcq> vTabGenAcq = q.getAvailableTabGenAcq();
		int itemsBeforeSize = 0;
		Vector<AnswerItem> vItemsBefore = q.getAvailableAnswerItems();
		// Counts the item widgets built before the fields, which happens only when items go on top
		// and the question has items. Example: with 3 items on top, the first field is read from
		// position 0+1+3 = 4 of the record's previous string.
		if (q.isAnswerItemsTopInMultiAcq() && q.getIdri() > 0 && vItemsBefore != null) itemsBeforeSize = vItemsBefore.size();
		if (vTabGenAcq != null) {
			
			int size = vTabGenAcq.size();
			for (int index= 0; index<size; index++) {
				TabGenAcq tga = vTabGenAcq.elementAt(index);

				//Crete main row panel
				LinearLayout acqRowView = new LinearLayout(frmQuestion);
				acqRowView.setLayoutParams( new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				acqRowView.setOrientation(LinearLayout.VERTICAL);
				// The left padding of 20 indents the field block under the row.
				acqRowView.setPadding(20, 4, 4, 4);
				
				//Add label
				TextView acqLbl = new TextView(frmQuestion);
				acqLbl.setText(tga.getDescrizione());
				acqRowView.addView(acqLbl);
			
				//Add component
				switch (tga.getMacroTipo()) {
				
				case 10:
					
					//Create the main layout
					LinearLayout llRow = new LinearLayout(frmQuestion);
					llRow.setLayoutParams( new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					llRow.setOrientation(LinearLayout.HORIZONTAL);
					
					//Add the EditText elelment
					final EditText acqTxt = new EditText(frmQuestion);
					LinearLayout.LayoutParams llAcqTxt = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					llAcqTxt.weight = 1;
					acqTxt.setLayoutParams(llAcqTxt);
					// A field whose maps address is obligatory cannot be typed into. For tipo 1, 2
					// and 3 the switch below overrides this with the field's own read-only flag.
					acqTxt.setEnabled(!(q.isReadOnly() || tga.isMapsAddressAcquireObligatory()) );
					acqTxt.setVisibility(View.VISIBLE);
					acqTxt.setTag(new ViewTag(tg, tga,ViewTag.VIEWTAG_TYPE_EDITTEXT_ACQ));
					
					
					//Add Maps btn
					Button acqBtn = null;
					if (tga.isMapsAddressAcquireObligatory() || tga.isMapsAddressAcquireOptional()){
						acqBtn = new Button(frmQuestion, null, R.style.PanelButton);
						LinearLayout.LayoutParams llAcqBtn = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						llAcqBtn.setMargins(0, 0, 6, 0);
						acqBtn.setLayoutParams(llAcqBtn);
						acqBtn.setBackgroundResource(R.drawable.panel_btn_maps);
						acqBtn.setVisibility(View.VISIBLE);
						acqBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								//Insert focus
								acqTxt.requestFocus();
								//Invoke Maps
								frmQuestion.showMapsAddressChoice();
							}
						});
					}
					
					//NUMBER PROPERTY
					switch (tga.getTipo()) {
					case 1:
						
						//Imposto le proprietà
						acqTxt.setInputType(  InputType.TYPE_NUMBER_FLAG_SIGNED
											| InputType.TYPE_CLASS_NUMBER);
						
						//Lo filtro (max.numero valore)
						acqTxt.setFilters(filterArrayInteger);
						acqTxt.setGravity(Gravity.RIGHT);

						NumericTextWatcher.watchText(acqTxt, false);
						acqTxt.setEnabled(!tga.isReadOnly());
						acqTxt.setFocusable(!tga.isReadOnly());
						
						break;
					case 2:
						
						//Imposto le proprietà						
						acqTxt.setInputType(  InputType.TYPE_NUMBER_FLAG_SIGNED
											| InputType.TYPE_NUMBER_FLAG_DECIMAL 
								 			| InputType.TYPE_CLASS_NUMBER);
						
						//Lo filtro (max.numero valore)
						acqTxt.setFilters(filterArrayDecimal);
						
						acqTxt.setGravity(Gravity.RIGHT);
						
						//Watcher for the numeric input
						NumericTextWatcher.watchText(acqTxt, true);
						acqTxt.setEnabled(!tga.isReadOnly());
						acqTxt.setFocusable(!tga.isReadOnly());
						
						break;
					case 3:
						
						//Testo libero su più righe
						acqTxt.setInputType( InputType.TYPE_CLASS_TEXT 
										   | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
						
						//Lo filtro (max.caratteri)
						acqTxt.setFilters(filterArrayText);						
						acqTxt.setGravity(Gravity.NO_GRAVITY);
						acqTxt.setEnabled(!tga.isReadOnly());
						acqTxt.setFocusable(!tga.isReadOnly());
						
						break;
					}
					
										
					//Imposto la risposta precedente
					if(acqPrevAnswer.hasValorized(tg.getKey())){
						// A previous answer takes precedence over any default. The field at
						// index+1, after any items on top, in the record's "|" list belongs to this acquisition field.
						String sTmp = acqPrevAnswer.getStkVals(tg.getKey()).getString(index+1+itemsBeforeSize);
						// Only a non-empty slot fills the field. Because defaults sit in the else
						// branch, a record with any previous answer gets no defaults, even for
						// fields left empty.
						if (sTmp != null && sTmp.length() > 0) acqTxt.setText(sTmp);
					}
					//Imposto il valore di default
					else if(acqDefaultValue.hasDefaulted(tg)) {
						String defVal = acqDefaultValue.getDefaultValueForTabGenAcqTextField(tg, tga.getIdgracq(), tga.getIdacq());
						if (defVal.length() > 0) acqTxt.setText(defVal);
					}

					// The soft-keyboard tweak is applied only on API level 10 or lower.
					if (Build.VERSION.SDK_INT <= 10) {
						GuiUtils.disableNextKeyOnSoftKeyboard(acqTxt);
					}

					//Add the widget in the llRow
					llRow.addView(acqTxt);
					
					
					if (acqBtn != null) {
						llRow.addView(acqBtn);
					}
					
					//add llRow a acqRowView
					acqRowView.addView(llRow);

					//Add element to vector
					vOfWidgetAndValue.add(new ViewAcqPanelWidget(ValueType.TEXT, acqTxt));
					
					break;
					
					
				case 20:
					
					//Crete layout
					LinearLayout llRowDt = new LinearLayout(frmQuestion);
					llRowDt.setLayoutParams( new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					llRowDt.setOrientation(LinearLayout.HORIZONTAL);
					llRowDt.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

					
					//Aggiungo il checkbox per abilitare/disabiltare il widget della data/tempo
					final CheckBox chkEnableDt = new CheckBox(frmQuestion);
					llRowDt.addView(chkEnableDt);
					
					//Aggiungo il campo della data
					final EditText txtDt = new EditText(frmQuestion);
					llRowDt.addView(txtDt);	
					
					// The last setEnabled(false) wins, so the date field starts disabled until a
					// stored value or a checkbox click enables it.
					txtDt.setEnabled(!q.isReadOnly());
					txtDt.setClickable(!q.isReadOnly());
					txtDt.setEnabled(false);
					txtDt.setTag(new ViewTag(tg,tga,ViewTag.VIEWTAG_TYPE_EDITDATE_ACQ));
					
					//Gestisco il campo come data
					final EditTextAsDateTime edtAsDt = new EditTextAsDateTime(txtDt, EditTextAsDateTime.FieldType.DATE);
					
					//Per default visualizzo il checkbox a meno che il readonly
					chkEnableDt.setVisibility(q.isReadOnly() ? View.GONE :View.VISIBLE);
					
					//Il checkbox abilita o disabilita il campo della data
					chkEnableDt.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The checkbox state is copied to the field, which decides whether
							// getCurrentAnswerValue reads the date or an empty value.
							txtDt.setEnabled(chkEnableDt.isChecked());
						}
					});
					
					//Per default visualizzo il checkbox a meno che il readonly
					chkEnableDt.setVisibility(tga.isReadOnly() ? View.GONE : View.VISIBLE);
					
					//Imposto valore da precedente
					if(acqPrevAnswer.hasValorized(tg.getKey())){
						String sTmp = acqPrevAnswer.getStkVals(tg.getKey()).getString(index+1+itemsBeforeSize); 
						if (sTmp != null && sTmp.length() > 0){
							Calendar cal = Calendar.getInstance();
							// A stored date is parsed with format code 2. The field and its
							// checkbox turn on unless the field is read-only.
							cal.setTime(AppDateTime.convertStringToDate(sTmp, 2));
							edtAsDt.setDateTime(cal.getTime());
							txtDt.setEnabled(!tga.isReadOnly());
							chkEnableDt.setChecked(!tga.isReadOnly());
						}
					}
					//Imposto Imposto il valore di default
					else if(acqDefaultValue.hasDefaulted(tg)) {
						String defVal = acqDefaultValue.getDefaultValueForTabGenAcqTextField(tg, tga.getIdgracq(), tga.getIdacq());
						if (defVal.length() > 0) {
						Calendar cal = Calendar.getInstance();
						// Defaults are parsed the same way as stored values and enable the field
						// the same way.
						cal.setTime(AppDateTime.convertStringToDate(defVal, 2));
						edtAsDt.setDateTime(cal.getTime());
						txtDt.setEnabled(!tga.isReadOnly());
						chkEnableDt.setChecked(!tga.isReadOnly());
						}
					}
					
					//add llRow a acqRowView
					acqRowView.addView(llRowDt);
					
					//Add element to vector
					vOfWidgetAndValue.add(new ViewAcqPanelWidget(ValueType.DATE, txtDt));
					
					break;

				case 30:
					
					//Crete layout
					LinearLayout llRowTm = new LinearLayout(frmQuestion);
					llRowTm.setLayoutParams( new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					llRowTm.setOrientation(LinearLayout.HORIZONTAL);
					llRowTm.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

					
					//Aggiungo il checkbox per abilitare/disabiltare il widget della data/tempo
					final CheckBox chkEnableTm = new CheckBox(frmQuestion);
					llRowTm.addView(chkEnableTm);
					
					//Aggiungo il campo dell'ora
					final EditText txtTm = new EditText(frmQuestion);
					llRowTm.addView(txtTm);	
					
					txtTm.setEnabled(!q.isReadOnly());
					txtTm.setClickable(!q.isReadOnly());
					// As with the date, the time field starts disabled and the enable checkbox
					// turns it on.
					txtTm.setEnabled(false);
					txtTm.setTag(new ViewTag(tg,tga,ViewTag.VIEWTAG_TYPE_EDITTIME_ACQ));
					
					//Gestisco il campo come ora
					final EditTextAsDateTime edtAsTm = new EditTextAsDateTime(txtTm, EditTextAsDateTime.FieldType.TIME);
					
					//Per default visualizzo il checkbox a meno che il readonly
					chkEnableTm.setVisibility(q.isReadOnly() ? View.GONE : View.VISIBLE);
					
					//Il checkbox abilita o disabilita il campo dell'ora
					chkEnableTm.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Reads the clicked view itself, while the date listener reads its
							// captured checkbox; both are the same checkbox.
							txtTm.setEnabled(((CheckBox) v).isChecked());
						}
					});
					
					//Per default visualizzo il checkbox a meno che il readonly
					chkEnableTm.setVisibility(tga.isReadOnly() ? View.GONE : View.VISIBLE);
					
					//Imposto valore da precedente
					if(acqPrevAnswer.hasValorized(tg.getKey())){
						String sTmp = acqPrevAnswer.getStkVals(tg.getKey()).getString(index+1+itemsBeforeSize); 
						if (sTmp != null && sTmp.length() > 0 ){
							Calendar cal = Calendar.getInstance();
							// A stored time is parsed with format code 21, and the field is
							// enabled unless read-only.
							cal.setTime(AppDateTime.convertStringToTime(sTmp, 21));
							edtAsTm.setDateTime(cal.getTime());
							chkEnableTm.setChecked(!tga.isReadOnly());
							txtTm.setEnabled(!tga.isReadOnly());
						}
					}
					//Imposto Imposto il valore di default
					else if(acqDefaultValue.hasDefaulted(tg)) {
						String defVal = acqDefaultValue.getDefaultValueForTabGenAcqTextField(tg, tga.getIdgracq(), tga.getIdacq());
						if (defVal.length() > 0) {
						Calendar cal = Calendar.getInstance();
						// Defaults are parsed with the same time format code as stored values.
						cal.setTime(AppDateTime.convertStringToTime(defVal, 21));
						edtAsTm.setDateTime(cal.getTime());
						chkEnableTm.setChecked(!tga.isReadOnly());
						txtTm.setEnabled(!tga.isReadOnly());
						}
					}
					
					//add llRow a acqRowView
					acqRowView.addView(llRowTm);
					
					//Add element to vector
					vOfWidgetAndValue.add(new ViewAcqPanelWidget(ValueType.TIME, txtTm));
					break;
				}

				//Add to main row panel
				acqRowComponentContainer.addView(acqRowView);
			}
		}
	}
	
	
	
	
	/**
	 * Adds one radio button or checkbox per answer item when the question has an item group and
	 * items. Each one is checked from the previous answer or from the defaults.
	 */
	@SuppressLint("NewApi")
	private void createAcqRowPanelItemsComponent(TabGen tg,final LinearLayout acqRowComponentContainer, Vector<ViewAcqPanelWidget> vOfWidgetAndValue){
		Vector<AnswerItem> vAnswerItems = q.getAvailableAnswerItems();
		Vector<TabGenAcq> vTabGenAcq = q.getAvailableTabGenAcq();
		
		int tabGenAcqSize = 0;
		// The field count is the offset of the item slots in the previous string when items follow
		// the fields.
		if ( vTabGenAcq != null && vTabGenAcq.size() > 0) tabGenAcqSize = vTabGenAcq.size();

		if (q.getIdri() > 0 && vAnswerItems != null && vAnswerItems.size() > 0) {

			CheckBox chk;
			RadioButton rb;
			CompoundButton cbBtn;
			int size = vAnswerItems.size();
			for (int index=0; index<size; index++) {
				AnswerItem ai = vAnswerItems.elementAt(index);

				LinearLayout acqRowView;
				//Crete main row panel
				if (q.getAzione().equalsIgnoreCase(String.valueOf(2))) {
					acqRowView = (LinearLayout) inflater.inflate(R.layout.row_question_radiobutton_lookup_acq, null);
					rb = (RadioButton) acqRowView.findViewById(R.id.itemValueRbAcq);
					rb.setEnabled(!q.isReadOnly());
					rb.setTag(new ViewTag(tg, ai, ViewTag.VIEWTAG_TYPE_RB_ACQ));
					rb.setText(ai.getDesc());
					rb.setOnClickListener(this);
					cbBtn = rb;
				}else{
					acqRowView = (LinearLayout) inflater.inflate(R.layout.row_question_check_lookup_acq, null);
					chk = (CheckBox) acqRowView.findViewById(R.id.itemValueChkAcq);
					chk.setEnabled(!q.isReadOnly());
					chk.setTag(new ViewTag(tg, ai, ViewTag.VIEWTAG_TYPE_CHK_ACQ));
					chk.setText(ai.getDesc());
					chk.setOnClickListener(this);
					cbBtn = chk;
				}
				
				//Imposto la risposta precedente
				if(acqPrevAnswer.hasValorized(tg.getKey())){
					// Item fields come after the acquisition fields unless items are on top. With two
					// acquisition fields, the first item is read at index 3.
					String sTmp = acqPrevAnswer.getStkVals(tg.getKey()).getString(index+1+(q.isAnswerItemsTopInMultiAcq() ? 0 : tabGenAcqSize));
					if(sTmp != null && sTmp.length() > 0){
						// Any non-empty slot checks the item; getCurrentAnswerValue writes the
						// item's idi there when it was checked.
						cbBtn.setChecked(true);
					}else{
						cbBtn.setChecked(false);
					}
				}
				//Imposto il value di default
				else if(acqDefaultValue.hasDefaulted(tg)) {
					// The item is checked when the record's default string holds the item's idri
					// and idi.
					boolean defVal = acqDefaultValue.getDefaultValueForTabGenAcqCheckField(tg, ai.getIdri(), ai.getIdi());
					if (defVal){
						cbBtn.setChecked(true);
					}
				}

				vOfWidgetAndValue.add(new ViewAcqPanelWidget(ValueType.BOOLEAN, cbBtn));

				//Aggiungo alla matrice
				acqRowComponentContainer.addView(acqRowView);
			}

		}
	}
	
	
	
	
	/**
	 * Add the custom component in the row panel.
	 * To get the components see getCurrentAnswerValue() method.
	 * @param tg is the associate the TABGEN record to the panel
	 * @param acqRowComponentContainer is the layout to fill with data
	 */
	private void setAcqRowPanelComponet(final TabGen tg, final LinearLayout acqRowComponentContainer){
		
		// The tag must be the panel's ViewTag from onAddComponents. The first call marks it built
		// and goes on, while later calls return at once, so widgets are never added twice.
		final ViewTag tag = (ViewTag) acqRowComponentContainer.getTag();
		if (tag.getState() != ViewTag.VIEWTAG_STATE_INITIALIZED) {
			tag.setState(ViewTag.VIEWTAG_STATE_INITIALIZED);
		} else {
			return;
		}

		//For each vOfWidgetAndValue add here the widget and a corresponding acq value
		Vector<ViewAcqPanelWidget> vOfWidgetAndValue = new Vector<ViewAcqPanelWidget>();
		
		// The order of the two builders sets the widget order and so the slot order in
		// getCurrentAnswerValue. The offsets itemsBeforeSize and tabGenAcqSize used for prefill
		// follow the same order.
		if (q.isAnswerItemsTopInMultiAcq()) {
			//Add answerItems as check listbox
			createAcqRowPanelItemsComponent(tg, acqRowComponentContainer, vOfWidgetAndValue);
			
			//Add the acquire TabGenAcq
			createAcqRowPanelEditTextComponent(tg, acqRowComponentContainer, vOfWidgetAndValue);
		} else {
			//Add the acquire TabGenAcq
			createAcqRowPanelEditTextComponent(tg, acqRowComponentContainer, vOfWidgetAndValue);
			//Add answerItems as check listbox
			createAcqRowPanelItemsComponent(tg, acqRowComponentContainer, vOfWidgetAndValue);
		}

		ViewAcqPanelWidgets panelWidget = new ViewAcqPanelWidgets(vOfWidgetAndValue);
		// Replaces any earlier entry for the same record key.
		acqStructure.add(tg.getKey(), panelWidget);
		
	}
	
	
	
	
	/**
	 * Main ONCLICK EVENT
	 */
	public void onClick(View v) {
		
		
		//CheckBox Component -------------------------------------------------------------------------
		if (v instanceof CheckBox) {
			// Removes the red mark onValidate may have put on the item.
			CheckBox chk = (CheckBox) v;
			chk.setBackgroundColor(Color.TRANSPARENT);
		} 
		
		
		
		//RadioButton Component ----------------------------------------------------------------------
		else if (v instanceof RadioButton){
			// CheckBox and RadioButton are tested before Button and TextView because they extend
			// both, so each view reaches the most specific branch.
			RadioButton srcRb = (RadioButton) v;
			srcRb.setBackgroundColor(Color.TRANSPARENT);
			
			ViewTag srcTag = (ViewTag) srcRb.getTag();
			Vector<ViewAcqPanelWidget> vOfWidgetAndValue = acqStructure.get(srcTag.getTg().getKey()).getvOfWidgetAndValue();
			if (vOfWidgetAndValue != null) {
				// Clicking another radio button unchecks the first other checked one in the same
				// record. Clicking the lastChecked radio again unchecks it. Example: click A, then
				// A again, and A ends unchecked with lastChecked null. Click A, then B in another
				// record, then A, and A stays checked.
				if ( srcRb != lastChecked ) {
					lastChecked = srcRb;
					//Seleziono soltanto lui.. resetto tutti gli altri
					for(ViewAcqPanelWidget panelWidgetAndValue : vOfWidgetAndValue) {
						View view = panelWidgetAndValue.getView();
						if (view instanceof RadioButton) {
							RadioButton rb = (RadioButton) view;
							if ( rb != srcRb && rb.isChecked()) {
								rb.setChecked(false);
								break; //Esco dal for
							}
						}
					}
				} else {
					srcRb.setChecked(false);
					lastChecked = null;
				}
			}
		} 
		
		
		//Button Component ----------------------------------------------------------------------
		else if (v instanceof Button) {
			// Detail, up and down buttons all land here and are told apart by their tag type.
			Button btn = (Button) v;
			ViewTag tag = (ViewTag) btn.getTag();

			if (tag.getType() == ViewTag.VIEWTAG_TYPE_BUTTON_SHOW_DETAIL) {		 
				showDetail(tag);
			} else if (tag.getType() == ViewTag.VIEWTAG_TYPE_BUTTON_DOWN) {
				showAcqPanel(tag);
			} else if (tag.getType() == ViewTag.VIEWTAG_TYPE_BUTTON_UP) {
				hideAcqPanel(tag);
			}
			
		} 
		
		
		//TextView Component ----------------------------------------------------------------------
		else if (v instanceof TextView) {
			// Only row labels reach this branch, since buttons are caught above. The label toggles
			// its panel by the panel's current visibility.
			TextView lbl = (TextView) v;
			ViewTag tag = (ViewTag) lbl.getTag();	
			LinearLayout pnl = getRowPanel(tag);
			if (pnl.getVisibility() == View.VISIBLE) {
				hideAcqPanel(tag);
			} else {
				showAcqPanel(tag);
			}			
		}		
	}
	
	
	
	
	/**
	 * Opens the detail view for the record with the table definition; a failure is only logged.
	 */
	private void showDetail(ViewTag tag) {
		try {
			frmQuestion.showDetail(tgDef, tag.getTg());
		} catch (Exception E) {
			Log.printException(this, E);
		}
	}
	
	
	
	
	/**
	 * Returns the first panel whose tag has the same record key, or null when no panel matches.
	 */
	private LinearLayout getRowPanel(ViewTag tag) {
		LinearLayout lRet = null;
		for(LinearLayout pnl : vOfRowPanel) {
			ViewTag pnlTag = (ViewTag) pnl.getTag();
			if (tag.getTg().getKey().equals(pnlTag.getTg().getKey())) {
				lRet = pnl;
				break;
			}
		}
		return lRet;
	}
	

	
	
	/**
	 * For type 161 the panels act as an accordion. The target panel is built if needed and shown,
	 * its down button is hidden and its up button shown. Another open panel is closed through
	 * hideAcqPanel, which also refreshes its star. For other types visibility is not touched and
	 * the row's panel only gets focus. onValidate also calls this to reveal a failed field.
	 */
	private void showAcqPanel(ViewTag tag) {
		
		LinearLayout pnlVisible = null;
		
		boolean hiddenPreviousPnl = false;
		boolean showedCurrentPnl = false;
		boolean hiddenPreviousBtn = false;
		boolean showedCurrentBtn = false;
		
		//Negli altri casi restituisco soltanto il pannello della riga 
		if (q.getTipo() == 161){
			
			//Down button
			for(Button btnDown : vOfBtnDown) {
				ViewTag btnDownTag = (ViewTag) btnDown.getTag();
				if (tag.getTg().getKey().equals(btnDownTag.getTg().getKey())) {
					// The down button of the opening row is hidden so only its up button shows.
					btnDown.setVisibility(View.GONE);
					break;
				}
			}
			
			//Up button
			for(Button btnUp : vOfBtnUp) {
				ViewTag btnUpTag = (ViewTag) btnUp.getTag();
				// Any other row that still shows its up button gets its down button back.
				if (!tag.getTg().getKey().equals(btnUpTag.getTg().getKey())) {
					if (btnUp.getVisibility() == View.VISIBLE) {

						//Imposto non visibile
						btnUp.setVisibility(View.GONE);	

						//Cerco il button down e lo rendo visibile
						for(Button btnDown : vOfBtnDown) {
							ViewTag btnDownTag = (ViewTag) btnDown.getTag();
							if (btnUpTag.getTg().getKey().equals(btnDownTag.getTg().getKey())) {
								btnDown.setVisibility(View.VISIBLE);
								break;
							}
						}

						hiddenPreviousBtn = true;
						// The loop ends once the target row is done and one other row has been
						// reset.
						if (showedCurrentBtn) break;
					}
				}else{
					btnUp.setVisibility(View.VISIBLE);
					showedCurrentBtn = true;
					if (hiddenPreviousBtn) break;
				}
			}

			
			//Panel container
			for(LinearLayout pnl : vOfRowPanel) {
				ViewTag pnlTag = (ViewTag) pnl.getTag();
				if (tag.getTg().getKey().equals(pnlTag.getTg().getKey())) {
					setAcqRowPanelComponet(tag.getTg(), pnl);
					pnl.setVisibility(View.VISIBLE);
					pnlVisible = pnl;

					showedCurrentPnl = true;
					if (hiddenPreviousPnl) break;
				} else {
					if (pnl.getVisibility() == View.VISIBLE) {
						// Closing the previous panel goes through hideAcqPanel so its buttons and
						// star are updated too.
						hideAcqPanel(pnlTag);

						hiddenPreviousPnl = true;
						if (showedCurrentPnl) break;
					}
				}
			}
		
		}else{
			// A type 16 panel is visible from the start, so only focus is needed here.
			pnlVisible = getRowPanel(tag);
		}
		
		//Imposto a fuoco il pannello
		if (pnlVisible != null) pnlVisible.requestFocus();
	}
	
	
	
	
	/**
	 * Closes the record's panel by hiding its up button, showing its down button and hiding the
	 * panel. It then recomputes the row's star from the current widget values.
	 */
	private void hideAcqPanel(ViewTag tag) {
		Log.println("Hide AcqPanel");
		
		//Up button
		LinearLayout pnl = null; ViewTag pnlTag = null;
		int s = 0;
		int i = 0;
		
		s = vOfBtnUp.size();
		for(i =0; i<s; i++) {
			 Button btnUp = vOfBtnUp.get(i);
			 ViewTag btnUpTag = (ViewTag) btnUp.getTag();
			 if (tag.getTg().getKey().equals(btnUpTag.getTg().getKey())) {
				 btnUp.setVisibility(View.GONE);
				 break;
			}
		 } 
		
		//Down button
		i = 0; s = vOfBtnDown.size();
		for (i=0; i<s; i++) {
			Button btnDown = vOfBtnDown.get(i);
			ViewTag btnDownTag = (ViewTag) btnDown.getTag();
			if (tag.getTg().getKey().equals(btnDownTag.getTg().getKey())) {
				btnDown.setVisibility(View.VISIBLE);
				break;
			}
		}

		//Panel container		
		i = 0; s = vOfRowPanel.size();
		for (i=0; i<s; i++) {
			pnl = vOfRowPanel.get(i);
			pnlTag = (ViewTag) pnl.getTag();
			if (tag.getTg().getKey().equals(pnlTag.getTg().getKey())) {
				pnl.setVisibility(View.GONE);
				break;
			}
		}
		
		//Set Image(Star)
		i=0; s = vOfImgStarred.size();
		for(i=0;i<s;i++){
			ImageView imgStarred = vOfImgStarred.get(i);
			ViewTag imgStarredTag = (ViewTag) imgStarred.getTag();
			if (tag.getTg().getKey().equals(imgStarredTag.getTg().getKey())) {
				// This call also writes the record's current values into acqPrevAnswer's map.
				ViewAcqAnswer acqAnswer = new ViewAcqAnswer(getCurrentAnswerValue(tag.getTg(), true));						
				// pnlTag is the tag last seen by the panel loop above, which is the matched
				// panel's tag when a match was found.
				if (acqAnswer.hasValorized(pnlTag.getTg().getKey())){
					imgStarred.setVisibility(View.VISIBLE);
				}else{
					imgStarred.setVisibility(View.GONE);
				}
				break;
			}
		}
		
		//Imposto a fuoco il pannello che sto richiudendo
		if (pnl != null) pnl.requestFocus();
	}
	
	
	
	
	
	
	/* -------------------------
	 * INNER CLASS
	 * -------------------------
	 */
	
	
	private class ViewTag {
		
		/**
		 * Type values tell which view a tag sits on. onClick branches on the button types, and the
		 * other types only label their views.
		 */
		public final static int VIEWTAG_TYPE_UNDEFINED = 0;
		public final static int VIEWTAG_TYPE_LABEL_ITEMDESC =1;
		public final static int VIEWTAG_TYPE_BUTTON_SHOW_DETAIL = 2;
		public final static int VIEWTAG_TYPE_BUTTON_UP = 3;
		public final static int VIEWTAG_TYPE_BUTTON_DOWN = 4;
		public final static int VIEWTAG_TYPE_PANEL_ACQ = 5; 
		public final static int VIEWTAG_TYPE_EDITTEXT_ACQ = 6;
		public final static int VIEWTAG_TYPE_EDITDATE_ACQ = 7;
		public final static int VIEWTAG_TYPE_EDITTIME_ACQ = 8;
		public final static int VIEWTAG_TYPE_CHK_ACQ = 9; 
		public final static int VIEWTAG_TYPE_RB_ACQ = 10;
		public final static int VIEWTAG_TYPE_IMG_STARRED = 11;
		
		/**
		 * State is used on panel tags as the build-once flag of setAcqRowPanelComponet.
		 */
		public final static int VIEWTAG_STATE_UNDEFINED = 0;
		public final static int VIEWTAG_STATE_INITIALIZED = 1;
	
		/**
		 * tga is set on field tags and ai on item tags, while tg is set on every tag and is the
		 * key used to match views.
		 */
		private TabGen tg = null;
		private TabGenAcq tga = null;
		private AnswerItem ai = null;
		private int state = VIEWTAG_STATE_UNDEFINED;
		private int type = VIEWTAG_TYPE_UNDEFINED;
		
		public ViewTag(TabGen tg, TabGenAcq tga, AnswerItem ai, int type) {
			this.tg = tg;
			this.tga = tga;
			this.ai = ai;
			this.type = type;
		}
		
		public ViewTag(TabGen tg, int type) {
			this(tg, null, null, type);
		}
		
		public ViewTag(TabGen tg, TabGenAcq tga, int type) {
			this(tg, tga, null, type);
		}
		
		public ViewTag(TabGen tg, AnswerItem ai, int type) {
			this(tg, null, ai, type);
		}

		public TabGen getTg() {
			return tg;
		}

		public TabGenAcq getTga() {
			return tga;
		}

		public AnswerItem getAi() {
			return ai;
		}

		public int getType() {
			return type;
		}
		
		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}
	}
	
	
	
	
	/**
	 * This class create a structure to easy manipulte the GUI
	 */
	private class ViewAcqStructure {
		
		/**
		 * Keys are record keys. A second add for the same key replaces the first.
		 */
		private Hashtable<String, ViewAcqPanelWidgets> hsAcqStructure = null;
		
		public ViewAcqStructure() {
			hsAcqStructure = new Hashtable<String, ViewAcqPanelWidgets>();
		}
	
		public void add(String tgKey, ViewAcqPanelWidgets cbAndTxt) {
			hsAcqStructure.put(tgKey, cbAndTxt);
		}
		
		public boolean containsKey(String tgKey) {
			return hsAcqStructure.containsKey(tgKey);
		}

		/**
		 * Returns an empty holder instead of null, so callers only need to check the vector
		 * inside.
		 */
		public ViewAcqPanelWidgets get(String tgKey) {
			ViewAcqPanelWidgets viewAcqPanelWidgets = hsAcqStructure.get(tgKey);
			if (viewAcqPanelWidgets == null) {
				viewAcqPanelWidgets = new ViewAcqPanelWidgets(null);
			}
			return viewAcqPanelWidgets;
		}		
		
		public void clear() {
			hsAcqStructure.clear();
		}

	}
	
	
	
	
	private class ViewAcqPanelWidgets {
		
		/**
		 * Null for records with no built panel; each reader checks for that before looping.
		 */
		private Vector<ViewAcqPanelWidget> vOfWidgetAndValue = null;

		public ViewAcqPanelWidgets(Vector<ViewAcqPanelWidget> vOfWidgetAndValue) {
			this.vOfWidgetAndValue = vOfWidgetAndValue;
		}

		public Vector<ViewAcqPanelWidget> getvOfWidgetAndValue() {
			return vOfWidgetAndValue;
		}
	}
	
	
	
	
	private class ViewAcqPanelWidget {

		/**
		 * Set for every widget, though the readers dispatch on the view's class.
		 */
		private ValueType type;
		private View view;
		
		/**
		 * 
		 * @param type ValueType
		 * @param view NON Serializable control
		 */
		public ViewAcqPanelWidget(ValueType type, View view) {
			this.type = type;
			this.view = view;
		}

		public ValueType getType() {
			return type;
		}

		public View getView() {
			return view;
		}
	}
	
	
	
	
	private enum ValueType {
		TEXT,
		DATE,
		TIME,
		BOOLEAN
	}
	
	
	
	
	private class ViewAcqAnswer {
		
		private Hashtable<String,String> hsAcqAnswer = null;
		
		public ViewAcqAnswer(String answerVal) {
			// A blank answer leaves the map empty, so every hasValorized call returns false.
			String s = StringUtil.trim(answerVal);
			hsAcqAnswer = new Hashtable<String, String>();
			if (s!= null && s.length() > 0) {
				hsAcqAnswer = AppDataCollection.getLookupAcqAnswerAsHashTable(s);
			}
		}
		
		/**
		 * Splits the record's stored string on "|". Any exception while reading the entry leaves
		 * it empty.
		 */
		public StringTokenizer getStkVals(String tgKey) {
			String recordAnswer = ""; 
			if (hsAcqAnswer.size() > 0) {
				try {
					recordAnswer = StringUtil.trim((String) hsAcqAnswer.get(tgKey));
				} catch (Exception E){}
			}
			StringTokenizer stkRet = new StringTokenizer(recordAnswer, "|");
			return stkRet;
		}
		
		/**
		 * Returns the live map itself, which getCurrentAnswerValue updates in place.
		 */
		public Hashtable getHsVals(){
			return hsAcqAnswer;
		}
		
		/**
		 * True when the record's trimmed string is non-empty; "||" counts as valued.
		 * getCurrentAnswerValue removes records whose values are all empty, so it never stores
		 * such a string.
		 */
		public boolean hasValorized(String tgKey) {
			String recordAnswer = ""; 
			if (hsAcqAnswer.size() > 0) {
				try {
					recordAnswer = StringUtil.trim((String) hsAcqAnswer.get(tgKey));
				} catch (Exception E){}
			}
			return (recordAnswer.length() > 0);
		}
	}
	
	
	
	
	private class ViewAcqDefaultValue {
		
		/**
		 * Caches each record's default string under "|table-key-idd|" so the database is read once
		 * per record.
		 */
		private Hashtable<String, String> hsDefaultValue = null;
		private String qValDef = "";
		private int qIdd = 0;
		
		public ViewAcqDefaultValue(String qValDef, int qIdd){
			this.qValDef = qValDef;
			this.qIdd = qIdd;
			hsDefaultValue = new Hashtable<String, String>();
		}
		
		private String getValDef(final TabGen tg){
			String defaultValue = q.getValdef();			
			// The question's own default is the fallback, and a non-empty TabGenExt default for
			// the table, key and idd replaces it. When the read throws, nothing is cached and the
			// next call tries again.
			String key = "|"+ tg.getTabName()+"-"+tg.getKey()+"-"+qIdd+"|";
			if (hsDefaultValue.containsKey(key)) {
				defaultValue = (String)hsDefaultValue.get(key);
			}else{
				try {
					TabGenExt tgExt = AppDb.getInstance().getDAOFactory().getDAOTabGenExt().getRecord(tg.getTabName(), tg.getKey(), qIdd);
					if (tgExt != null && tgExt.getDefValue().length() > 0) {
						defaultValue = tgExt.getDefValue();
					}
					hsDefaultValue.put(key, defaultValue);
				} catch (Exception E) {
					Log.printException(this, E);
				}	
			}
			return defaultValue;
		}
		
		/**
		 * Restituisce il valore di default del campo di acquisizione indicato
		 */
		public String getDefaultValueForTabGenAcqTextField(final TabGen tg, final int idgracq, final int idacq){		
			String sDef = "";
			String defaultValueStr = getValDef(tg);
			// For idgracq 4 and idacq 9 the key is "|a|-|4|-|9|-|", and the value runs up to the
			// next "|". Example: "|a|-|4|-|9|-|abc|" gives "abc". The value is expected to end
			// with a "|".
			String key = "|a|" + "-|" + idgracq + "|-|" + idacq + "|" + "-|";
			int keyLenght = key.length();
			int foundKeyPos = defaultValueStr.indexOf(key);
			if (foundKeyPos >=0) {
				int lastPipeCalIdx = defaultValueStr.indexOf("|", foundKeyPos + keyLenght);
				sDef = defaultValueStr.substring(foundKeyPos + keyLenght, lastPipeCalIdx);
			}
			return sDef;
		}
		
		
		private boolean getDefaultValueForTabGenAcqCheckField(final TabGen tg, final int idri, final int idi){
			boolean bRet = false;
			String defaultValueStr = getValDef(tg);
			// Only the key's presence counts. The closing "|" keeps idi 1 from matching idi 12:
			// "|i|-|3|-|1|" is not found inside "|i|-|3|-|12|".
			String key = "|i|" + "-|" + idri + "|-|" + idi + "|";
			int foundKeyPos = defaultValueStr.indexOf(key);
			if (foundKeyPos >=0) {
				bRet = true;
			}	
			return bRet;
		}
		
				
		/**
		 * True when the record's cached or loaded default string is non-empty.
		 */
		public boolean hasDefaulted(final TabGen tg){
			String defaultValueStr = getValDef(tg);
			return (defaultValueStr.length() > 0);
		}
	}
	
	
	
	
	/**
	 * Holds one record's summary pairs: vDesc and vVal have the same length, and entry n of each
	 * belongs to the same field or item.
	 */
	private class SummaryTag {

		private TabGen tabgen = null;
		private Vector<String> vDesc = null;
		private Vector<String> vVal = null;
		
		public SummaryTag(TabGen tabgen, Vector<String> vDesc, Vector<String> vVal) {
			this.tabgen = tabgen;
			this.vDesc = vDesc;
			this.vVal = vVal;
		}

		public TabGen getTabGen() {
			return tabgen;
		}

		public Vector<String> getvDesc() {
			return vDesc;
		}

		public Vector<String> getvVal() {
			return vVal;
		}
	}
}
