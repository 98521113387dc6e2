package com.belsaro.smartcrm.android.sync;

/**
 * Callbacks for the MODE_LOGIN run; Sync.run passes the stored user, password and serverlluser
 * values. Unlike the other two client listeners, this interface is public.
 */
public interface SyncClientLoginListener {

    void onSCLLExceptionMessage(Exception e, String title);

    void onSCLLStartSync();
    /**
     * successfullyCompleted is the only result this call carries. Details arrive through the error
     * callbacks and onSCLLExceptionMessage.
     */
    void onSCLLEndSync(boolean successfullyCompleted);

    /* SEQUENCE -----------------------------------------------------------------------------------
     * CONNECTION PROCESS
     * a1. R.onSCLLStartConnect()                                                          Start connect
     * a2. R.onSCLLConnectError()                                                         In case of error
     *
     * LOGIN PROCESS
     * b1. R.onSCLLLoginError()                                                              Login username or password ....... [exit]
     *
     * DOWNLOAD FROM SERVER PROCESS
     * c1. R.onSCLLStartDownload()                                                         Start to download data from server
     * c2. R.onSCLLDownloadError()                                                         In case of error ................................[exit]
     *
     * UPLOAD TO SERVER PROCESS
     * d.1. R.onSCLLStartUpload()                                                           Start to upload data to the server
     * d.2. R.onSCLLUploadError()                                                           In case of error ........ [exit]
     */

    /**
     * Avvisa se stato avviata la procedura di connessione
     */
     void onSCLLStartConnect();

    /**
     * Avvisa che si è verificato un errore di connessione
     */
     void onSCLLConnectError();

    /**
     *Login username or password
     */
     void onSCLLLoginError();

    /**
     * Avvisa se stato avviata il download da Server
     */
     void onSCLLStartDownload();

    /**
     * Avvisa che si è verificato un errore di download
     */
     void onSCLLDownloadError();

    /**
     * Avvisa se stato avviata la procedura di caricamento da DB a Server
     */
     void onSCLLStartUpload();

    /**
     * Avvisa che si è verificato un errore di upload
     */
     void onSCLLUploadError();
}
