package com.belsaro.smartcrm.android.activation;

import com.google.gson.Gson;
import com.belsaro.android.lib.log.Log;
import com.belsaro.smartcrm.android.app.AppParams;
import com.belsaro.smartcrm.android.sync.Sync;
import com.belsaro.smartcrm.android.sync.SyncClientLoginListener;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ActivationProcess implements SyncClientLoginListener{
	
	private static final String 	ACTIVATION_SERVER_URL = "http://activation.vendor.example/activation";
	private static final int CONNECTION_TIMEOUT = 10000;
	private static final int CONNECTION_READ_TIMEOUT = 10000;
	
	private ActivationProcessListener mListener = null;
	
	private String activationCode = "";
	private boolean isCodeActivation = false;
	
	// Utilizzati nel caso di attivazione da locale
	private String syncusr = "";
	private String syncpwd = "";
	private String syncurl = "";
	
	private String oldSyncusr = "";
	private String oldSyncpwd = "";
	private String oldSyncurl = "";
	
	
	/**
	 * Set the  listener
	 * @param listener
	 */
	public void setActivationProcessListener(ActivationProcessListener listener){
		mListener = listener;
	}
	
			
	private class ActivationThread extends Thread {
		
		public ActivationThread(){}
		
		private HttpPost getHttpPost(String url, String content) throws Exception {
			HttpPost httppost = new HttpPost(url);
			httppost.setHeader("Content-type", "application/json");
			StringEntity se = new StringEntity(content);
		    se.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
		    httppost.setEntity(se);
		    return httppost;
		}
		
		@Override
		public void run() {
			
			if (isCodeActivation) {
			
			
				boolean doneOk = false;
				
				if (mListener!=null) {
					mListener.onStart();
					mListener.onCreateConnection();
				}
				
				HttpClient httpclient = new DefaultHttpClient();
				HttpParams params = httpclient.getParams();
		        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);	// Timeout della connessione
		        HttpConnectionParams.setSoTimeout(params, CONNECTION_READ_TIMEOUT);		// Timeout della lettura della response
		        
		        
				try {
					// Chiedo al server di attivazione se l'activation code è valido o meno (nome utente e password del sync)
					// Con ACTIVATION_COMMAND_GET_USER, in caso di attivazione corretta, mi vengono restituiti i dati e non impegno il codice
					ActivationRequestModel ar = new ActivationRequestModel(ActivationRequestModel.ACTIVATION_COMMAND_GET_USER, activationCode);
					
					Gson gson = new Gson();
					String jsonRequest = gson.toJson(ar);
					
					HttpPost httppost = getHttpPost(ActivationProcess.ACTIVATION_SERVER_URL , jsonRequest); 
					HttpResponse response = httpclient.execute(httppost);
					
					String jSonResponse = EntityUtils.toString(response.getEntity());
					ActivationResponseModel actResp =  gson.fromJson(jSonResponse, ActivationResponseModel.class);
					
					if ((actResp.getRetCode() != ActivationResponseModel.RET_CODE_ERR_ACTIVATION_CODE_INVALID_REQUEST) && (actResp.getRetCode() != ActivationResponseModel.RET_CODE_ERR_ACTIVATION_CODE_NOT_FOUND)) {
						
						// Inizializzo a false di serie
						boolean canAcivate = false;
						
						ActivationUserModel activationUser = actResp.getActivationUser();
						
						if (activationUser.getActivationstatus() > ActivationUserModel.ACTIVATION_STATUS_INACTIVE) {
							// Il codice non è nello stato iniziale INACTIVE, cioè non è nuovo
							// Può essere valido o meno in base al settaggio canreactivate
							if (activationUser.getCanreactivate() > 0) {
								canAcivate = true;
							}
						} else {
							canAcivate = true;
						}

						if (canAcivate) {
							// Chiedo al server di attivazione di impostare il codice di attivazione come attivato. Non ottengo dati
							ActivationRequestModel ar1 = new ActivationRequestModel(ActivationRequestModel.ACTIVATION_COMMAND_SET_ACTIVATED, activationCode);
							
							Gson gson1 = new Gson();
							String jsonRequest1 = gson1.toJson(ar1);
							
							HttpPost httppost1 = getHttpPost(ActivationProcess.ACTIVATION_SERVER_URL , jsonRequest1); 
							httpclient.execute(httppost1);
							
							doneOk = true;
							
							if (mListener!=null) {
								mListener.onActivationDone(activationUser.getSyncurl(), activationUser.getSyncuser(), activationUser.getSyncpwd());
							}
							
						} else {
							if (mListener!=null) {
								mListener.onActivationAlreadyActivatedError();
							}
						}
					} else {
						if (mListener!=null)
							mListener.onActivationCodeError("Codice di attivazione errato.");
					}
					
				} catch (Exception e) {
					Log.printException(this, e);
				}

				httpclient.getConnectionManager().shutdown();

				if (mListener!=null) {
					mListener.onEnd(doneOk);
				}
				
			}

		}
		
	}


	/**
	 * Start the activation decoding the given activation code.
	 * In case of activation the sync parameters are obtained by the activation server
	 * 
	 * @param activationCode
	 */
	public void activate(String activationCode) {
		this.isCodeActivation = true;
		this.activationCode = activationCode;
		ActivationThread at = new ActivationThread();
		at.start();
	}


	
	
	@Override
	public void onSCLLStartSync() {
	}




	@Override
	public void onSCLLEndSync(boolean registered) {
		if (registered) {
			if (mListener!=null) { mListener.onActivationDone(syncurl, syncusr, syncpwd); mListener.onEnd(true); }
		} else {
			returnToOldValue();
			if (mListener!=null) { mListener.onActivationCodeError("Nome utente e/o password errati."); mListener.onEnd(false); }
		}
	}


	@Override
	public void onSCLLStartConnect() {
	}

	@Override
	public void onSCLLConnectError() {
		// In caso di errore ripristino i valori iniziali sui parametri di sincronizzazione
		returnToOldValue();
		if (mListener!=null) { mListener.onActivationCodeError("Errore di Connessione"); }
	}

	@Override
	public void onSCLLStartUpload() {
	}

	@Override
	public void onSCLLUploadError() {
		// In caso di errore ripristino i valori iniziali sui parametri di sincronizzazione
		returnToOldValue();
		if (mListener!=null) { mListener.onActivationCodeError("Errore di Connessione"); }
	}

	@Override
	public void onSCLLStartDownload() {
	}
	
	@Override
	public void onSCLLDownloadError() {
		// In caso di errore ripristino i valori iniziali sui parametri di sincronizzazione
		returnToOldValue();
		if (mListener!=null) { mListener.onActivationCodeError("Errore di Connessione"); }
	}

	@Override
	public void onSCLLLoginError() {
		// In caso di errore ripristino i valori iniziali sui parametri di sincronizzazione
		returnToOldValue();
		if (mListener!=null) { mListener.onActivationCodeError("Errore di Connessione"); }
	}

	@Override
	public void onSCLLExceptionMessage(Exception E, String msg) {
		if (mListener!=null) { mListener.onActivationCodeError("Errore di Connessione"); }
	}

	

	
	/**
	 * Ripristino su AppParams i parametri di sincronizzazione salvati prima dell'attivazione
	 */
	private void returnToOldValue() {
		AppParams.getInstance().setValue("serveruser", oldSyncusr);
		AppParams.getInstance().setValue("serverpwd", oldSyncpwd);
		AppParams.getInstance().setValue("serverurl", oldSyncurl);
	}

	
	/**
	 * Start the activation using server sync parameters
	 * 
	 * @param _syncusr
	 * @param _syncpwd
	 * @param _syncDomain
	 */
	public void activate(String _syncusr, String _syncpwd, String _syncDomain) {
		
		this.isCodeActivation = false;
		
		syncusr = _syncusr;
		syncpwd = _syncpwd;
				
		// Salvo i vecchi parametri di connessione al server di sync e imposto i NUOVI VALORI.
		oldSyncusr = AppParams.getInstance().getStringValue("serveruser");
		oldSyncpwd = AppParams.getInstance().getStringValue("serverpwd");
		oldSyncurl = AppParams.getInstance().getStringValue("serverurl");
		
		// Imposto i valori DI ATTIVAZIONE pilota
		AppParams.getInstance().setValue("serveruser", _syncusr);
		AppParams.getInstance().setValue("serverpwd", _syncpwd);
		
		if ((_syncDomain != null) && _syncDomain.endsWith("/")) {
			_syncDomain = _syncDomain.substring(0, _syncDomain.length() - 1);
		}
		
		if ((_syncDomain != null) && (!_syncDomain.equals(""))) {
			AppParams.getInstance().setValue("serverurl", _syncDomain + "/smartcrmserver/syncserver");
			syncurl = _syncDomain + "/smartcrmserver/syncserver";
		} else {
			AppParams.getInstance().setValue("serverurl", "http://sync.vendor.example/smartcrmserver/syncserver");
			syncurl = "http://sync.vendor.example/smartcrmserver/syncserver";
		}
		
		Sync sc = new Sync(null, Sync.SyncMode.MODE_LOGIN);
		sc.setSyncClientLoginListener(this);
		sc.start();
	}

}
