package com.belsaro.smartcrm.android.gui.panel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsaro.android.lib.log.Log;
import com.belsaro.smartcrm.android.app.AppDataCollectionSummary;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.gui.FrmQuestion;
import com.belsaro.smartcrm.android.gui.R;
import com.belsaro.smartcrm.android.gui.helper.ResourcesDownloader;
import com.belsaro.smartcrm.android.model.AnswerExt;
import com.belsaro.smartcrm.android.model.Question;
import com.belsaro.smartcrm.android.model.TabGenFirstSegment;

import java.util.Vector;

/**
 * Questa classe rappresenta il model astratto dei pannelli associati
 * alle domande.
 * 
 */
public abstract class PanelQuestion {

	/**
	 * E' il riferimento al frame attivo di interfaccia utente.
	 */
	protected FrmQuestion frmQuestion = null; 
	/**
	 * E' l'oggetto da utilizzare per il layer della specializzazione
	 */
	protected LayoutInflater inflater = null;

	/**
	 * E' il componente su cui vengono aggiunti i sottocomponenti della
	 * tipizazzione
	 */
	protected View componentContainer = null;
	/**
	 * E' la domanda di riferiemento alla quale corrisponde questo componente
	 */
	protected Question q = null;

	/**
	 * E' il flag che indica se questo componente è stato rimosso
	 */
	private boolean isVisible = false;

	/**
	 * E' il flag che indica se le gesture sono disabilitate
	 */
	private boolean isGestureDisabled = true;

	/**
	 * Questo costruttore inizializza tutti i riferimenti, ma non aggiunge i
	 * componenti. Per aggiungere i componenti va invocato il metodo
	 * addComponents()
	 * 
	 * @param frmQuestion
	 * @param componentContainer
	 */
	public PanelQuestion(FrmQuestion frmQuestion, LayoutInflater inflater, View componentContainer, Question q) {

		// Inizializzo 
		this.frmQuestion = frmQuestion;
		this.inflater = inflater;
		this.componentContainer = componentContainer;
		this.q = q;
		// Visible from construction, even before addComponents() runs. Only removeComponents()
		// clears it, and nothing sets it back to true.
		this.isVisible = true;

		// Di default disabilito sempre le gesture. Queste possono essere abilitate successivamente alla creazione
		// del componente
		this.isGestureDisabled = true;		
	}

	// *********************************************
	// Public
	// *********************************************

	/**
	 * Aggiungo i componenti
	 */
	public void addComponents()  {
		// Aggiungo i componenti
		onAddComponents();
	}

	/**
	 * Rimuovo i componenti
	 */
	public void removeComponents()  {
		// Se rimuovo i componenti setto la visibilità a fale
		this.isVisible = false;

		// Rimuovo i componenti
		onRemoveComponents();
	}


	// *********************************************
	// Protected
	// *********************************************

	/**
	 * @return Ritorna la visibilità di un componente
	 */
	protected boolean isVisible() {		
		// False only after removeComponents(). Subclasses can check it to skip work on a removed
		// panel.
		return isVisible;
	}

	/**
	 * Setter per il flag isGestureDisabled
	 */
	protected void setGestureDisabled(boolean isGestureDisabled) {
		// Gestures start disabled in the constructor. This setter is the only way to enable them.
		this.isGestureDisabled = isGestureDisabled;
	}

	
	// *********************************************
	// Public getter & setter
	// *********************************************

	/**
	 * @return E' il flag che indica se le gesture sono disabilitate
	 */
	public boolean isGestureDisabled() {
		return this.isGestureDisabled;
	}
	
	/**
	 * Ritorno il valore che viene assegnato alla domanda
	 * al momento di andare alla domanda successiva 
	 * @return
	 */
	public abstract String getCurrentAnswerValue();

	/**
	 * Ritorno una lista di AnswerExt che viene assegnato alla domanda
	 * al momento di andare alla domanda successiva 
	 * @return
	 */
	public abstract Vector<AnswerExt> getCurrentAnswerExtValue(String condition);

	/**
	 * Ritorno una lista di righe che viene passata al riepilogo di campagna
	 * @return
	 */
	public abstract Vector<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue();

	/**
	 * Valida la risposta corrente
	 * @return
	 */
	public boolean onValidate() {
		// By default every answer is accepted. Subclasses override this to stop the move to the
		// next question.
		return true;
	}

	/**
	 * Riceve i dati restituiti da un'activity
	 */
	public abstract void setDataFromActivityResult(int requestCode, int resultCode, Intent intent);

	// *********************************************
	// Abstract dichiaration
	// *********************************************

	/**
	 * Questo metodo rappresenta le istruzioni per aggiungere i componenti
	 */
	protected abstract void onAddComponents();

	/**
	 * Questo metodo rappresenta le istruzioni per rimuovere i componenti
	 */
	protected abstract void onRemoveComponents();

	/**
	 * The anonymous Handler below is an inner class, which lint flags as a possible leak. This
	 * annotation silences that warning.
	 */
	@SuppressLint("HandlerLeak")
	public void setLookupRowAppearance(Context ctx, final TabGenFirstSegment tgS1Thumbnail, TextView txt, final ImageView img) {

		// A null thumbnail leaves both the text and the image exactly as they are.
		if (tgS1Thumbnail != null) {
			
			// Apparenza del testo
			if (tgS1Thumbnail.getTextColorForList() >= 0)
				txt.setTextColor(tgS1Thumbnail.getTextColorForList()- 0x1000000);
			
			// Apparenza del della risorsa (immagine, audio, video)
			if (tgS1Thumbnail.getImageNameForList().length() > 0) {
				
				// Controllo se la risorsa è marcata come nuova o no
				final boolean isUpdated ;
				// Copied into a final local so the Handler below can read it after this method
				// returns.
				if (tgS1Thumbnail.getIsUpdated() > 0)
					isUpdated = true;
				else
					isUpdated = false;
				
				// The loading drawable stays shown until the download delivers a Uri.
				img.setVisibility(View.VISIBLE);
				img.setImageResource(R.drawable.loading);

				// Creo l'handler in modo che quando la risorsa sia stata scaricata, sia
				// disponibili solo al thread principale (e non al Thread del download)
				Handler handler = new Handler() {
					@SuppressWarnings("deprecation")
					@Override
					public void handleMessage(Message msg) {
						// A null Uri means nothing was delivered. The loading image then stays and
						// the updated flag is left as is.
						Uri uriMedia = (Uri) msg.obj;
						if (uriMedia != null) {

							// Visualizzo l'immagine
							img.setImageURI(uriMedia);
							
							// Modifico il quest'immagine in campagna se 
							// quest'oggetto conteneva l'immagine aggiornata
							if (isUpdated){
								// Invalido il dato su DB
								tgS1Thumbnail.setIsUpdated(0);
								// The flag is cleared in memory before the write. If the write
								// fails, the object still reads 0 while the stored record keeps
								// its old value.
								try {
									AppDb.getInstance().getDAOFactory().getDAOTabGenFirstSegment().updateRecord(tgS1Thumbnail, true);
								} catch (Exception e) {
									// The exception is only logged. The image has already been set
									// and stays visible.
									Log.printException(this, e);
								}
							}
						}

					};
				};

				// Creo l uanuova istanza del downloader
				ResourcesDownloader resourcesDownloader = new ResourcesDownloader(ctx);
				// Scarico il file associato al segmento 1 di lookup
				resourcesDownloader.getMediaOnThread(tgS1Thumbnail.getRectype()+"/"+ tgS1Thumbnail.getVal01(), isUpdated, handler);
			}
		}
	}


}
