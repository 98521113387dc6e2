package com.belsaro.smartcrm.android.sync;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.smartcrm.android.app.AppDateTime;
import com.belsaro.smartcrm.android.app.AppParams;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * Classe dedicata a leggere la data\ora attuale dal server.
 */
public class SyncNtpClient {
	
	private static final boolean DEBUG = false;
	private String mdcNtpSyncUrl = null;
	private static final String KEY = "NTP_REQUEST_KEY_PLACEHOLDER";
	
	/**
	 * Derives the time URL by inserting "ntp" just before the parameters. "host/sync?uch=5" gives
	 * "host/syncntp?uch=5", "a;b" gives "antp;b", and a URL with neither "?" nor ";" gets "ntp"
	 * appended.
	 */
	public SyncNtpClient(String mdcMainSyncUrl){
		
		mdcMainSyncUrl = StringUtil.replace (mdcMainSyncUrl, "--", "=");

		int idxEndBaseUploadUrl = mdcMainSyncUrl.indexOf("?");

		// A "?" at index 0 is treated like no "?" at all, and the ";" position is used instead.
		if (idxEndBaseUploadUrl <= 0) idxEndBaseUploadUrl = mdcMainSyncUrl.indexOf(";");

		StringBuffer sbMdcNtpSyncUrl = new StringBuffer();
		sbMdcNtpSyncUrl.append(mdcMainSyncUrl);

		if (idxEndBaseUploadUrl >= 0) {
			sbMdcNtpSyncUrl.insert(idxEndBaseUploadUrl, "ntp");
		}else{
			sbMdcNtpSyncUrl.append("ntp");
		}

		//-------------------------------------------------------------------------------------------

		this.mdcNtpSyncUrl = sbMdcNtpSyncUrl.toString();

		Log.println("Conn url = "+mdcNtpSyncUrl);
	}
	
	private void closeAndFreeHttpConnection(HttpURLConnection httpConnection, DataInputStream is, DataOutputStream os) {
		
		// Each close has its own try, so a null stream, left when an earlier phase failed, does
		// not stop the disconnect.
		try{ is.close(); } catch(Exception E){}
		try{ os.close(); } catch(Exception E){}
		try{ httpConnection.disconnect(); } catch(Exception E){}
	}
	
	/**
	 * Metodo principale che restituisce un oggetto data/ora
	 * @return data/ora letta dal server, null in caso di errore
	 */
	public Date getDateTime(){
		
		// Each phase runs only if the previous one set its flag, so any failure ends with null
		// rather than an exception.
		boolean connected = false;
		boolean sended = false;
		
		HttpURLConnection  httpConnection = null;
        DataOutputStream os = null;
        DataInputStream is = null;
        
        String sRetrivedDateTime = null;
        Date dtRet = null;

        //-----------------------------------------------------------------------------------------
        // PARTE 1 : Assegna i valori di connessione
        
        try {
        	// Recupera valori tempi connessione espresse in MilliSecondi
            int connectionTimeoutMs = AppParams.getInstance().getIntValue("ntpconnectiontimeoutms");
            int readTimeoutMs = AppParams.getInstance().getIntValue("ntpreadtimeoutms");
            
            // Creo la URL di connessione
            URL url = new URL(mdcNtpSyncUrl);

            httpConnection = (HttpURLConnection) url.openConnection();

            httpConnection.setDoInput(true);
            // Output must be enabled before getOutputStream can send the key.
            httpConnection.setDoOutput(true);
            httpConnection.setConnectTimeout(connectionTimeoutMs);
            httpConnection.setReadTimeout(readTimeoutMs);
            
            // Imposta l'header della richiesta
            httpConnection.setRequestMethod("POST");
            httpConnection.setRequestProperty("User-Agent","Profile/MIDP-2.0 Configuration/CLDC-1.1");
            httpConnection.setRequestProperty("Connection","close");

            connected = true;	
        } catch (Exception E) {
        	Log.printException("SyncNtpClient.getDateTime(1)",E);
        }
		
        //-----------------------------------------------------------------------------------------
        // PARTE 2 : Invia il messaggio per richiedere i dati
        
        if (connected) {
            try {
                // Invia al server la chiave di richiesta
                os = new DataOutputStream(httpConnection.getOutputStream());
                // writeUTF sends a two-byte length followed by modified UTF-8, so the server must
                // read the key in that framing.
                os.writeUTF(KEY);
                
                // Closing the body before getResponseCode ends the request so the status can be
                // read.
                try{ os.close(); } catch(Exception E){}
                
                int responseCode = httpConnection.getResponseCode();
                
                // Any status other than 200 skips reading, and the method returns null.
                if (responseCode == HttpURLConnection.HTTP_OK) sended = true;
                    
            } catch (Exception e) {
            	Log.printException("SyncNtpClient.getDateTime(2)",e);
            }
        }	
        
        //-----------------------------------------------------------------------------------------
        // PARTE 3 : Recupera i dati dalla risposta del server
        
        if (sended) {
            try {
                // Legge la risposta del server e la converte in stringa
                is = new DataInputStream(httpConnection.getInputStream());

                // The reply must use the same framing: a two-byte length, then the text.
                sRetrivedDateTime = is.readUTF();
                
            } catch (Exception e) {
            	Log.printException("SyncNtpClient.getDateTime(3)",e);
            }
            try{ is.close(); } catch(Exception E){}
        }
        
		// Chiudiamo connessioni aperte
		closeAndFreeHttpConnection(httpConnection, is, os);
		
		
		
		//-----------------------------------------------------------------------------------------
		// PARTE 4 : Costruisce il valore da restituire
		if (sRetrivedDateTime != null){
			// Only a 14-character reply is used. The first 8 characters go to the date conversion
			// and the last 6 to the time conversion on that date; any other length returns null.
			if (sRetrivedDateTime.length()==14) {
				// Estraggo i valori stringa
				String sDt = sRetrivedDateTime.substring(0, 8);
				String sTm = sRetrivedDateTime.substring(8);
				// Trasforma in oggetti date e time
				Date dt = AppDateTime.convertStringToDate(sDt, 7, null);
				// If the date part does not convert, no time is applied and null is returned.
				if (dt != null) dt = AppDateTime.convertStringToTime(sTm, 22, dt, null);
				// Assegna valore definitivo
				dtRet = dt;
			}
		}

        // Restituiamo il valore
		return dtRet;
	}
}
