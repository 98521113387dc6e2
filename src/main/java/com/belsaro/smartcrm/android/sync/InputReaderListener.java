package com.belsaro.smartcrm.android.sync;

import java.util.Vector;

/**
 * Callbacks for storing data received from the server. numRecTab counts records already processed
 * within the named table, and the end call carries error and warning flags with their messages.
 */
interface InputReaderListener {
    /**
     * Chiamato quando inizia il processo di acquisizione e salvataggio dati
     */
    void onStartProcessInputData();
    /**
     * Stato avanzamento caricamento dati.
     * Tiene traccia della tabella che stiamo processando
     * @param tableName : Nome tabella impostato nel tracciato dati proveniente da Web Server
     * @param numRecTab : Sequenza record giŕ processati
     */
    void onProcessInputRecord(String tableName, int numRecTab);
    /**
     * Elimina tutti i dati delle tabelle trasferite - tabelle svuotate ad 'ONLY DELETION'
     */
    void onDeleteAllCommand();
    /**
     * Chiamato quando termina il processo di acquisizione e salvataggio dati
     * @param hasErrors : Tipo errore
     * @param hasWarnings : Tipo warning
     * @param endReason : Motivo della terminazione
     * @param ErrorMessage Messaggi di errore
     */
    void onEndProcessInputData(boolean hasErrors, boolean hasWarnings, String endReason, Vector<String> ErrorMessage);

}
