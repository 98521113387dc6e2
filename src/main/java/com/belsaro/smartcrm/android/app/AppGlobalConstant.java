package com.belsaro.smartcrm.android.app;

import android.os.Environment;

/**
 * Application-wide constants. DEF_ values are defaults, _MS values are milliseconds, _KB values
 * are kilobytes and _SEC values are seconds (POSITION_VALID_FOR_SEC = 60).
 * PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME is computed through Environment when the class loads, not when
 * it is read. LOCALIZATION_TYPE_NONE is compared with the "loctype" parameter to decide whether
 * the GPS service starts at all. MIN_DISTANCE_TO_SAVE_RECORD and MAX_GPS_RECORD_COUNT are passed
 * to that service as "locmindistance" and "locmaxreccount". Login, localization mode, localization
 * type, sync mode and printer codes are plain ints compared by value, so codes within one group
 * must stay distinct. Localization modes (100, 101) do not overlap localization types (0-2).
 */
public class AppGlobalConstant {

	/**
	 * Definisce il vendor corrente
	 */
	public final static int CURRENT_VENDOR = 1;
	
	/**
	 * Fixed tag text. Changing it changes the label under which entries using it appear.
	 */
	public final static String LOG_TAG 					   	= "SMARTCRM";

	/**
	 * Definisce l'id del progetto sulla console Google
	 */
	public final static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	
	/**
	 * Root folder di base sul server remoto
	 */
	public final static String REMOTE_RESOURCE_BASE_FOLDER = "resources";

	/**
	 * Cartella pubblica di destinazione sul device tra i file scaricati
	 */
	public final static String PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/mdc";

	/**
	 * Cartella di destinazione sul device tra i file scaricati
	 */
	public final static String DOWNLOAD_MEDIA_SUB_FOLDER_NAME = "media";

	/**
	 * Modalità di login ad accesso normale
	 */
	public final static int LOGIN_TYPE_NORMAL 				= 0;
	/**
	 * Modalità di login con autenticazione utente con PW numerica e alfanumerica
	 */
	public final static int LOGIN_TYPE_USER_ONLY			= 1;
	/**
	 * Modalità di login con autenticazione utente con solo PW numerica (NON alfanumerica)
	 */
	public final static int LOGIN_TYPE_NUMERIC_USER_ONLY	= 2;
	/**
	 * Modalità di login senza autenticazione utente
	 */
	public final static int LOGIN_TYPE_NO_LOGIN				= 3;

	/**
	 * Esegue la localizzazione FREE (sia GSP che di Rete)
	 */
	public final static int LOCALIZATION_MODE_FREE			= 100;
	/**
	 * Esegue la localizzazione a GPS (solo può essere disabilitata dall'utente)
	 */
	public final static int LOCALIZATION_MODE_GPS_ONLY		= 101;

	/**
	 * Tipo di localizzazione DISABILITATA
	 */
	public final static int LOCALIZATION_TYPE_NONE			= 0;
	/**
	 * Tipo di localizzazione abilitata solo durante la raccolta dati
	 */
	public final static int LOCALIZATION_TYPE_DATACOLLECTION= 1;
	/**
	 * Tipo di localizzazione attiva sempre
	 */
	public final static int LOCALIZATION_TYPE_ALWAYS		= 2;
	
	/**
	 * Lunghezza massima del calmpo testo libero
	 */
	public final static int MAX_CHAR_OF_NAME_AND_SURNAME 			= 40;
	
	/**
	 * Lunghezza massima del calmpo testo libero
	 */
	public final static int MAX_CHAR_OF_TEXT_ANSWER 			= 250;

	/**
	 * Lunghezza massima del calmpo testo libero dei campi di una Griglia
	 */
	public final static int MAX_CHAR_OF_GRID_ITEM_TEXT_ANSWER 	= 250;

	/**
	 * Lunghezza massima del calmpo testo libero MULTILINEA
	 */
	public final static int MAX_CHAR_OF_MULTILINE_TEXT_ANSWER = 500;
	
	/**
	 * Lunghezza massima del calmpo testo libero
	 */
	public final static int MAX_CHAR_OF_INTEGER_ANSWER 			= 20;

	/**
	 * Lunghezza massima del calmpo testo libero
	 */
	public final static int MAX_CHAR_OF_GRID_ITEM_INTEGER_ANSWER 			= 20;

	/**
	 * Lunghezza massima del calmpo testo libero
	 */
	public final static int MAX_CHAR_OF_DECIMAL_ANSWER 			= 20;

	/**
	 * Lunghezza massima del calmpo testo libero dei campi della Grid
	 */
	public final static int MAX_CHAR_OF_GRID_ITEM_DECIMAL_ANSWER 			= 20;

	/**
	 * Distanza di errore della detection della posizione
	 */
	public final static int ACCURACY_METERS	= 10;


	/**
	 * Password dell'utente amministratore di sistema
	 */
	public final static String ADMIN_ALPHANUMERIC_USER_PASSWORD 			= "ADMIN_PASSWORD_PLACEHOLDER";
	
	/**
	 * Password dell'utente amministratore di sistema SOLO NUMERICO
	 */
	public final static String ADMIN_NUMERIC_USER_PASSWORD 					= "ADMIN_NUMERIC_PASSWORD_PLACEHOLDER";

	/**
	 * Password per la modifica delle impostazioni di Account
	 */
	public final static String ADMIN_CHANGE_ACCOUNT_USER_PASSWORD 			= "ACCOUNT_PASSWORD_PLACEHOLDER";

	/**
	 * Timeout di connessione al server dell'ora NTP
	 */
	public final static int DEF_NTP_CONNECTION_TIMEOUT_MS			= 5000;
	/**
	 * Timeout di lettura dati dal server dell'ora NTP
	 */
	public final static int DEF_NTP_READ_TIMEOUT_MS					= 3000;


	/**
	 * Intestazione delle maschere di inserimento e di sintesi
	 * presenti all'interno delle finestre di dialogo
	 */
	public final static String DEF_DIALOG_TITLE						= "Smart CRM";
	
	/**
	 * Indirizzo di base utilizzato per la sincronizzazione
	 */
	public final static String DEF_SYNC_SERVER_DOMAIN				= "http://smartcrmsync.example";

	/**
	 * Path di base utilizzato per la sincronizzazione
	 */
	public final static String DEF_SYNC_SERVER_PATH					= "/smartcrmserver/syncserver";

	/**
	 * Url completo utilizzato dall'agente
	 */
	public final static String DEF_SYNC_SERVER_URL					= "";

	/**
	 * Lunghezza chunk inviati al upl-server sistema ad ogni iterata della sincronizzazione
	 * espresso in kb.
	 */
	public final static int DEF_MEDIA_SEGMENT_FILE_SIZE_KB 			= 30;

	/**
	 * Timeout di connessione al server di sincronizzazione / raccolta dati
	 */
	public final static int DEF_SYNC_SERVER_CONNECTION_TIMEOUT_MS	= 10000;

	/**
	 * Timeout di lettura dati dal server di sincronizzazione / raccolta dati
	 */
	public final static int DEF_SYNC_SERVER_READ_TIMEOUT_MS			= 30000;


	/**
	 * Colore del bordo del titolo delle maschere di sintesi
	 * ToDo Mettere un shape di sfondo
	 */
	public final static String DEF_SUMMARY_TITLE_BORDER_COLOR			= "c60000";

	/**
	 * Colore di sfondo del titolo delle maschere di sintesi
	 * ToDo Mettere un shape di sfondo
	 */
	public final static String DEF_SUMMARY_TITLE_BACKGROUND_COLOR		= "f80000";

	/**
	 * Colore del testo del titolo delle maschere di sintesi
	 */
	public final static String DEF_SUMMARY_TITLE_TEXT_COLOR				= "ffffff";

	/**
	 * Quantità di metri di distanza massimo da un record per visualizzare il punto 
	 * di geo localizzazione dentro Google Maps
	 */
	public final static int DEF_MAX_DISTANCE_METERS_OF_SHOW_RECORD_IN_MAPS = 10000;

	/**
	 * Minima grandezza in pollici dello schermo (diagonale)
	 * che permette di far vedere la lista di fianco al dettaglio
	 * in orizzontale.
	 */
	public final static double DEF_MIN_SCREEN_INCHES_SIZE_LANDSCAPE_SUMMARY = 5;

	/**
	 * Distanza minima (in metri) tra record GPS
	 * per salvare un nuovo record
	 */
	public final static int MIN_DISTANCE_TO_SAVE_RECORD = 5; //metri
	
	
	/**
	 * Validità di una posizione
	 */
	public final static long POSITION_VALID_FOR_SEC = 1 * 60; //secondi 

	/**
	 * Massima quantità di record GPS salvati
	 */
	public final static int MAX_GPS_RECORD_COUNT = 2000;

	/**
	 * Limite della quantità di record scaricati ad ogni richiesta in lista
	 */
	public final static int LIMIT_SEARCH_RECORD = 300;


	/**
	 * Sincronizzazione di tipo manuale (fa partire tutto sempre l'utente)
	 */
	public static final int SYNC_MODE_MANUAL = 0;
	
	/**
	 * Sincronizzazione automatica di upload con raccolta generale
	 * con chiusura della sessione automatica
	 */
	public static final int SYNC_MODE_AUTO_END_COLLECTION_YES = 1;

	/**
	 * Sincronizzazione automatica di upload con raccolta generale
	 * SENZA chiusura della sessione automatica
	 */
	public static final int SYNC_MODE_AUTO_END_COLLECTION_NO = 2;

	/**
	 * Type stampante che andrà ad utilizzare la funzionalita di stampa
	 */
	
	public final static int PRINTER_TYPE_CUSTOM_SPRINT		= 1;
	/**
	 * Printer codes follow PRINTER_TYPE_CUSTOM_SPRINT = 1. Each must keep a value different from
	 * the other two.
	 */
	public final static int PRINTER_TYPE_ZEBRA				= 2;
	public final static int PRINTER_TYPE_CUSTOM_MYPRINT		= 3;

	/**
	 * Quantità di pixel di default utilizzati durante la creazione di una immagine con fotocamera
	 */
	public final static int DEF_CAPTURE_PHOTO_WIDTH	= 800;

	/**
	 * Quantità di pixel di default utilizzati durante la creazione di una immagine con fotocamera
	 */
	public final static int DEF_CAPTURE_PHOTO_HEIGHT = 600;

}
