/*
 * Applies a line-based sync payload to the local database. loadData splits the bytes on newlines
 * and reads three kinds of lines: commands (CMD=), table headers (T=, TF=) and records (RO=, V=).
 * Each complete record goes to InsertUpdateRecord, which routes it by lowercased table name to a
 * per-table builder. The builder fills a model object from the field list and value line, then
 * deletes it (op code 3) or inserts-or-replaces it through that table's DAO. The pass gathers
 * three results (an alarm flag, an app update URL and the names of tables seen) and hands them to
 * the listener's end event.
 */
package com.belsaro.smartcrm.android.sync;

import android.content.Context;

import com.belsaro.android.lib.db.DAO;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.model.AnswerItem;
import com.belsaro.smartcrm.android.model.CalendarData;
import com.belsaro.smartcrm.android.model.Config;
import com.belsaro.smartcrm.android.model.Question;
import com.belsaro.smartcrm.android.model.QuestionAction;
import com.belsaro.smartcrm.android.model.Questionnaire;
import com.belsaro.smartcrm.android.model.QuestionnaireExt;
import com.belsaro.smartcrm.android.model.QuestionnairesGroups;
import com.belsaro.smartcrm.android.model.TabGen;
import com.belsaro.smartcrm.android.model.TabGenAcq;
import com.belsaro.smartcrm.android.model.TabGenDef;
import com.belsaro.smartcrm.android.model.TabGenExt;
import com.belsaro.smartcrm.android.model.TabGenFirstSegment;

import java.util.Vector;

/**
 * Not reusable across payloads without care: playAlarm, the update request and the received-table
 * vector are never reset, so a second loadData call on the same instance keeps the results of the
 * first.
 */
class InputReader {

	/**
	 * Optional progress listener; every notification is skipped while it is null, so it must be
	 * set before loadData to receive the start and end events.
	 */
	private InputReaderListener irl = null;
	/**
	 * Set by abort and checked once per decoded line; nothing clears it, so once set every later
	 * loadData call stops at its first line.
	 */
	private boolean isAbort 					= false;
	/**
	 * Becomes true when an inserted TabGen row belongs to a table listed in vTablesPlayAlarm, and
	 * stays true for the rest of the instance's life.
	 */
	private boolean playAlarm 					= false;
	private boolean isRequestedToUpdateApp 		= false;
	private String appDownloadUrl 				= "";
	/**
	 * Table names whose TabGenDef row asks for an alarm on appended data, read once in the
	 * constructor; TabGenDef rows arriving later, or cleared by DELETE_ALL, do not change it.
	 */
	private Vector vTablesPlayAlarm 			= null;
	/**
	 * Distinct names of the tables that delivered at least one record, in arrival order; it is the
	 * caller's own vector when one was passed in, and it is filled in place.
	 */
	private Vector<String> vOfTableReceived  	= null;
	private Context context;
	
	/**
	 * Reads the alarm table list from the database right away, so the database behind AppDb must
	 * be available when the reader is built; on failure the list is just empty.
	 */
	public InputReader(Context context, Vector<String> vOfTableReceived) {
		this.context = context;
		// A null vector is replaced so later contains/add calls never hit null.
		this.vOfTableReceived = vOfTableReceived != null ? vOfTableReceived : new Vector<String>();
		vTablesPlayAlarm = getTableNamesOfTabGenAppendDataAlarm();
	}

	/** -------------------------------------------------------------------------------------------
	 * Constructor 
	 * @ 
	 * @ -------------------------------------------------------------------------------------------- */
	public InputReader(Context context) {
		// Same as the two-argument form with a fresh, empty received-table vector.
		this(context, null);
	}


	/** -------------------------------------------------------------------------------------------
	 * Imposta la listener
	 * @ 
	 * @ -------------------------------------------------------------------------------------------- */
	public void setInputReaderListener(InputReaderListener irl) {
		// Only the most recent listener is kept; setting another replaces it.
		this.irl = irl;
	}

	/** -------------------------------------------------------------------------------------------
	 * Rimuove la listener
	 * @ 
	 * @ -------------------------------------------------------------------------------------------- */
	public void removeInputReaderListener() {
		irl = null;
	}


	/** -------------------------------------------------------------------------------------------
	 * Abort loadData()
	 * @ 
	 * @ -------------------------------------------------------------------------------------------- */
	public void abort() {
		// Takes effect only at the next newline in loadData: the current line is finished, the
		// loop breaks, and onEndProcessInputData still fires with whatever was gathered so far.
		isAbort = true;
	}

	/** -------------------------------------------------------------------------------------------
	 * Legge i dati di input
	 * @ 
	 * @param bdata				Dati ricevuti, una riga per ogni record
	 * @throws Exception 
	 * @ -------------------------------------------------------------------------------------------- */
	public void loadData(byte[] bdata) throws Exception {

		// Invia l'evento "onStart..."
		if (irl != null) { irl.onStartProcessInputData(); }
		
		// Parser state carried across lines: the current table name, its field list and the
		// current op code survive until replaced, so a V= line is always read against the latest
		// T=, TF= and RO=.
		String tableName		= "";		// Tabella corrente
		String fieldList		= "";		// List dei campi
		// opCode is not reset by a new T= line, so a value line that comes before any RO= in a
		// table reuses the op code of the previous record.
		int opCode 				= 0;
		String fieldValue 		= "";		// Valore dei campi in formato serializer tra tab
		int recCount 			= 0;
		// formatTControl counts TF= lines since the last T=; records are only written while it
		// equals exactly 1, so a table with no field list or with two TF= lines writes nothing.
		int formatTControl 		= 0;
		// formatRControl counts V= lines since the last RO=; a record is written when it reaches
		// exactly 1.
		int formatRControl 		= 0;

		int ib;
		int laststart 			= 0;
		int datasize;
		// Only bytes followed by a 0x0a are turned into lines; anything after the last newline is
		// never processed, and a trailing carriage return stays part of the line text.
		for (ib=0; ib < bdata.length ; ib++)
		{
			if (bdata[ib] == 0x0a) {
				datasize= ib-laststart;
				// Each line is decoded on its own as UTF-8, so a multi-byte character never spans
				// two lines, because the 0x0a byte cannot occur inside a UTF-8 sequence.
				String sLine = new String(bdata,laststart,datasize,"UTF-8");
				Log.println("SLINE: "+sLine);
				laststart=ib+1;
			
				// The abort check comes after decoding and logging but before any command or
				// record on this line is applied.
				if (isAbort) {
					break;
				}
				if (sLine.startsWith("CMD=")) {
					String cmd = sLine.substring(4);
					// DELETE_ALL empties the tables right away, in stream order, so only records
					// that come after it in the payload survive.
					if (cmd.equals("DELETE_ALL")) {
						prepareDBForSyncAllData();
						if (irl != null) { irl.onDeleteAllCommand(); }
					}
					// substring(11) drops the 10-character UPDATE_APP plus the one character after
					// it; for example "UPDATE_APP=abc" yields "abc". A command with nothing after
					// the name makes substring throw, and loadData passes that exception on.
					if (cmd.startsWith("UPDATE_APP")) {
						String url = cmd.substring(11);
						updateApp(url);
					}
				}

				/* Start a new table or new descriptor table */
				if (sLine.startsWith("T=")) {
					// A new table starts both counters from zero, so the TF= line that follows
					// brings formatTControl to 1.
					tableName = sLine.substring(2);
					recCount=0;
					formatTControl = 0;
					formatRControl = 0;
				}

				if (sLine.startsWith("TF=")) {
					fieldList = sLine.substring(3);
					formatTControl++;
				}

				if (sLine.startsWith("RO=")) {
					// RO= starts a new record; resetting to 0 lets the next V= bring the counter
					// to 1 and trigger the write.
					formatRControl =0;
					if (formatTControl == 1) {
						// A non-numeric op code makes parseInt throw NumberFormatException, which
						// ends loadData without the end event.
						opCode = Integer.parseInt(sLine.substring(3));
					} else {
						Log.println("Invalid Table descriptor while read [RO] record.");
					}
				}

				if (sLine.startsWith("V=")) {
					// Counted even when the table descriptor is invalid, but the value is kept
					// only with exactly one field list.
					formatRControl++;
					if (formatTControl == 1) {
						fieldValue = sLine.substring(2);
					} else {
						Log.println("Invalid Table descriptor while read [V] record.");
					}
				}
								
				if ( (formatTControl == 1) && (formatRControl == 1) )  {
																
					// Setting 999 after the write means extra V= lines before the next RO= reach
					// 1000, 1001… and are ignored instead of rewritten.
					formatRControl = 999;
					
					recCount++;
					if (irl != null) {	// INPUT RECORD COUNT
						// Progress is sent every 29th record up to 100 (29, 58, 87), then on
						// multiples of 99 (198, 297, …); for example, record 99 sends nothing
						// because it is not above 100 and 99 % 29 is 12.
						if (recCount > 100) {
							if (recCount % 99 == 0) {
								irl.onProcessInputRecord(tableName,recCount);
							}
						} else {
							if (recCount % 29 == 0) {
								irl.onProcessInputRecord(tableName,recCount);
							}
						}
					}
					
					// The table is marked as received before dispatch, so a name with no matching
					// handler is still reported in onEndProcessInputData.
					if ( vOfTableReceived.contains(tableName) == false) {
						vOfTableReceived.add(tableName);
					}
					InsertUpdateRecord(tableName,opCode,fieldList,fieldValue);
									
				}	
		
				
			}

		}

		
		
		// Invia l'evento "onEnd..."
		if (irl != null) { irl.onEndProcessInputData(playAlarm, isRequestedToUpdateApp, appDownloadUrl, vOfTableReceived); }
	
	}

	
	
	/** -------------------------------------------------------------------------------------------
	 * Delete tutti i record delle tabelle del database
	 * @ 
	 * @ -------------------------------------------------------------------------------------------- */
	private void prepareDBForSyncAllData() {
		// Tables are cleared one after another; if any deleteAll throws, the later tables keep
		// their rows and the error is only logged, so loadData goes on as if the clear had
		// succeeded.
		try {
			// Each cleared table is reported as a progress event with the table label and a count
			// of 1.
			if (irl != null) { irl.onProcessInputRecord("CLEAR questionnaires",1); }
			AppDb.getInstance().getDAOFactory().getDAOQuestionnaires().deleteAll();
			if (irl != null) { irl.onProcessInputRecord("CLEAR questionnairesext",1); }
			AppDb.getInstance().getDAOFactory().getDAOQuestionnairesExt().deleteAll();
			if (irl != null) { irl.onProcessInputRecord("CLEAR questionnairesgroups",1); }
			AppDb.getInstance().getDAOFactory().getDAOQuestionnairesGroups().deleteAll();
			if (irl != null) { irl.onProcessInputRecord("CLEAR questions",1); }
			AppDb.getInstance().getDAOFactory().getDAOQuestions().deleteAll();
			if (irl != null) { irl.onProcessInputRecord("CLEAR questionsactions",1); }
			AppDb.getInstance().getDAOFactory().getDAOQuestionsActions().deleteAll();
			if (irl != null) { irl.onProcessInputRecord("CLEAR answersitems",1); }
			AppDb.getInstance().getDAOFactory().getDAOAnswersItems().deleteAll();
			if (irl != null) { irl.onProcessInputRecord("CLEAR tabgen",1); }
			AppDb.getInstance().getDAOFactory().getDAOTabGen().deleteAll();
			if (irl != null) { irl.onProcessInputRecord("CLEAR tabgenfirstsegment",1); }
			AppDb.getInstance().getDAOFactory().getDAOTabGenFirstSegment().deleteAll();
			if (irl != null) { irl.onProcessInputRecord("CLEAR tabgendef",1); }
			AppDb.getInstance().getDAOFactory().getDAOTabGenDef().deleteAll();
			if (irl != null) { irl.onProcessInputRecord("CLEAR tabgenext",1); }
			AppDb.getInstance().getDAOFactory().getDAOTabGenExt().deleteAll();
			if (irl != null) { irl.onProcessInputRecord("CLEAR answers",1); }
			AppDb.getInstance().getDAOFactory().getDAOAnswers().deleteAll();
			if (irl != null) { irl.onProcessInputRecord("CLEAR answersext",1); }
			AppDb.getInstance().getDAOFactory().getDAOAnswersExt().deleteAll();
			if (irl != null) { irl.onProcessInputRecord("CLEAR answersgroups",1); }
			AppDb.getInstance().getDAOFactory().getDAOAnswersGroups().deleteAll();
			if (irl != null) { irl.onProcessInputRecord("CLEAR tabgenacq",1); }
			AppDb.getInstance().getDAOFactory().getDAOTabGenAcq().deleteAll();
			if (irl != null) { irl.onProcessInputRecord("CLEAR gpstracker",1); }
			// The config table is not in this list, so config rows survive DELETE_ALL and are only
			// changed by config records in the payload.
			AppDb.getInstance().getDAOFactory().getDAOGpsData().deleteAll();
			if (irl != null) { irl.onProcessInputRecord("CLEAR calendardata",1); }
			AppDb.getInstance().getDAOFactory().getDAOCalendarData().deleteAll();
		} catch (Exception E) {
			Log.printException("InputReader.prepareDBForSyncAllData", E);
		}
	}	

	
	/** -------------------------------------------------------------------------------------------
	 * Esegue l'operazione di Aggiornamento dell'applicazione
	 * @ 
	 * @ -------------------------------------------------------------------------------------------- */
	private void updateApp(String url) {
		// Only records the request; the URL is handed to the listener in onEndProcessInputData. A
		// later UPDATE_APP in the same payload overwrites the URL.
		isRequestedToUpdateApp = true;
		appDownloadUrl = url;
	}

	
	/** -------------------------------------------------------------------------------------------
	 * Inser\Update dei record
	 * @ 
	 * @ -------------------------------------------------------------------------------------------- */
	private void InsertUpdateRecord(String tableName, int opCode, String fieldList, String fieldValue) {
			
		// Matching is on the lowercased name against each AppDb table constant, so names arriving
		// in any case map to the same table. A name matching no constant is silently skipped.
		String s = tableName.toLowerCase();
		if (s.equals(AppDb.TABLE_QUESTIONNAIRES.name))							insertUpdateRecord_Questionnaires(opCode, fieldList, fieldValue); else
		if (s.equals(AppDb.TABLE_QUESTIONNAIRESEXT.name))						insertUpdateRecord_QuestionnairesExt(opCode, fieldList, fieldValue); else
		if (s.equals(AppDb.TABLE_QUESTIONNAIRESGROUPS.name))					insertUpdateRecord_QuestionnairesGroups(opCode, fieldList, fieldValue); else
		if (s.equals(AppDb.TABLE_QUESTIONS.name))								insertUpdateRecord_Questions(opCode, fieldList, fieldValue); else
		if (s.equals(AppDb.TABLE_QUESTIONSACTIONS.name))						insertUpdateRecord_QuestionAction(opCode, fieldList, fieldValue); else
		if (s.equals(AppDb.TABLE_ANSWERSITEMS.name))							insertUpdateRecord_AnswersItems(opCode, fieldList, fieldValue); else
		if (s.equals(AppDb.TABLE_TABGEN.name))									insertUpdateRecord_TabGen(opCode, fieldList, fieldValue); else
		if (s.equals(AppDb.TABLE_TABGEN_FIRST_SEGMENT.name))					insertUpdateRecord_TabGenFirstSegment(opCode, fieldList, fieldValue); else
		if (s.equals(AppDb.TABLE_TABGENEXT.name))								insertUpdateRecord_TabGenExt(opCode, fieldList, fieldValue); else
		if (s.equals(AppDb.TABLE_TABGENDEF.name))								insertUpdateRecord_TabGenDef(opCode, fieldList, fieldValue); else
		if (s.equals(AppDb.TABLE_CONFIGTABLE.name))								insertUpdateRecord_ConfigTable(opCode, fieldList, fieldValue); else
		if (s.equals(AppDb.TABLE_TABGENACQ.name))								insertUpdateRecord_TabGenAcq(opCode, fieldList, fieldValue); else
		if (s.equals(AppDb.TABLE_CALENDARDATA.name))							insertUpdateRecord_CalendarData(opCode, fieldList, fieldValue);
		
	}
		
	/**
	 * Shared insert path for all tables: returns the DAO's result, or 0 when the DAO throws, after
	 * logging it; the exception is not passed on, so one bad record does not stop the load.
	 */
	private int insertOrReplaceHelper(DAO dao, ModelInterface rec)
	{
			int iRet =0;
			try {
					iRet=dao.massiveInsertOrReplaceRecord(rec,false);
			} 
			catch (Exception EInsert)
			{
					Log.printException(this, EInsert);
			}
			return(iRet);
	}
	
	/**
	 * Delete path with the same handling: returns the DAO's result, or 0 with the exception logged
	 * and swallowed.
	 */
	private int deleteHelper(DAO dao,ModelInterface rec) {
			int iRet=0;
			try {
					iRet=dao.deleteRecord(rec);
			} catch (Exception EInsert)
			{
				Log.printException(this,EInsert);
			}
			return(iRet);
	}
	
	/** -------------------------------------------------------------------------------------------
	 * Inser\Update di un record delle singole tabelle (opCode 3 = delete)
	 * @ 
	 * @ -------------------------------------------------------------------------------------------- */
	private void insertUpdateRecord_Questionnaires(int opCode, String fieldList, String fieldValue) {

		// Each builder reads its columns by name from the TF= list paired with the V= line; only
		// op code 3 deletes, and every other value, 0 included, inserts or replaces.
		FieldsValuesUtil fieldsValueUtil = new FieldsValuesUtil(fieldList, fieldValue);
		Questionnaire questionnaire = new Questionnaire(fieldsValueUtil.getValueInt("idq"),fieldsValueUtil.getValueString("descrizione"),fieldsValueUtil.getValueString("lang"), fieldsValueUtil.getValueInt("enable"));
		if (opCode == 3)	{			
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOQuestionnaires(),questionnaire);
		} else {
			// The helper's return value is ignored here and in every builder below, so a failed
			// write shows only in the log.
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOQuestionnaires(),questionnaire);
		}
	}

	/**
	 * Same pattern for questionnaire extension rows: delete on op code 3, otherwise
	 * insert-or-replace with the values read from the field list.
	 */
	private void insertUpdateRecord_QuestionnairesExt(int opCode, String fieldList, String fieldValue) {

		FieldsValuesUtil fieldsValueUtil = new FieldsValuesUtil(fieldList, fieldValue);
		QuestionnaireExt questionnaireext = new QuestionnaireExt(fieldsValueUtil.getValueInt("idq"),fieldsValueUtil.getValueString("img"),fieldsValueUtil.getValueInt("flag1"),fieldsValueUtil.getValueInt("flag2"),fieldsValueUtil.getValueInt("flag3"),fieldsValueUtil.getValueString("flag4"),fieldsValueUtil.getValueString("flag5"));
		if (opCode == 3)	{			
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOQuestionnairesExt(),questionnaireext);
		} else {
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOQuestionnairesExt(),questionnaireext);
		}
	}

	/**
	 * Group rows carry idqlist as a plain string; it is stored as received without being split
	 * here.
	 */
	private void insertUpdateRecord_QuestionnairesGroups(int opCode, String fieldList, String fieldValue) {

		FieldsValuesUtil fieldsValueUtil = new FieldsValuesUtil(fieldList, fieldValue);
		QuestionnairesGroups _questionnairesgroups = new QuestionnairesGroups(fieldsValueUtil.getValueString("descrizione"),fieldsValueUtil.getValueString("flag4"),fieldsValueUtil.getValueString("flag5"),fieldsValueUtil.getValueString("idqlist"),fieldsValueUtil.getValueString("img"),fieldsValueUtil.getValueInt("flag1"),fieldsValueUtil.getValueInt("flag2"),fieldsValueUtil.getValueInt("flag3"),fieldsValueUtil.getValueInt("idqg"));
		if (opCode == 3)	{			
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOQuestionnairesGroups(),_questionnairesgroups);
		} else {
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOQuestionnairesGroups(),_questionnairesgroups);
		}
	}

	/**
	 * Question rows carry their condition and action columns as strings and store them as
	 * received; nothing here evaluates them.
	 */
	private void insertUpdateRecord_Questions(int opCode, String fieldList, String fieldValue) {

		FieldsValuesUtil fieldsValueUtil = new FieldsValuesUtil(fieldList, fieldValue);
		Question question = new Question(fieldsValueUtil.getValueInt("idq"),fieldsValueUtil.getValueInt("idd"),fieldsValueUtil.getValueString("descrizione"),fieldsValueUtil.getValueInt("tipo"),fieldsValueUtil.getValueInt("idri"),fieldsValueUtil.getValueInt("qorder"),fieldsValueUtil.getValueString("valdef"),fieldsValueUtil.getValueInt("required"),fieldsValueUtil.getValueString("condizioneval"),fieldsValueUtil.getValueString("condizione"),fieldsValueUtil.getValueString("condizionep1"),fieldsValueUtil.getValueString("condizionep2"),fieldsValueUtil.getValueString("azione"),fieldsValueUtil.getValueString("azioneelse"),fieldsValueUtil.getValueString("azionep1"),fieldsValueUtil.getValueString("azionep2"),fieldsValueUtil.getValueString("azioneelsep1"),fieldsValueUtil.getValueString("azioneelsep2"));
		if (opCode == 3)	{			
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOQuestions(),question);
		} else {
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOQuestions(),question);
		}
	}

	/**
	 * Question action rows: ida, idd and idq are read as integers and the action and custom
	 * columns as strings.
	 */
	private void insertUpdateRecord_QuestionAction(int opCode, String fieldList, String fieldValue) {

		FieldsValuesUtil fieldsValueUtil = new FieldsValuesUtil(fieldList, fieldValue);
		QuestionAction _questionaction = new QuestionAction(fieldsValueUtil.getValueString("action"),fieldsValueUtil.getValueString("actionp1"),fieldsValueUtil.getValueString("actionp2"),fieldsValueUtil.getValueString("custom1"),fieldsValueUtil.getValueString("custom10"),fieldsValueUtil.getValueString("custom2"),fieldsValueUtil.getValueString("custom3"),fieldsValueUtil.getValueString("custom4"),fieldsValueUtil.getValueString("custom5"),fieldsValueUtil.getValueString("custom6"),fieldsValueUtil.getValueString("custom7"),fieldsValueUtil.getValueString("custom8"),fieldsValueUtil.getValueString("custom9"),fieldsValueUtil.getValueString("descrizione"),fieldsValueUtil.getValueString("img"),fieldsValueUtil.getValueInt("ida"),fieldsValueUtil.getValueInt("idd"),fieldsValueUtil.getValueInt("idq"));
		if (opCode == 3)	{			
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOQuestionsActions(),_questionaction);
		} else {
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOQuestionsActions(),_questionaction);
		}
	}

	/**
	 * Answer item rows carry descrizione, varreturn, idi, idri and itemorder.
	 */
	private void insertUpdateRecord_AnswersItems(int opCode, String fieldList, String fieldValue) {

		FieldsValuesUtil fieldsValueUtil = new FieldsValuesUtil(fieldList, fieldValue);
		AnswerItem answerItem = new AnswerItem(fieldsValueUtil.getValueString("descrizione"),fieldsValueUtil.getValueString("varreturn"),fieldsValueUtil.getValueInt("idi"),fieldsValueUtil.getValueInt("idri"),fieldsValueUtil.getValueInt("itemorder"));
		if (opCode == 3)	{			
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOAnswersItems(),answerItem);
		} else {
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOAnswersItems(),answerItem);
		}
	}

	/**
	 * Only TabGen rows can raise the alarm flag; every other table leaves playAlarm unchanged.
	 */
	private void insertUpdateRecord_TabGen(int opCode, String fieldList, String fieldValue) {

		FieldsValuesUtil fieldsValueUtil = new FieldsValuesUtil(fieldList, fieldValue);
		TabGen tg = new TabGen(fieldsValueUtil.getValueString("tabname"), fieldsValueUtil.getValueString("reckey"), fieldsValueUtil.getValueString("val01"),fieldsValueUtil.getValueString("val02"),fieldsValueUtil.getValueString("val03"),fieldsValueUtil.getValueString("val04"),fieldsValueUtil.getValueString("val05"),fieldsValueUtil.getValueString("val06"),fieldsValueUtil.getValueString("val07"),fieldsValueUtil.getValueString("val08"),fieldsValueUtil.getValueString("val09"),fieldsValueUtil.getValueString("val10"),fieldsValueUtil.getValueString("val11"),fieldsValueUtil.getValueString("val12"),fieldsValueUtil.getValueString("val13"),fieldsValueUtil.getValueString("val14"),fieldsValueUtil.getValueString("val15"),fieldsValueUtil.getValueString("val16"),fieldsValueUtil.getValueString("val17"),fieldsValueUtil.getValueString("val18"),fieldsValueUtil.getValueString("val19"),fieldsValueUtil.getValueString("val20"));
		if (opCode == 3)	{			
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOTabGen(),tg);
		} else {
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOTabGen(),tg);
			// Once the flag is true, later rows skip the lookup; a delete (op code 3) never sets
			// it.
			if (playAlarm == false) {
				playAlarm = vTablesPlayAlarm.contains(tg.getTabName());
			}
		}
	}
	
	/**
	 * First-segment rows store isupdated as an integer and ten value columns as strings.
	 */
	private void insertUpdateRecord_TabGenFirstSegment(int opCode, String fieldList, String fieldValue)
	{

		FieldsValuesUtil fieldsValueUtil = new FieldsValuesUtil(fieldList, fieldValue);
		TabGenFirstSegment tgs1 = new TabGenFirstSegment(fieldsValueUtil.getValueString("reckey"),fieldsValueUtil.getValueString("rectype"),fieldsValueUtil.getValueString("tabname"),fieldsValueUtil.getValueInt("isupdated"),fieldsValueUtil.getValueString("val01"),fieldsValueUtil.getValueString("val02"),fieldsValueUtil.getValueString("val03"),fieldsValueUtil.getValueString("val04"),fieldsValueUtil.getValueString("val05"),fieldsValueUtil.getValueString("val06"),fieldsValueUtil.getValueString("val07"),fieldsValueUtil.getValueString("val08"),fieldsValueUtil.getValueString("val09"),fieldsValueUtil.getValueString("val10"));
		if (opCode == 3)	{			
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOTabGenFirstSegment(),tgs1);
		} else {
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOTabGenFirstSegment(),tgs1);
		}
	}

	/**
	 * Extension rows for TabGen are keyed by tabname, reckey and idd, all read from the field
	 * list.
	 */
	private void insertUpdateRecord_TabGenExt(int opCode, String fieldList, String fieldValue) {

		FieldsValuesUtil fieldsValueUtil = new FieldsValuesUtil(fieldList, fieldValue);
		TabGenExt tge = new TabGenExt(fieldsValueUtil.getValueString("tabname"),fieldsValueUtil.getValueString("reckey"),fieldsValueUtil.getValueInt("idd"),fieldsValueUtil.getValueString("defvalue"),fieldsValueUtil.getValueInt("flag1"),fieldsValueUtil.getValueInt("flag2"),fieldsValueUtil.getValueInt("flag3"),fieldsValueUtil.getValueString("flag4"),fieldsValueUtil.getValueString("flag5"));
		if (opCode == 3)	{			
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOTabGenExt(),tge);
		} else {
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOTabGenExt(),tge);
		}
	}

	/**
	 * TabGenDef rows stored here do not refresh vTablesPlayAlarm, so a new alarm setting takes
	 * effect only for a reader built after this load.
	 */
	private void insertUpdateRecord_TabGenDef(int opCode, String fieldList, String fieldValue)
	{

		FieldsValuesUtil fieldsValueUtil = new FieldsValuesUtil(fieldList, fieldValue);
		TabGenDef tgd = new TabGenDef(fieldsValueUtil.getValueString("tabname"),fieldsValueUtil.getValueString("tabdesc"),fieldsValueUtil.getValueInt("flag1"),fieldsValueUtil.getValueInt("flag2"),fieldsValueUtil.getValueInt("flag3"),fieldsValueUtil.getValueString("flag4"),fieldsValueUtil.getValueString("flag5"),fieldsValueUtil.getValueInt("idxvalkey"),fieldsValueUtil.getValueString("descval01"),fieldsValueUtil.getValueString("descval02"),fieldsValueUtil.getValueString("descval03"),fieldsValueUtil.getValueString("descval04"),fieldsValueUtil.getValueString("descval05"),fieldsValueUtil.getValueString("descval06"),fieldsValueUtil.getValueString("descval07"),fieldsValueUtil.getValueString("descval08"),fieldsValueUtil.getValueString("descval09"),fieldsValueUtil.getValueString("descval10"),fieldsValueUtil.getValueString("descval11"),fieldsValueUtil.getValueString("descval12"),fieldsValueUtil.getValueString("descval13"),fieldsValueUtil.getValueString("descval14"),fieldsValueUtil.getValueString("descval15"),fieldsValueUtil.getValueString("descval16"),fieldsValueUtil.getValueString("descval17"),fieldsValueUtil.getValueString("descval18"),fieldsValueUtil.getValueString("descval19"),fieldsValueUtil.getValueString("descval20"));
		if (opCode == 3)	{			
				deleteHelper(AppDb.getInstance().getDAOFactory().getDAOTabGenDef(),tgd);
		} else {
				insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOTabGenDef(),tgd);
		}
	}

	/**
	 * Config rows are plain name/value pairs, written through the same helpers as the other
	 * tables.
	 */
	private void insertUpdateRecord_ConfigTable(int opCode, String fieldList, String fieldValue) {

		FieldsValuesUtil fieldsValueUtil = new FieldsValuesUtil(fieldList, fieldValue);
		Config config = new Config(fieldsValueUtil.getValueString("paramname"),fieldsValueUtil.getValueString("paramvalue"));
		if (opCode == 3)	{			
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOConfig(),config);
		} else {
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOConfig(),config);
		}
	}

	/**
	 * Acquisition rows mix ten custom string columns with integer order, id, group, readonly and
	 * type columns.
	 */
	private void insertUpdateRecord_TabGenAcq(int opCode, String fieldList, String fieldValue) {

		FieldsValuesUtil fieldsValueUtil = new FieldsValuesUtil(fieldList, fieldValue);
		TabGenAcq _tabgenacq = new TabGenAcq(fieldsValueUtil.getValueString("custom1"),fieldsValueUtil.getValueString("custom10"),fieldsValueUtil.getValueString("custom2"),fieldsValueUtil.getValueString("custom3"),fieldsValueUtil.getValueString("custom4"),fieldsValueUtil.getValueString("custom5"),fieldsValueUtil.getValueString("custom6"),fieldsValueUtil.getValueString("custom7"),fieldsValueUtil.getValueString("custom8"),fieldsValueUtil.getValueString("custom9"),fieldsValueUtil.getValueString("descrizione"),fieldsValueUtil.getValueInt("acqorder"),fieldsValueUtil.getValueInt("idacq"),fieldsValueUtil.getValueInt("idgracq"),fieldsValueUtil.getValueInt("readonly"),fieldsValueUtil.getValueInt("tipo"));
		if (opCode == 3)	{			
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOTabGenAcq(),_tabgenacq);
		} else {
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOTabGenAcq(),_tabgenacq);
		}
	}

	/**
	 * Calendar rows keep dates and times as strings; their own op column is a stored field,
	 * separate from the record's opCode.
	 */
	private void insertUpdateRecord_CalendarData(int opCode, String fieldList, String fieldValue)	{
		
		FieldsValuesUtil fieldsValueUtil = new FieldsValuesUtil(fieldList, fieldValue);
		CalendarData _calendardata = new CalendarData(fieldsValueUtil.getValueString("color"),fieldsValueUtil.getValueString("custom1"),fieldsValueUtil.getValueString("custom2"),fieldsValueUtil.getValueString("custom3"),fieldsValueUtil.getValueString("custom4"),fieldsValueUtil.getValueString("custom5"),fieldsValueUtil.getValueString("enddate"),fieldsValueUtil.getValueString("endtime"),fieldsValueUtil.getValueString("eventkey"),fieldsValueUtil.getValueString("reckey"),fieldsValueUtil.getValueString("startdate"),fieldsValueUtil.getValueString("starttime"),fieldsValueUtil.getValueString("tabname"),fieldsValueUtil.getValueString("tgval"),fieldsValueUtil.getValueInt("flag1"),fieldsValueUtil.getValueInt("flag2"),fieldsValueUtil.getValueInt("flag3"),fieldsValueUtil.getValueInt("op"));
		if (opCode == 3)	{			
			deleteHelper(AppDb.getInstance().getDAOFactory().getDAOCalendarData(),_calendardata);
		} else {
			insertOrReplaceHelper(AppDb.getInstance().getDAOFactory().getDAOCalendarData(),_calendardata);
		}
	}

	
	/** -------------------------------------------------------------------------------------------
	 * Restituisce le tabelle n cui il flag "Play allarm when append data" è true della tabella TabGenDef
	 * @ 
	 * @ -------------------------------------------------------------------------------------------- */
	private Vector getTableNamesOfTabGenAppendDataAlarm() {
		// Always returns a vector, never null: it stays empty when the DAO returns null or the
		// read throws.
		Vector vRet = new Vector();
		try {
			Vector vData = AppDb.getInstance().getDAOFactory().getDAOTabGenDef().getRecord();
			if (vData != null) {
			   int s = vData.size();
			   for (int i=0;i<s;i++) {
				   TabGenDef tgd = (TabGenDef)vData.elementAt(i);
				   // The alarm list holds the tab name of every TabGenDef row whose
				   // alarm-on-append flag is set; insertUpdateRecord_TabGen compares inserted rows
				   // against it.
				   if (tgd.isPlayAllarmWhenAppendRecord()) {
					   vRet.addElement(tgd.getTabName());
				   }
			   }
					
			} 
		} catch (Exception E) {
			// A read failure is only logged, so the reader still works, just without alarms.
			Log.printException("InputReader.getTableNamesOfTabGenAppendDataAlarm", E);
		}
		return vRet;
	}
	
}
