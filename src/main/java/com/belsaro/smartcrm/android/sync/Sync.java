package com.belsaro.smartcrm.android.sync;

import android.content.Context;

import com.belsaro.android.lib.log.Log;
import com.belsaro.smartcrm.android.app.AppParams;

/**
 * Runs one login, data sync or push-registration call on a background thread at minimum priority.
 * The mode is fixed at construction.
 */
public class Sync extends Thread {

    /**
     * Modalitŕ di esecuzione del Thread
     */
    public enum SyncMode {
        MODE_SYNCDATA, MODE_LOGIN, MODE_CMREGISTER
    }
    private SyncMode mode;

    private Context context = null;
    private SyncClient sc = null;

    public Sync(Context context, Sync.SyncMode mode) {
        this.mode = mode;
        this.context = context;
        setPriority(MIN_PRIORITY);

        // Variabili globali
        String user = AppParams.getInstance().getStringValue("serveruser");
        String mdcMainSyncUrl = AppParams.getInstance().getStringValue("serverurl");

        // Se non è indicato l'url completo con i parametri vuol dire che bisogna utilizzare il nomeutente (encoded) per creare l'url di upload
        if (mdcMainSyncUrl.indexOf(";") < 0){
            // For example, "base" becomes "base?uch=" followed by the user code, such as
            // "base?uch=-42" when the hash is negative.
            mdcMainSyncUrl = mdcMainSyncUrl + "?uch=" + getEncodedUserCode(user);
        }

        // The URL is built only here, so later changes to serveruser or serverurl do not reach
        // this instance.
        this.sc = new SyncClient(context, mdcMainSyncUrl);
    }

    /**
     * Returns the decimal String.hashCode of the name. The same name always gives the same code,
     * the value can be negative, and a null name throws NullPointerException from the constructor.
     */
    private String getEncodedUserCode(String u) {
        String sRet = null;
        sRet = String.valueOf(u.hashCode());
        return sRet;
    }

    /**
     *  Registro il listener per seguire tutto l'avanzamento operazione in arrivo dal servizio di sincronizzazione dati
     * @param scl
     */
    public void setSyncClientListener (SyncClientListener scl){
        sc.setSyncClientListener(scl);
    }

    /**
     * Registro il listener per seguire tutto l'avanzamento operazione in arrivo dal servizio di login
     * @param scll
     */
    public void setSyncClientLoginListener (SyncClientLoginListener scll){
        sc.setSyncClientLoginListener(scll);
    }

    /**
     * Registro il listener per seguire tutto l'avanzamento operazione in arrivo dal servizio di registrazione notifiche push
     * @param sclr
     */
    public void setSyncClientCmRegisterListener (SyncClientCmRegisterListener sclr){
        sc.setSyncClientCmRegisterListener(sclr);
    }

    @Override
    public void run() {
        try {
            // Richiama il sync con tutti i parametri
            // ----------------------------------------------------------------------------
            String user = AppParams.getInstance().getStringValue("serveruser");
            // Credentials are read when run starts, not at construction, so values saved between
            // the two are the ones used.
            String pwd = AppParams.getInstance().getStringValue("serverpwd");
            String lastLoggeduser =  AppParams.getInstance().getStringValue("serverlluser");

            String registerId = AppParams.getInstance().getStringValue("cmregisterid");

            // Avvia l'operazione richiesta
            // ----------------------------------------------------------------------------
            switch (mode){
                case MODE_LOGIN:
                    sc.login(user, pwd, lastLoggeduser);
                    break;
                case MODE_SYNCDATA:
                    sc.syncData(user, pwd);
                    break;
                case MODE_CMREGISTER:
                    sc.registerCmId(user, pwd, registerId);
                    break;

                default:
                    break;
            }


        } catch (Exception E){
            // Any exception is only logged. The thread then ends, and no listener callback is sent
            // from here.
            Log.printException(this, E);
        }
    }
}
