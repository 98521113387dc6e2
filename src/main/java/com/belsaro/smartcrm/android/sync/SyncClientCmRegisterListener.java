package com.belsaro.smartcrm.android.sync;

/**
 * Callbacks for the MODE_CMREGISTER run, which Sync.run starts with the stored user, password and
 * cmregisterid values.
 */
interface SyncClientCmRegisterListener {

    /**
     * Receives an exception together with a title for it.
     */
    void onSCLRExceptionMessage(Exception e, String title);

    void onSCLRStartSync();
    /**
     * successfullyCompleted is the only outcome flag here, unlike the richer end call of
     * SyncClientListener.
     */
    void onSCLREndSync(boolean successfullyCompleted);

    /* SEQUENCE -----------------------------------------------------------------------------------
     * CONNECTION PROCESS
     * a.1. R.onSCLRStartConnect()                                                          Start connect
     * a.2. R.onSCLRRegisterError()                                                         In case of error
     *
     * DOWNLOAD FROM SERVER PROCESS
     * b.1. R.onSCLRStartDownload()                                                         Start to download data from server
     * b.2. R.onSCLRDownloadError()                                                         In case of error ........ [exit]
     *
     * UPLOAD TO SERVER PROCESS
     * c.1. R.onSCLRStartUpload()                                                           Start to upload data to the server
     * c.2. R.onSCLRUploadError()                                                           In case of error ........ [exit]
     */

    /**
     * Avvisa se stato avviata la procedura di connessione
     */
    void onSCLRStartConnect();

    /**
     * Avvisa che si č verificato un errore di connessione
     */
    void onSCLRConnectError();

    /**
     * Avvisa che si č verificato un errore di registrazione
     */
    void onSCLRRegisterError();

    /**
     * Avvisa se stato avviata il download da Server
     */
    void onSCLRStartDownload();

    /**
     * Avvisa che si č verificato un errore di download
     */
    void onSCLRDownloadError();

    /**
     * Avvisa se stato avviata la procedura di caricamento da DB a Server
     */
    void onSCLRStartUpload();

    /**
     * Avvisa che si č verificato un errore di upload
     */
    void onSCLRUploadError();
}
