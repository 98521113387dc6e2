package com.belsaro.smartcrm.android.sync;

import java.util.Vector;

/**
 * Callbacks for the MODE_SYNCDATA run, which Sync.run starts with the stored user and password
 * from a minimum-priority background thread. Implementers should not assume they are on the main
 * thread.
 */
interface SyncClientListener {

    /**
     * Receives an exception together with a title for it.
     */
    void onSCLExceptionMessage(Exception e, String title);

    void onSCLStartSync();
    /**
     * Besides the overall flag, this call carries hasErrors, hasWarnings and an error Vector, the
     * same three that InputReaderListener.onEndProcessInputData delivers. It also carries one
     * description string and reloadedAllData.
     */
    void onSCLEndSync(boolean successfullyCompleted, boolean hasErrors, boolean hasWarnings, String errDescription, boolean reloadedAllData, Vector<String> errorMessages);

    /**
     * Listed in the sequence at b.2 as a server error while preparing data, after which the run
     * exits. onSCLServerLoadDataError below is a separate method with its own description.
     */
    void onSCLServerUnloadDataError();

    /* SEQUENCE -----------------------------------------------------------------------------------
     * CONNECTION PROCESS
     * a1. R.onSCLStartConnect()                                                         Start connect
     * a2. R.onSCLConnectError()                                                         In case of error......... [exit]
     *
     * LOGIN PROCESS (IF DEFINED IN URL)
     * a3. R.onSCLLoginError()                                                              Login username or password ....... [exit]
     *
     * DOWNLOAD FROM SERVER PROCESS
     * b.1. R.onSCLStartDownload()                                                         Start to download data from server
     * b.2. R.onSCLServerUnloadDataError()                                                 Error creating unload data into the server ......[exit]
     * b.3. R.onSCLDownloadError()                                                         In case of error ................................[exit]
     *
     * LOAD LOCAL PROCESS
     * c.1. R.onSCLLoadData(tabName, numRec)                                               Loading received data (every table and every X record)
     * c.2. R.onSCLLoadDataError()                                                         In case of error (on loading data) ........ .. [exit]
     *
     * UPLOAD TO SERVER PROCESS
     * e.1. R.onSCLStartUpload()                                                           Start to upload data to the server
     * e.2. R.onSCLUnloadData(tabName, numRec)                                             Unload modified / new data (every table and every X record)
     * e.3. R.onSCLUnloadDataError()                                                       In case of error (on unloading data) .... .. [exit]
     * e.4. R.onSCLUploadError()                                                           Error uploading data (on 'upload' thread) [exit]
     * e.5. R.onSCLUploadPhoto(photoFullPathName)                                          Start upload photo
     */

    /**
     * Avvisa se stato avviata la procedura di connessione
     */
    void onSCLStartConnect();

    /**
     * Avvisa che si è verificato un errore di connessione
     */
    void onSCLConnectError();

    /**
     *Login username or password
     */
    void onSCLLoginError();

    /**
     * Avvisa se stato avviata il download da Server
     */
    void onSCLStartDownload();

    /**
     * Avvisa che si è verificato un errore di server durante la creazione dati da trasferire
     */
    void onSCLServerLoadDataError();

    /**
     * Avvisa che si è verificato un errore di download
     */
    void onSCLDownloadError();

    /**
     * Avvisa se stato avviato il caricamento dati verso DB
     */
    void onSCLStartLoadData();

    /**
     * Stato avanzamento caricamento dati.
     * Tiene traccia della tabella che stiamo processando
     * @param tabName : Nome tabella impostato nel tracciato dati proveniente da Web Server
     * @param numRecTab : Sequenza record già processati
     */
    void onSCLLoadData(String tabName, int numRecTab);

    /**
     * Avvisa che si è verificato un errore di caricamento dati verso DB
     */
    void onSCLLoadDataError();

    /**
     * Avvisa se stato avviata la procedura di caricamento da DB a Server
     */
    void onSCLStartUpload();

    /**
     * Avvisa se stata avviata la preparazione dei dati da inviare al Server
     */
    void onSCLStartUnloadData();

    /**
     * Stato avanzamento upload dati verso server
     * @param tabName
     * @param numRecTab
     */
    void onSCLUnloadData(String tabName, int numRecTab);

    /**
     * Avvisa che si è verificato un errore di upload
     */
    void onSCLUploadError();

    /**
     * Avvisa che se stato avviata la procedura caricamento di uno specifico file di foto
     * @param photoFullPathName
     */
    void onSCLUploadPhoto(String photoFullPathName);

    /**
     * Avvisa che si è verificato un errore durante l'unload dei dati
     */
    void onSCLUnloadDataError();

}
