/*
 * Shows a lookup question as a search box over a list of radio-button rows loaded from a generic
 * table, and turns the checked row into the answer. onAddComponents builds the widgets and drops a
 * stored answer whose key no longer fits the reference value. It then calls search with the stored
 * record, with a default record, or with null for a free search when the question asks for one.
 * search waits on a background thread, then runs the queries and rebuilds vData, vOfRb and
 * panelResult on the UI thread. onClick keeps one row checked, and the answer getters read the
 * checked row's record from its ViewTag.
 */
package com.belsaro.smartcrm.android.gui.panel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.belsaro.android.lib.log.Log;
import com.belsaro.smartcrm.android.app.AppDataCollection;
import com.belsaro.smartcrm.android.app.AppDataCollectionSummary;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.gui.FrmQuestion;
import com.belsaro.smartcrm.android.gui.R;
import com.belsaro.smartcrm.android.model.Answer;
import com.belsaro.smartcrm.android.model.AnswerExt;
import com.belsaro.smartcrm.android.model.Question;
import com.belsaro.smartcrm.android.model.TabGen;
import com.belsaro.smartcrm.android.model.TabGenDef;
import com.belsaro.smartcrm.android.model.TabGenExt;
import com.belsaro.smartcrm.android.model.TabGenFirstSegment;

import java.util.Iterator;
import java.util.Vector;

public class PanelQuestionAnswerLookup extends PanelQuestion implements View.OnClickListener {
	
	/**
	 * Pause, in milliseconds, that the background thread in search waits before it posts the query
	 * and row rebuild to the UI thread.
	 */
	private static final int REFRESH_GUI_THREAD_DELAY_MS = 300;
	
	private Button btnSearch = null;
	private Button btnSearchBarcode = null;
	private EditText txtSearch = null;
	private LinearLayout panelResult = null;
	/**
	 * Records of the most recent search, replaced by every search and emptied by clearResult.
	 */
	private Vector<TabGen> vData = null;
	/**
	 * Radio buttons built from vData, in the same order; the answer getters scan this vector to
	 * find the checked row.
	 */
	private Vector<RadioButton> vOfRb = null;
	/**
	 * Table definition loaded in onAddComponents; while it is null, no detail buttons are shown
	 * and the summary carries no table.
	 */
	private TabGenDef tgDef = null;
	/**
	 * Row the user last clicked and left checked; clicking that same row again unchecks it and
	 * resets this to null.
	 */
	private RadioButton lastChecked = null;
	
	public PanelQuestionAnswerLookup(final FrmQuestion frmQuestion, 
			LayoutInflater inflater, 
			View componentContainer,
			Question q) {
		super(frmQuestion, inflater, componentContainer, q);
		// Created here so the answer getters return empty results even before any search has
		// filled it.
		vOfRb = new Vector<RadioButton>();
	}

	@Override
	public void onAddComponents() {
		
		// Disegno la lista
		View panelContent = inflater.inflate(R.layout.panel_question_lookup, null);
		
		btnSearch = (Button) panelContent.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		
		btnSearchBarcode = (Button) panelContent.findViewById(R.id.btnSearchBarcode);
		btnSearchBarcode.setOnClickListener(this);
		
		txtSearch = (EditText) panelContent.findViewById(R.id.txtSearch);
		if( q.isLookupNumberInputType() ) {
			// Numeric keyboard that also allows a sign.
			txtSearch.setInputType( InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED );
		}
		
		panelResult = (LinearLayout) panelContent.findViewById(R.id.linearLayoutResult);
		((LinearLayout) componentContainer).addView(panelContent);
		
		// Se è impostato il controllo con barcode...
		btnSearchBarcode.setVisibility(View.GONE);
		// The barcode button starts hidden: obligatory shows only the barcode button, optional
		// shows both, and with neither setting the search button keeps its layout visibility.
		if( q.isBarcodeAcquireObligatory() ) {
			btnSearch.setVisibility(View.GONE);
			btnSearchBarcode.setVisibility(View.VISIBLE);
		}
		else if( q.isBarcodeAcquireOptional() ) {
			btnSearch.setVisibility(View.VISIBLE);
			btnSearchBarcode.setVisibility(View.VISIBLE);
		}
		
		// Controllo che la risposta attuale sia compatibile con il filtro di ricerca..
		if( (q.getAnswer() != null) && (isCurrentAnswerOfLookupIsCompatibleWithReference(q)==false) ) {
			// Clearing the answer sends the restore step below down the default-value path instead
			// of showing an incompatible record.
			q.setAnswer(null);
		}
		
		// Carico tutti i risultati (se richiesto dalla question definition)
		try {
			// Loaded before any search because building rows reads it; if this throws, the whole
			// restore block is skipped and no search runs.
			tgDef = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord(q.getLookupTableName());
			if(q.getAnswer() != null) {
				// Model element trovato in tabella ?
				String key = q.getAnswer().getVal();
				TabGen prevTg = null;
				// A failed lookup of the stored key is logged and treated like a missing record,
				// so the explode-on-start search can still run.
				try {
					prevTg = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(q.getLookupTableName(), key);
				} catch (Exception E) {
					Log.printException(this, E);
				}
				if( prevTg != null ) {
					// Shows only the stored record, pre-checked, instead of running a query.
					search(prevTg);
				} else {
					if( q.isLookupExplodeOnStart() ) {
						search(null);
					}
				}
			} else {
				// Possibile impo default
				TabGen prevTg = null;
				try {
					// A failure while finding a default is logged and treated as "no default".
					prevTg = getDefault();
				} catch (Exception E) {
					Log.printException(this, E);
				}
				
				if( prevTg != null ) {
					search(prevTg);
				} else {
					if( q.isLookupExplodeOnStart() ) {
						search(null);
					}
				}
			}
		} catch (Exception E) {
			Log.printException(this, E);
		}
		
		txtSearch.requestFocus();
		// The camera opens on its own only when barcode capture is enabled, autostart is set and
		// the search box is still empty.
		if( (q.isBarcodeAcquireObligatory() || q.isBarcodeAcquireOptional()) && q.isCameraAutostart() && txtSearch.getText().length() <= 0) {
			onClick(btnSearchBarcode);
		}
		
	}


	@Override
	public void onRemoveComponents() {
		((LinearLayout) componentContainer).removeAllViews();
	}


	@Override
	public void setDataFromActivityResult(int requestCode, int resultCode, Intent data) {
		// When a result comes back, a non-empty search box triggers a free search with its text;
		// with an empty box the list is left as it is.
		if(txtSearch.getText().toString().length() > 0) {
			search(null);
		}
	}


	@Override
	public String getCurrentAnswerValue() {
		// Returns the key of the first checked row in vOfRb order, or an empty string when no row
		// is checked.
		StringBuffer sVal = new StringBuffer();
		int s = vOfRb.size();
		for(int i=0; i<s; i++) {
			RadioButton rb = vOfRb.get(i);
			ViewTag tag = (ViewTag) rb.getTag();
			if(rb.isChecked()) {
				sVal.append(tag.getTg().getKey());
				break;
			}
		}
		Log.println("Lookup value : " + sVal.toString());
		return sVal.toString();
	}


	@Override
	public Vector<AnswerExt> getCurrentAnswerExtValue(String currentAnswerValue) {
		// Nothing to do
		return new Vector<AnswerExt>();
	}


	@Override
	public Vector<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue() {
		// Builds at most one summary row from the first checked row; the result is an empty vector
		// when nothing is checked.
		boolean hasValue = false;
		Vector<AppDataCollectionSummary.SummaryRow> vRet = new Vector<AppDataCollectionSummary.SummaryRow>();
		AppDataCollectionSummary.SummaryRowGenerator summaryRowGenerator = AppDataCollectionSummary.getSummaryRowGenerator(q);
		int s = vOfRb.size();
		for(int i=0; i<s; i++) {
			RadioButton rb = vOfRb.get(i);
			ViewTag tag = (ViewTag) rb.getTag();
			if (rb.isChecked()) {
				hasValue = true;
				
				// Solo se ha più di un campo di definizione
				if( (tgDef != null) && tgDef.hasMoreOneFields() ) {
					// Imposto il la tabella in modo tale da poter gestire eventuali campi di definizione
					summaryRowGenerator.setValTable( tag.getTg() );
				}
				summaryRowGenerator.setVal1( tag.getTg().getVal01() );
				summaryRowGenerator.addRow();
				break;
			}
		}
		if(hasValue) {
			vRet.add(summaryRowGenerator.getSummaryRow());
		}
		return vRet;
	}


	@Override
	public void onClick(View v) {
		
		// RadioButton is a subclass of Button, so the RadioButton test must come before the
		// generic Button branch, which handles only the detail buttons.
		if(v == btnSearch) {
			search(null);
		}
		else if(v == btnSearchBarcode) {
			txtSearch.requestFocus();
			frmQuestion.showBarcodeCapture();
		}
		else if(v instanceof RadioButton) {
			RadioButton srcRb = (RadioButton) v;
			
			// Nello stesso panel seleziona una sola voce alla volta
			if(srcRb != lastChecked) {
				
				lastChecked = srcRb;
				
				// Controllo che ce ne sia un'altra già stata checked
				int s = vOfRb.size();
				for(int i=0; i<s; i++) {
					RadioButton rb = vOfRb.get(i);
					if(rb != srcRb) {
						if(rb.isChecked()) {
							rb.setChecked(false);
							break;
						}
					}
				}
			}
			else {
				srcRb.setChecked(false);
				lastChecked = null;
			}
			// Auto-advance runs after every row click, including one that unchecks the row.
			if( q.isAutoNext() ) frmQuestion.asyncNext();
		}
		else if(v instanceof Button) {
			Button btnDetail = (Button) v;
			showDetail( (ViewTag)btnDetail.getTag() );
		}
	}

	/**
	 * Empties both data vectors and removes every row view, so the next search starts from an
	 * empty list.
	 */
	private void clearResult() {
		// Azzero vettore dati selezionati
		vOfRb.clear();
		// Dealloco vettore dati model element
		if(vData != null) vData.clear();
		// Dealloco i radio buttons
		panelResult.removeAllViews();
	}
	
	/**
	 * With a non-null prevTg, shows just that record checked; with null, queries by the text in
	 * the search box. The wait dialog is shown on the calling thread and dismissed at the end of
	 * the UI runnable, even after an exception.
	 */
	private void search(final TabGen prevTg) {
		final Activity actParent = frmQuestion;
		final ProgressDialog waitingDialog = ProgressDialog.show(actParent, "", actParent.getResources().getString(R.string.msgWaiting),true);
		final PanelQuestionAnswerLookup lookup = this;
		// The thread only sleeps; the queries and all view changes run inside runOnUiThread.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				
				// Aspetto
				try {
					Thread.sleep(REFRESH_GUI_THREAD_DELAY_MS);
				} catch (InterruptedException e) {}
				
				// Eseguo la refresh della UI
				actParent.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Old rows are removed first, so a failed query leaves an empty list.
						clearResult();
						try {
							
							// Possibile precedente valore passato
							if(prevTg != null) {
								// Faccio la ricerca solo per quell'elemento
								vData = new Vector<TabGen>();
								vData.add(prevTg);
								Log.println("PrevTg " + prevTg);
							} else {
								
								// Stringa ricercata
								String findString = txtSearch.getText().toString();
								
								// Tabella cercata
								String lookupTableName = q.getLookupTableName();
								
								// Tabella alternativa cercata
								String lookupAlternativeTableName = q.getLookupAlternativeTableName();
								
								// VAlore determinato in fase di presentazione della domanda
								// che fissa il filtro di ricerca
								String findRef = AppDataCollection.getInstance().getReferenceValueOfLookup(q);
								
								// Posizione del field di input da ricercare
								int searchFieldIndex = q.getLookupSearchFieldIndex();
								
								// Posizione del field di ordinamento della ricerca
								int orderFieldIndex = q.getLookupOrderFieldIndex();
								
								// Se ho un valore di riferimento fisso
								if (findRef.length() > 0) {
									
									// Faccio la ricerca vincolata da quel valore
									vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(
											lookupTableName, 
											findRef, 
											searchFieldIndex, 
											findString,
											orderFieldIndex,
											300,
											"LIST",
											q.isLookupOrderDesc());
									
								} else {
									
									// With no reference value, searches the whole lookup table,
									// capped at 300 rows like every other search here.
									vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(
											lookupTableName, 
											searchFieldIndex, 
											findString, 
											orderFieldIndex,
											300,
											"LIST",
											q.isLookupOrderDesc());
									
								}
								
								// Falls back to the alternative table only when the main search
								// found nothing. Example: with reference "AB", the alternative
								// table is first searched constrained by "AB" and, if that is
								// empty too, searched unconstrained; with no reference, only the
								// unconstrained search runs.
								if((vData.size() == 0)
									&& (lookupAlternativeTableName.length() > 0)) {
									
									if (findRef.length() > 0) {
										// Faccio la ricerca vincolata da quel valore
										vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(
												lookupAlternativeTableName, 
												findRef, 
												searchFieldIndex, 
												findString,
												orderFieldIndex,
												300,
												"LIST",
												q.isLookupOrderDesc());
									}
									
									if( (findRef.length() == 0) || (vData.size() == 0) ) {
										vData = AppDb.getInstance().getDAOFactory().getDAOTabGen().search(
												lookupAlternativeTableName, 
												searchFieldIndex, 
												findString,
												orderFieldIndex,
												300,
												"LIST",
												q.isLookupOrderDesc());
									}
								}
							}
							// Removes records whose key is among this question's tabgen answer
							// keys; this also applies to a restored prevTg, which can leave the
							// list empty.
							if( (tgDef != null) && tgDef.isNotAcceptMultiAnswerAtSameRecord() ) {
								Vector<String> vKeyAnswer = AppDataCollection.getInstance().getTabgenKeyInAnswerOfQuestion(q);
								Iterator<TabGen> iter = vData.listIterator();
								while(iter.hasNext()) {
									TabGen tg = iter.next();
									if( vKeyAnswer.contains(tg.getKey()) ) {
										iter.remove();
									}
								}
							}
							
							int countRecordFound = vData.size();
							Log.println("Found: " + countRecordFound);
							// 300 equals the row limit passed to each search, so reaching it means
							// more matching rows may exist. The count is taken after filtering.
							if(countRecordFound == 300) frmQuestion.showMessage("Caricati più di " + countRecordFound + " record. Affinare la ricerca.");
							if(countRecordFound > 0) {

								int s = vData.size();
								for(int i=0; i<s; i++) {

									TabGen tg = vData.get(i);
									TabGenFirstSegment tgS1Thumbnail = tg.getTabGenFirstSegment();
									
									// Aggiungo la risposta
									View rowView = inflater.inflate(R.layout.row_question_radiobutton, null);
											
									// Imposto la caption della riga
									RadioButton rb = (RadioButton) rowView.findViewById(R.id.itemValue);
									// The tag ties the row to its record; getCurrentAnswerValue
									// reads the record key from it.
									rb.setTag(new ViewTag(tg));
									rb.setText(tg.getVal01());
									rb.setOnClickListener(lookup);
									// Only the single restored record is pre-checked; rows from a
									// query start unchecked.
									if (prevTg != null) rb.setChecked(true);
									
									// Imposto immagine
									ImageView img = (ImageView) rowView.findViewById(R.id.itemImage);
									setLookupRowAppearance(frmQuestion, tgS1Thumbnail, rb, img);

									// Solo se ha più di un campo di definizione
									if( (tgDef != null) && tgDef.hasMoreOneFields() ) {
										// Detail buttons appear only for tables with more than one
										// defined field, and share the row's record through their
										// own tag.
										Button btnDetail = (Button) rowView.findViewById(R.id.itemButton);
										btnDetail.setTag(new ViewTag(tg));
										btnDetail.setVisibility(View.VISIBLE);
										btnDetail.setOnClickListener(lookup);
									}
									
									// Rows are added to vOfRb and the panel in vData order.
									vOfRb.add(rb);
									panelResult.addView(rowView);
								}
							}
							else {
								frmQuestion.showMessage("Nessun risultato.");
							}
						} catch (Exception E) {
							Log.printException(this, E);
						}

						// Chiudo il messaggio di attesa
						if(waitingDialog.isShowing()) waitingDialog.dismiss();
					}
				});
			}
		});
		thread.start();
	}
	
	private void showDetail(ViewTag tag) {
		try {
			// Errors while opening the detail view are only logged.
			frmQuestion.showDetail(tgDef, tag.getTg());
		}
		catch(Exception E) {
			Log.printException(this, E);
		}
	}
	
	/**
	 * Returns the first default record, in TabGenExt order, whose key exists in the lookup table
	 * and starts with the reference value when one is set. Example: with reference "AB" and keys
	 * "CD1" then "AB7", "CD1" is skipped and "AB7" is looked up. The result is null when nothing
	 * matches.
	 */
	private TabGen getDefault() throws Exception {
		TabGen tgRet = null;
		Vector<TabGenExt> vOfTgExt = AppDb.getInstance().getDAOFactory().getDAOTabGenExt().getRecord(
				q.getLookupTableName(),
				q.getIdd()
				);
		// Se c'è una lista dei valori default possono imposti in automatico
		if(vOfTgExt.size() > 0) {
			String findRef = AppDataCollection.getInstance().getReferenceValueOfLookup(q);
			for(TabGenExt tgExt : vOfTgExt) {
				
				String tgExtKey = tgExt.getKey();
				
				// Esiste un vincolo di ricerca sul riferimento ?
				if (findRef.length() > 0) {
					
					// VIncolo non rispettato ?
					if( tgExtKey.startsWith(findRef) == false )
						// Interrompo l'esecuzione di questo ciclo e passo al successivo
						// ... non salvo l'opzione a DEFAULT trovata
						continue; 
					
				}
				
				tgRet = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(q.getLookupTableName(), tgExtKey);
				if (tgRet != null) break;
			}
		}
		return tgRet;
	}
	
	/**
	 * Case-insensitive prefix test of the answer key against the reference value. Example:
	 * reference "ab" accepts "AB12" and rejects "CX1". Unreferenced questions, and questions with
	 * no answer, always pass.
	 */
	private boolean isCurrentAnswerOfLookupIsCompatibleWithReference(Question q) {
		boolean bRet = true;
		if(q.isReferenced()) {
			String findRef = AppDataCollection.getInstance().getReferenceValueOfLookup(q).toLowerCase();
			Answer aw = q.getAnswer();
			if(aw != null) {
				String aVal = aw.getVal().toLowerCase();
				// Se il riferimento non è contenuto nella chiave (necessario ad ogni riga affinchè venga scelto)
				if(aVal.startsWith(findRef) == false) {
					bRet = false;
				}
			}
		}
		return bRet;
	}

	
	/**
	 * Tag attached to both radio buttons and detail buttons to carry the row's record.
	 */
	private class ViewTag {
		
		private TabGen tg = null;

		public ViewTag(TabGen tg) {
			this.tg = tg;
		}

		public TabGen getTg() {
			return tg;
		}		
	}
	
}
