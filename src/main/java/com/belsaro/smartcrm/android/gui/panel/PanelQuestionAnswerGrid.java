package com.belsaro.smartcrm.android.gui.panel;

import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.android.lib.util.StringTokenizer;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.smartcrm.android.app.AppDataCollectionSummary;
import com.belsaro.smartcrm.android.gui.FrmQuestion;
import com.belsaro.smartcrm.android.gui.R;
import com.belsaro.smartcrm.android.gui.helper.NumericTextWatcher;
import com.belsaro.smartcrm.android.model.AnswerExt;
import com.belsaro.smartcrm.android.model.AnswerItem;
import com.belsaro.smartcrm.android.model.Question;

import java.text.DecimalFormat;
import java.util.Vector;

/**
 * One editable row per AnswerItem: tipo 9 takes text, 10 signed integers, 11 signed decimals. It
 * listens to every field to keep the total current.
 */
public class PanelQuestionAnswerGrid extends PanelQuestion implements TextWatcher {

	// Utilizzati per la gestione del salvataggio del dato GRID 
	private static final String GRID_IDRI_SEPARATOR 	= "-";
	private static final String GRID_ITEMVALUE_BEGIN 	= "{";
	private static final String GRID_ITEMVALUE_END 		= "}";
	
	private Vector<EditText> vOfTxt = null;
	private boolean calcAmountRequired = false;
	private int numberFieldWhidth = 0;
	private TextView txtSum = null;
	
	public PanelQuestionAnswerGrid(FrmQuestion frmQuestion, LayoutInflater inflater, View componentContainer, Question q){
		super(frmQuestion, inflater, componentContainer, q);
		vOfTxt = new Vector<EditText>();
		this.numberFieldWhidth = (int)frmQuestion.getResources().getDimension(R.dimen.question_grid_number_txt_field_width);
	}
		
	@Override
	public void onAddComponents() {

		// Popola la struttura dati con le risposte precedenti (relative ad AnswerItem) se presenti
		Vector<AnswerItem> vAvaillableAnswersItems = q.getAvailableAnswerItems();
		Vector<String> vOfPrevAnswers = new Vector<String>(vAvaillableAnswersItems.size());
		
		if ((q.getAnswer() != null) && (q.getAnswer() != null)){
		  String prevVal = q.getAnswer().getVal();
		  StringTokenizer stk = new StringTokenizer(prevVal, "|"); 
		  int i = 0;
		  while (stk.hasMoreElements()){
				String sTmp = stk.nextString();
				if (i == 0){
					// Only the first token carries the "idri-" prefix, so it is cut before the
					// braces are read: "2345-34{abc}" becomes "34{abc}" and then "abc".
					sTmp = sTmp.substring(sTmp.indexOf(GRID_IDRI_SEPARATOR) + 1);
				}
				// A token without both braces makes substring throw, and the token is then kept as
				// it is; an empty token stays "".
				try{ sTmp = sTmp.substring(sTmp.indexOf(GRID_ITEMVALUE_BEGIN) + 1, sTmp.indexOf(GRID_ITEMVALUE_END)); }catch(Exception e){;}
				vOfPrevAnswers.addElement(sTmp);
				i++;
		  }
		}

		// Imposta le restrizioni sul numero di caratteri a seconda della tipologia di griglia
		int textMaxChars = 250; // Valore di default
		// A max of 0 or less falls back to 250; this limit applies only to text grids.
		if (q.getMaxChars() > 0){
			textMaxChars = q.getMaxChars();
		}
		InputFilter[] filterArrayText 		= new InputFilter[]{ new InputFilter.LengthFilter(textMaxChars)};
		// Numeric fields are always capped at 20 characters, whatever getMaxChars returns.
		InputFilter[] filterArrayInteger 	= new InputFilter[]{ new InputFilter.LengthFilter(20) };
		InputFilter[] filterArrayDecimal 	= new InputFilter[]{ new InputFilter.LengthFilter(20) }; 

		
		// Costruzione della griglia
		
		// Popola la griglia con i campi compilabili
		LinearLayout panelMainLayout = (LinearLayout)inflater.inflate(R.layout.panel_question_grid, null);
		LinearLayout layoutResult = (LinearLayout)panelMainLayout.findViewById(R.id.listLayoutResult);
		txtSum = (TextView)panelMainLayout.findViewById(R.id.txtSum);

		int s = vAvaillableAnswersItems.size();
		for (int i = 0; i < s; i++) {
			AnswerItem ai = vAvaillableAnswersItems.get(i);
			
			// Inflate and setup the View
			View rowView = inflater.inflate(R.layout.row_question_edittext, null);
			
			// Contenitore a sbalzo
			TextView itemSpacer = (TextView)rowView.findViewById(R.id.itemSpacer);
			
			// Setup itemDesc
			TextView itemDesc = (TextView)rowView.findViewById(R.id.itemDesc);
			itemDesc.setText(ai.getDesc());
			
			// Setup itemValue
			EditText itemValue = (EditText)rowView.findViewById(R.id.itemValue);
			itemValue.setEnabled(!q.isReadOnly());
		
			// Sulle versioni di Android più vecchie (API <= 10) forza il tasto "Fatto" sulla tastiera di ogni EditText.
			if (Build.VERSION.SDK_INT <= 10){
				itemValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
			}
	
			// Setup itemFieldContainer
			if (q.getTipo() == 9){
				itemSpacer.setVisibility(View.GONE); 	// Nasconde il contenitore a sbalzo
				itemValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
				itemValue.setFilters(filterArrayText);
				itemValue.setGravity(Gravity.NO_GRAVITY);
				
			}else if (q.getTipo() == 10){
				itemSpacer.setVisibility(View.VISIBLE); // Visualizza il contenitore a sbalzo
				itemValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
				itemValue.setFilters(filterArrayInteger);
				itemValue.setGravity(Gravity.RIGHT);
				NumericTextWatcher.watchText(itemValue, false);

				// Dichiarazione necessaria per l'handle del bottone incremento
				final EditText txtTmp = itemValue;
				
				// Pulsante per incremento valore 
				Button btnInc = (Button)rowView.findViewById(R.id.btnInc);
				btnInc.setVisibility(View.VISIBLE);
				btnInc.setEnabled(!q.isReadOnly());
				btnInc.setOnClickListener(new View.OnClickListener() {
				     public void onClick(View v) {
				    	 txtTmp.setText(String.valueOf(NumberUtil.convertStringToInteger(txtTmp.getText().toString()) + 1));
				     }
				});
				
				// Pulsante per decremento valore
				Button btnDec = (Button)rowView.findViewById(R.id.btnDec);
				btnDec.setVisibility(View.VISIBLE);
				btnDec.setEnabled(!q.isReadOnly());
				btnDec.setOnClickListener(new View.OnClickListener() {
				     public void onClick(View v) {
				    	int iVal = NumberUtil.convertStringToInteger(txtTmp.getText().toString());
				    	// The button only decrements values of 1 or more, so it never takes a
				    	// value below 0; negatives can still be typed.
				    	if (iVal >= 1){
				    		txtTmp.setText(String.valueOf(iVal - 1));
				    	}
				     }
				});
				
			}else if (q.getTipo() == 11){
				itemSpacer.setVisibility(View.VISIBLE); // Visualizza il contenitore a sbalzo
				itemValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				itemValue.setFilters(filterArrayDecimal);
				itemValue.setGravity(Gravity.RIGHT);
				NumericTextWatcher.watchText(itemValue, true);

				// Dichiarazione necessaria per l'handle del bottone incremento
				final EditText txtTmp = itemValue;
				
				// Pulsante per incremento valore 
				Button btnInc = (Button)rowView.findViewById(R.id.btnInc);
				btnInc.setVisibility(View.VISIBLE);
				btnInc.setEnabled(!q.isReadOnly());
				btnInc.setOnClickListener(new View.OnClickListener() {
				     public void onClick(View v) {
				    	 // String.valueOf(double) always writes a decimal part, so "2" becomes
				    	 // "3.0".
				    	 txtTmp.setText(String.valueOf(NumberUtil.convertStringToDouble(txtTmp.getText().toString()) + 1));
				     }
				});
				
				// Pulsante per decremento valore
				Button btnDec = (Button)rowView.findViewById(R.id.btnDec);
				btnDec.setVisibility(View.VISIBLE);
				btnDec.setEnabled(!q.isReadOnly());
				btnDec.setOnClickListener(new View.OnClickListener() {
				     public void onClick(View v) {
				    	double dVal = NumberUtil.convertStringToDouble(txtTmp.getText().toString());
				    	// With 1.5 this gives 0.5; with 0.5 nothing changes.
				    	if (dVal >= 1){
				    		txtTmp.setText(String.valueOf(dVal - 1));
				    	}
				     }
				});
			}
			 
			// The tag links each field to its AnswerItem, which is read back by cast when building
			// the saved value and the summary.
			itemValue.setTag(new ViewTag(ai));
			itemValue.addTextChangedListener(this);
			
			// Popola itemValue con valori precedenti solo ad AnswerItem
			try{ itemValue.setText(vOfPrevAnswers.get(i)); }catch(Exception e){;}
			
			// Field order follows getAvailableAnswerItems(), so index i here matches token i in
			// the saved value and in vOfPrevAnswers.
			vOfTxt.add(itemValue);
			
			// Aggiunge la riga alla griglia
			layoutResult.addView(rowView);
		}
		
		((LinearLayout)componentContainer).addView(panelMainLayout);
		
		// Seleziona il primo possibile campo su cui inserire il valore
		if (vOfTxt.size() > 0){
			// Focus goes to the first field only when the grid has at least one row.
			vOfTxt.get(0).requestFocus();
		}
		
		// Calcola automaticamente l'importo delle griglie numeriche
		if (q.isAmountFieldPresent() && (q.getTipo() == 10 || q.getTipo() == 11)){
			// The flag is set only after all rows are filled, and the total is then computed once
			// below.
			calcAmountRequired = true;
			txtSum.setVisibility(View.VISIBLE);
			setAmount();
		}
	}

	/**
	 * This clears every view in the container, not only the ones this panel added.
	 */
	@Override
	public void onRemoveComponents() {
		((LinearLayout)componentContainer).removeAllViews();
	}

	@Override
	public void setDataFromActivityResult(int requestCode, int resultCode, Intent data) { /* NOT IMPLEMENTED */	}
	
	@Override
	public String getCurrentAnswerValue() {
		StringBuffer sVal = new StringBuffer();
		sVal.setLength(0);
		
		// N.B. Ogni versione di GRID (TEXT, INTEGER, DECIMAL) possono avere solo 1 risposta per ogni AnswerItem.
		//  	Quando va salvata una GRID, salviamo sostanzialmente un insieme di (idi, val) e l'idri
		boolean hasValue = false;
		int s = vOfTxt.size();
		for (int i = 0; i < s; i++) {
			EditText txt = vOfTxt.get(i);
			ViewTag tag = (ViewTag)txt.getTag();
			
			// Verifica che non sia il solo carattere separatore.
			// Se 'yes' lo annulla producendo un array "vuoto". E' un errore sulla compilazione solo quando siamo sulle griglie numeriche.
			String sTxt = StringUtil.trimAndRemoveNewLine(txt.getText().toString());
			// A lone "-" is a sign with no digits in numeric grids; clearing the field also fires
			// afterTextChanged.
			if ((sTxt.equals(GRID_IDRI_SEPARATOR)) && (q.getTipo() == 10 || q.getTipo() == 11)){
				txt.setText("");
				sTxt = "";
			}
			
			// Se c'è almeno un dato inserito, salvo la risposta (significa che c'è almeno un campo compilabile)
			if (sTxt.length() > 0){
				hasValue = true;
			}
			
			// I record sono memorizzati nel seguente formato:
			//   idri-idi{val 1}|idi{val 2}|...|idi{val n} 
			// tipo:
			//   2345-34{Questo è il valore}|76{456}|44{Con questi numeri}|62{Possiamo puntare alla}|43{Lottery}
			
			// idri (una sola volta)
			// Separatore
			if (i == 0){
				// The idri is written once, taken from the first row's AnswerItem, even when that
				// row is empty.
				sVal.append(tag.getAnswerItem().getIdri() + GRID_IDRI_SEPARATOR);
			}
			
			// Salva idi e valore solo se precedentemente inserito
			if (sTxt.length() > 0){
				// With idri 12, items 1, 2, 3 and values "5", "", "7", this builds
				// "12-1{5}||3{7}|", trimmed to "12-1{5}||3{7}"; empty rows keep their slot so
				// positions match rows on reload.
				sVal.append(tag.getAnswerItem().getIdi() + GRID_ITEMVALUE_BEGIN + sTxt + GRID_ITEMVALUE_END + "|");
			}else{
				sVal.append("|");
			}
		}
		
		// Toglie l'ultimo carattere separatore
		if (sVal.length() > 0){
			String tmp = sVal.substring(0, sVal.length() - 1);
			sVal.setLength(0);
			sVal.append(tmp);
		}
		
		// If every field is empty, the result is "" rather than a skeleton like "12-||".
		return !hasValue ? "" : sVal.toString();
	}
	
	@Override
	public Vector<AnswerExt> getCurrentAnswerExtValue(String currentAnswerValue) {
		// This grid never produces extended answers.
		return new Vector<AnswerExt>(); // Sempre di dimensione 0
	}

	@Override
	public Vector<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue() {
		boolean hasValue = false;
		Vector<AppDataCollectionSummary.SummaryRow> vRet = new Vector<AppDataCollectionSummary.SummaryRow>();
		AppDataCollectionSummary.SummaryRowGenerator summaryRowGenerator = AppDataCollectionSummary.getSummaryRowGenerator(q);
		
		int s = vOfTxt.size();
		for (int i = 0; i < s; i++) {
			EditText txt = vOfTxt.get(i);
			ViewTag tag = (ViewTag)txt.getTag();
			
			// Verifica che non sia il solo carattere separatore.
			// Se 'yes' lo annulla producendo un array "vuoto". E' un errore sulla compilazione solo quando siamo sulle griglie numeriche.
			String sTxt = StringUtil.trimAndRemoveNewLine(txt.getText().toString());
			if ((sTxt.equals(GRID_IDRI_SEPARATOR)) && (q.getTipo() == 10 || q.getTipo() == 11)){
				txt.setText("");
				sTxt = "";
			}

			// Se c'e' almeno un dato inserito al volo dall'utente, aggiungo la SummaryRow
			if (sTxt.length() > 0){
				hasValue = true;
				summaryRowGenerator.setVal1(tag.getAnswerItem().getDesc());
				summaryRowGenerator.setVal3(sTxt);
				summaryRowGenerator.addRow();
			}
		}
		
		if (hasValue){
			// All filled fields go into a single summary row; nothing is returned when all are
			// empty.
			vRet.add(summaryRowGenerator.getSummaryRow());
		}
		
		return vRet;
	}
	
	/* >=> START WATCHER EVENT <=< */
	
	public void afterTextChanged(Editable s) {
		// Only numeric grids with an amount field recompute the total on each edit.
		if (calcAmountRequired){
			setAmount();
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) { ; }

	public void onTextChanged(CharSequence s, int start, int before, int count) { ; }

	private void setAmount(){
		try{
			DecimalFormat nFormat;
			if (q.getTipo() == 11){
				// "#.00" always shows two decimals and no leading zero: 3.5 shows as "3.50", 0.5
				// as ".50".
				nFormat = new DecimalFormat("#.00");
			}else{
				// Integer grids round the total to a whole number.
				nFormat = new DecimalFormat("#");
			}
			
			double amount = 0.00;
			EditText txt;
			int c = vOfTxt.size();
			for (int i = 0; i < c; i++) {
				txt = (EditText)vOfTxt.get(i);
				amount += NumberUtil.convertStringToDouble(txt.getText().toString());
			}		
			txtSum.setText("Totale: " + nFormat.format(amount));
			
		}catch(Exception E){
			Log.printException(this, E);
		}
	}
	
	/* >=> END WATCHER EVENT <=< */
	
	/* >=> START STRUCTURE <=< */

	private class ViewTag{
		private AnswerItem ai = null;
		
		public ViewTag(AnswerItem ai){
			this.ai = ai;
		}
		
		public AnswerItem getAnswerItem(){
			return ai;
		}
	}
	
	/* >=> END STRUCTURE <=< */
}
