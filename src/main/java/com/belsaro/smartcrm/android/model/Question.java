/*
 * Holds one question of a data-collection form: its ids, display order, answer type code, default
 * value, and a set of condition and action strings whose pipe-delimited content drives behaviour.
 * Most methods work out settings on demand from those strings instead of storing them.
 * getMacroTipo folds the fine-grained tipo into a coarser family, and many getters check that
 * family or tipo before they parse anything. Flag methods search condizione for tags such as
 * "|BC|" or "|RO|", while lookup methods parse condizionep1 and condizionep2 into table names,
 * referenced question ids and reference values. Answer items, extensions, acquisition rows and
 * summary rows are attached later through setters, and compare orders questions by qorder.
 */
package com.belsaro.smartcrm.android.model;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.modelinterface.ModelInterface;
import com.belsaro.android.lib.modelinterface.SortableInterface;
import com.belsaro.android.lib.util.NumberUtil;
import com.belsaro.android.lib.util.StringTokenizer;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.smartcrm.android.app.AppDataCollectionSummary;

import java.io.Serializable;
import java.util.Vector;

public class Question implements ModelInterface, SortableInterface, Serializable {

	/**
	 * Fixed serial id for the Serializable contract; changing it makes instances serialized with
	 * the old value fail to deserialize.
	 */
	private	static final long 	serialVersionUID = -3854162573747185379l;

	// MACRO Tipo di Risposta
	public static final int MACRO_TIPO_RISPOSTA_ITEMS      			= 1;
	/**
	 * Also the fallback family: getMacroTipo returns 2 for any tipo it does not list, such as TIME
	 * (6), DATE (7), FILE_UPLOAD (17), MESSAGGIO (49) or an unset tipo of 0.
	 */
	public static final int MACRO_TIPO_RISPOSTA_LIBERA     			= 2;
	public static final int MACRO_TIPO_RISPOSTA_GRIGLIA    			= 3;
	public static final int MACRO_TIPO_RISPOSTA_DRAW       			= 4;
	public static final int MACRO_TIPO_RISPOSTA_MEDIA      			= 5;
	public static final int MACRO_TIPO_RISPOSTA_LOOKUP     			= 6;
	public static final int MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_ITEMS = 7;
	public static final int MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA = 8;
	/**
	 * Reached from tipo 16 or 161; getIdgrAcq and the multi-acquisition flags "|RQI|" and "|RBF|"
	 * apply only to this family.
	 */
	public static final int MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ = 9;
	public static final int MACRO_TIPO_FUNZIONE 					= 10;
	/**
	 * Produced only by tipo 48.
	 */
	public static final int MACRO_TIPO_SUMMARY 						= 12;
	/**
	 * Produced only by tipo 18; questions of this family keep their tables in condizionep1 as
	 * "&"-separated blocks of "|||"-separated entries.
	 */
	public static final int MACRO_TIPO_RISPOSTA_MULTI_LOOKUP 		= 15;


	// Tipo di Risposta
	public static final int TIPO_RISPOSTA_MULTIPLA 			 		= 1;
	/**
	 * Codes stored in tipo; getMacroTipo maps SINGOLA and MULTIPLA both to the ITEMS family (1).
	 */
	public static final int TIPO_RISPOSTA_SINGOLA		     		= 2;
	public static final int TIPO_RISPOSTA_LIBERA_TESTO       		= 3;
	public static final int TIPO_RISPOSTA_LIBERA_INTERA      		= 4;
	public static final int TIPO_RISPOSTA_LIBERA_DECIMALE    		= 5;
	public static final int TIPO_RISPOSTA_TIME		      			= 6;
	public static final int TIPO_RISPOSTA_DATE      		 		= 7;
	public static final int TIPO_RISPOSTA_DATE_TIME		      		= 8;
	public static final int TIPO_RISPOSTA_GRIGLIA_TESTUALE   		= 9;
	public static final int TIPO_RISPOSTA_GRIGLIA_INTERA     		= 10;
	public static final int TIPO_RISPOSTA_GRIGLIA_DECIMALE  		= 11;
	public static final int TIPO_RISPOSTA_LOOKUP		     		= 12;
	public static final int TIPO_RISPOSTA_SIGN		     			= 13;
	public static final int TIPO_RISPOSTA_FREEDRAW       			= 14;
	public static final int TIPO_RISPOSTA_FOTO       			    = 15;
	public static final int TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ	= 16;
	public static final int TIPO_RISPOSTA_MULTI_LOOKUP_EVENTI       = 18;
	public static final int TIPO_RISPOSTA_FILE_UPLOAD       	    = 17;
	/**
	 * Its family is excluded from isReadOnly, isAmountFieldPresent, isScannerAcquire,
	 * isSummaryPresent and isAutoNext, so those tags have no effect on such a question.
	 */
	public static final int TIPO_RISPOSTA_FUNZIONE       			= 50;
	public static final int TIPO_RISPOSTA_MESSAGGIO                 = 49;
	public static final int TIPO_RISPOSTA_SUMMARY        			= 48;
	public static final int TIPO_RISPOSTA_LIBERA_MEMO	    		= 30;
	
	/**
	 * The CHIUSA variants and LOOKUP_ESPLOSA_MESSAGE map to the exploded-items family (7); every
	 * LOOKUP_ESPLOSA_GRIGLIA variant maps to family 8.
	 */
	public static final int TIPO_RISPOSTA_LOOKUP_ESPLOSA_CHIUSA_MULTI     = 125;
	public static final int TIPO_RISPOSTA_LOOKUP_ESPLOSA_CHIUSA_SINGOLA   = 126;
	public static final int TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_TESTUALE = 127;
	public static final int TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_INTERA   = 128;
	public static final int TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DECIMALE = 129;
	public static final int TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_MEMO = 133;
	/**
	 * Besides plain lookups, the barcode obligatory/optional flags and isLookupSearchEnable also
	 * accept this code.
	 */
	public static final int TIPO_RISPOSTA_LOOKUP_ESPLOSA_MESSAGE = 130;
	public static final int TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DATE 	  = 131;
	public static final int TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_TIME 	  = 132;
	/**
	 * Joins code 16 in the acquisition family (9).
	 */
	public static final int TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ_FRM  = 161;
	

	/**
	 * Nested separators of the condition strings, from innermost: "|" between fields, "||" between
	 * sub-entries, "|||" between table entries, "&" between multi-lookup blocks. Because the
	 * longer separators are runs of "|", the parsers always split the outer level first and only
	 * then the level inside it.
	 */
	public static final String   FIELD_VALUES_SEPARATOR   = "|";
	public static final String   MULTI_VALUES_SEPARATOR    = "||";
	public static final String   TRIPLE_VALUES_SEPARATOR   = "|||";
	/**
	 * A colon follows a tag name in condizione to carry a parameter, as in "|MP:20|" or "|P:1,2|";
	 * the parsers search for that literal tag text.
	 */
	public static final String   FIELD_VALUES_SEPARATOR_SPECS   = ":";
	public static final String   MULTI_LOOKUP_TABLES_BLOCK_SEPARATOR = "&";
	
	// Campi
	private String desc         = "";
	/**
	 * Keeps the description given to the constructor; setDesc changes only desc, so this field
	 * still returns the first text.
	 */
	private String originalDesc = "";
	private String valdef       = "";
	private int    idd          = 0;
	private int    idq          = 0;
	private int    idri         = 0;
	private int    qorder       = 0;
	private int    required     = 0;
	/**
	 * One of the TIPO_RISPOSTA_* codes; many derived settings depend on it directly or through
	 * getMacroTipo.
	 */
	private int    tipo         = 0;


	// Aggiuntivi
	private Answer answer				= null;
	private Vector<AnswerItem> vAnswerItems 	= null;		// Contiene eventuali Items collegati alla Q.
	private Vector<AnswerExt> vAnswersExt 		= null;		// Contiene eventuali Ext collegate alla Q.
	private Vector<TabGenAcq> vTabGenAcq			= null;		// Contiene eventuali TabGen collegate alla Q. di tipo LOOKUP_ACQUISIZIONE
	private String forcedReferenceValue = ""; // Valore forzato preso dal referenziato
	private String lastReferenceValueUsed = ""; // Ultimo valore del referenziato utilizzato
	
	// Info su actions
	private String azione       = "";
	private String azioneelse   = "";
	private String azioneelsep1 = "";
	private String azioneelsep2 = "";
	/**
	 * For the acquisition family, getIdgrAcq reads this whole string as an integer.
	 */
	private String azionep1     = "";
	/**
	 * For numeric grid types, holds the "min|max" range read by getRangeMin and getRangeMax.
	 */
	private String azionep2     = "";
	/**
	 * Tag string searched with indexOf by the flag methods, so it must not be null when they run.
	 * Tags sit between pipes, so "|BC|RO|" turns on both BC and RO.
	 */
	private String condizione   = "";
	/**
	 * Depending on tipo, holds lookup table references or a "min|max" range for free numeric
	 * answers.
	 */
	private String condizionep1 = "";
	/**
	 * Holds alternative lookup table names, read by the getLookupAlternativeTable* methods.
	 */
	private String condizionep2 = "";
	private String condizioneval = "";


	/**
	 * Created lazily by getSummaryRow when still null.
	 */
	private Vector<AppDataCollectionSummary.SummaryRow> vOfSummaryRow = null;   // contiene le righe del summary generate


	/**
	 * Copies each argument into its field and stores desc twice, as the current and the original
	 * description; the answer and attached collections start null and the reference values start
	 * empty.
	 */
	public Question(int idq, int idd, String desc, int tipo, int idri, int qorder, String valdef, int required,
			String condizioneval, String condizione, String condizionep1, String condizionep2,
			String azione, String azioneelse, String azionep1, String azionep2, String azioneelsep1, String azioneelsep2 ) {
		this.azione  = azione; 
		this.azioneelse = azioneelse;
		this.azioneelsep1 = azioneelsep1; 
		this.azioneelsep2 = azioneelsep2;
		this.azionep1 = azionep1; 
		this.azionep2 = azionep2;
		this.condizione = condizione; 
		this.condizionep1 = condizionep1;
		this.condizionep2 = condizionep2;
		this.condizioneval = condizioneval;
		this.originalDesc = desc;
		this.desc = desc;
		this.valdef = valdef;
		this.idd = idd;
		this.idq = idq;
		this.idri = idri;
		this.qorder = qorder;
		this.required = required;
		this.tipo = tipo;
	}


	/* --------------------------------------
	 - Getter
	-------------------------------------- */
	public String getOriginalDesc() {
		return originalDesc;
	}

	public String getDesc() {
		return desc;
	}

	public String getValdef() {
		return valdef;
	}

	public int getIdd() {
		return idd;
	}

	public int getIdq() {
		return idq;
	}

	public int getIdri() {
		return idri;
	}

	public int getQorder() {
		return qorder;
	}

	public int getRequired() {
		return required;
	}

	public int getTipo() {
		return tipo;
	}

	public Answer getAnswer() {
		return answer;
	}

	/**
	 * Null until setVAnswersExt is called.
	 */
	public Vector<AnswerExt> getVAnswersExt() {
		return vAnswersExt;
	}

	/**
	 * Returns the acquisition rows as a raw Vector, null until setAvailableTabGenAcq is called.
	 */
	public Vector getAvailableTabGenAcq() {
		return vTabGenAcq;
	}


	public String getAzione() {
		return azione;
	}

	public String getAzioneelse() {
		return azioneelse;
	}

	public String getAzioneelsep1() {
		return azioneelsep1;
	}

	public String getAzioneelsep2() {
		return azioneelsep2;
	}

	public String getAzionep1() {
		return azionep1;
	}

	public String getAzionep2() {
		return azionep2;
	}

	public String getCondizione() {
		return condizione;
	}

	public String getCondizionep1() {
		return condizionep1;
	}

	public String getCondizionep2() {
		return condizionep2;
	}

	public String getCondizioneval() {
		return condizioneval;
	}

	public String getForcedReferenceValue() {
		return forcedReferenceValue;
	}

	/**
	 * Counts as set only when text remains after StringUtil.trim, so a value made only of spaces
	 * counts as unset.
	 */
	public boolean isForcedReferenceValue() {
		String s = StringUtil.trim(forcedReferenceValue);
		return (s.length() > 0 );
	}

	public String getLastRefereceValueUsed() {
		return lastReferenceValueUsed;
	}

	/**
	 * Same trimmed-text test as isForcedReferenceValue, applied to the last reference value used.
	 */
	public boolean isLastRefereceValueUsed() {
		String s = StringUtil.trim(lastReferenceValueUsed);
		return (s.length() > 0 );
	}

	/**
	 * Creates the list on first use, so this never returns null, even after setSummaryRow(null);
	 * rows added to the returned Vector stay attached to this question.
	 */
	public Vector<AppDataCollectionSummary.SummaryRow> getSummaryRow() {
		if (vOfSummaryRow == null) vOfSummaryRow = new Vector<AppDataCollectionSummary.SummaryRow>();
		return vOfSummaryRow;
	}


	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setValdef(String valdef) {
		this.valdef = valdef;
	}

	public void setIdd(int idd) {
		this.idd = idd;
	}


	public void setIdq(int idq) {
		this.idq = idq;
	}


	public void setIdri(int idri) {
		this.idri = idri;
	}


	public void setQorder(int qorder) {
		this.qorder = qorder;
	}


	public void setRequired(int required) {
		this.required = required;
	}


	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	/**
	 * Stores the caller's Vector itself, so later changes made by the caller show through
	 * getAvailableAnswerItems.
	 */
	public void setAvailaAnswerItems(Vector vAnswerItems) {
		this.vAnswerItems = vAnswerItems;
	}


	/**
	 * Null until setAvailaAnswerItems is called.
	 */
	public Vector getAvailableAnswerItems() {
		return vAnswerItems;
	}

	public void setAnswer(Answer answer) {
		this.answer = answer;
	}


	public void setVAnswersExt(Vector vAnswersExt) {
		this.vAnswersExt = vAnswersExt;
	}

	public void setAvailableTabGenAcq(Vector vTabGenAcq) {
		this.vTabGenAcq = vTabGenAcq;
	}


	public void setAzione(String azione) {
		this.azione = azione;
	}


	public void setAzioneelse(String azioneelse) {
		this.azioneelse = azioneelse;
	}


	public void setAzioneelsep1(String azioneelsep1) {
		this.azioneelsep1 = azioneelsep1;
	}


	public void setAzioneelsep2(String azioneelsep2) {
		this.azioneelsep2 = azioneelsep2;
	}


	public void setAzionep1(String azionep1) {
		this.azionep1 = azionep1;
	}


	public void setAzionep2(String azionep2) {
		this.azionep2 = azionep2;
	}


	public void setCondizione(String condizione) {
		this.condizione = condizione;
	}


	public void setCondizionep1(String condizionep1) {
		this.condizionep1 = condizionep1;
	}


	public void setCondizionep2(String condizionep2) {
		this.condizionep2 = condizionep2;
	}


	public void setCondizioneval(String condizioneval) {
		this.condizioneval = condizioneval;
	}


	public void setForcedReferenceValue(String forcedReferenceValue) {
		this.forcedReferenceValue = forcedReferenceValue;
	}

	public void setLastRefereceValueUsed(String lastReferenceValueUsed) {
		this.lastReferenceValueUsed = lastReferenceValueUsed;
	}


	public void setSummaryRow(Vector<AppDataCollectionSummary.SummaryRow> vOfSummaryRow) {
		this.vOfSummaryRow = vOfSummaryRow;
	}

	/**
	 * Only the four single-lookup families get a name: the first "|" field of condizionep1, so
	 * "TAB|5|IDAREA" gives "TAB". Any other family, or a condizionep1 that yields no field,
	 * returns "".
	 */
	public String getLookupTableName() {

		String lookUpTableName = "";
		if (getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_ITEMS || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ ) {
			StringTokenizer stk = new StringTokenizer(getCondizionep1(), FIELD_VALUES_SEPARATOR);
			if (stk.size() >= 1) lookUpTableName = stk.getString(1);
		}
		return lookUpTableName;
	}

	/**
	 * blockIndex counts from 0 and is shifted by one because the tokenizer counts from 1. If the
	 * chosen block splits into entries "A||1|x" and "B||2|y", the first "||" part of each is taken
	 * and the result is ["A", "B"]. A question outside the multi-lookup family, or an index past
	 * the last block, gives an empty Vector.
	 */
	public Vector<String> getLookupTableNames(int blockIndex) {

		Vector<String> lookUpTableNames = new Vector<String>();
		if (getMacroTipo() == MACRO_TIPO_RISPOSTA_MULTI_LOOKUP) {
			StringTokenizer stk = new StringTokenizer(getCondizionep1(), MULTI_LOOKUP_TABLES_BLOCK_SEPARATOR);
			if (stk.size() >= blockIndex + 1) {
				String condizione = stk.getString(blockIndex + 1);
				StringTokenizer tables = new StringTokenizer(condizione, TRIPLE_VALUES_SEPARATOR);

				if (tables.size() >= 1) 
				{
					for (int i = 1; i <= tables.size(); i++)
					{
						StringTokenizer tablesParam = new StringTokenizer(tables.getString(i), MULTI_VALUES_SEPARATOR);
						if (tablesParam.size() >= 1) lookUpTableNames.add(tablesParam.getString(1));
					}
				}
			}
		}
		return lookUpTableNames;
	}

	/**
	 * Counts the "&"-separated blocks without checking the family. Callers can walk
	 * getLookupTableNames with blockIndex from 0 up to this count minus 1.
	 */
	public int getLookupTableNamesBlockNumber () {
		StringTokenizer stk = new StringTokenizer(getCondizionep1(), MULTI_LOOKUP_TABLES_BLOCK_SEPARATOR);
		return stk.size();
	}


	/**
	 * Same family check and first-field rule as getLookupTableName, applied to condizionep2.
	 */
	public String getLookupAlternativeTableName() {

		String lookUpTableName = "";
		if (getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_ITEMS || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ ) {
			StringTokenizer stk = new StringTokenizer(getCondizionep2(), FIELD_VALUES_SEPARATOR);
			if (stk.size() >= 1) lookUpTableName = stk.getString(1);
		}
		return lookUpTableName;
	}

	/**
	 * For the multi-lookup family only: condizionep2 is split into "||" entries, and the first "|"
	 * field of each is collected in order.
	 */
	public Vector<String> getLookupAlternativeTableNames() {

		Vector<String> lookUpTableNames = new Vector<String>();
		if (getMacroTipo() == MACRO_TIPO_RISPOSTA_MULTI_LOOKUP) {
			getCondizionep1();
			StringTokenizer tables = new StringTokenizer(getCondizionep2(), MULTI_VALUES_SEPARATOR);

			if (tables.size() >= 1) 
			{
				for (int i = 1; i <= tables.size(); i++)
				{
					StringTokenizer tablesParam = new StringTokenizer(tables.getString(i), FIELD_VALUES_SEPARATOR);
					if (tablesParam.size() >= 1) lookUpTableNames.add(tablesParam.getString(1));
				}
			}

		}
		return lookUpTableNames;
	}

	/**
	 * Looks only at the first id from getReferenceLookupQuestionId and returns true when it is 0
	 * or more. An empty list gives false, as does a first entry of -1, the fallback a single
	 * lookup stores for a missing or unreadable id.
	 */
	public boolean isReferenced() {

		boolean bRet = false;
		Vector<Integer> vLookupQIds = getReferenceLookupQuestionId();
		if (vLookupQIds.size() > 0) {
			if (vLookupQIds.get(0).intValue() >= 0) bRet = true;
			else                                    bRet = false;
		}
		return bRet;
	}

	/**
	 * Returns one id per referenced question, in condizionep1 order. In single-lookup families the
	 * first "||" block holds the table name before the id, so blocks "TAB|5|IDAREA" and "7|IDZONA"
	 * give [5, 7]. In the multi-lookup family, each "|||" entry's parts after the first are
	 * "id|value" pairs, and the first field of each pair is read. Other families give an empty
	 * Vector.
	 */
	public Vector<Integer> getReferenceLookupQuestionId() {

		Vector<Integer> vRet = new Vector<Integer>();

		if (getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_ITEMS || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ ) {
			String    sCondP1       = getCondizionep1();
			StringTokenizer stkMultiValues = new StringTokenizer(sCondP1, MULTI_VALUES_SEPARATOR);
			int multiFieldsIdx = 0;
			while (stkMultiValues.hasMoreElements()) {
				String fieldsValue = stkMultiValues.nextString(); // id1|1|IDAREA
				int idd = -1;
				StringTokenizer stk = new StringTokenizer(fieldsValue, FIELD_VALUES_SEPARATOR);
				// The counter marks only the very first block as the one holding the table name;
				// without it, later blocks would read their value field as the id.
				if (multiFieldsIdx == 0) {
					// Nel primo blocco l'IDD e' il secondo campo, negli altri il primo
					if (stk.size() >= 2) idd = NumberUtil.convertStringToInteger(stk.getString(2), -1);
				} else {
					if (stk.size() >= 1) idd = NumberUtil.convertStringToInteger(stk.getString(1), -1);
				}
				// Added even when it is -1, so positions line up one-to-one with
				// getReferenceLookupTabgenValRef, which walks the same blocks and adds exactly one
				// entry per block.
				vRet.add(Integer.valueOf(idd));
				multiFieldsIdx++;
			}
		} else if (getMacroTipo() == MACRO_TIPO_RISPOSTA_MULTI_LOOKUP ) {

			String    sCondP1       = getCondizionep1();

			StringTokenizer stkMultiValues = new StringTokenizer(sCondP1, TRIPLE_VALUES_SEPARATOR);
			while (stkMultiValues.hasMoreElements()) {
				String fieldsValue = stkMultiValues.nextString(); // id1|1|IDAREA
				StringTokenizer stk = new StringTokenizer(fieldsValue, MULTI_VALUES_SEPARATOR);
				if (stk.size() >= 2) {
					// Starts at part 2 because part 1 is the table name.
					for (int i = 2; i <= stk.size(); i++)
					{
						StringTokenizer values = new StringTokenizer(stk.getString(i), FIELD_VALUES_SEPARATOR);
						if (values.size() >= 1) vRet.add(Integer.valueOf(NumberUtil.convertStringToInteger(values.getString(1))));
					}
				}
			}
		}
		return vRet;
	}

	/**
	 * Replaces "&" with "|||" first, so the entries of all blocks are scanned in one pass. Entries
	 * are picked with startsWith(tabName), so an entry whose table name only begins with tabName
	 * is also picked. No family check is made here.
	 */
	public Vector<Integer> getReferenceLookupQuestionIdOfTable(String tabName) {

		Vector<Integer> vRet = new Vector<Integer>();


		String sCondP1 = getCondizionep1();
		StringTokenizer stkMultiValues = new StringTokenizer(sCondP1.replace(MULTI_LOOKUP_TABLES_BLOCK_SEPARATOR, TRIPLE_VALUES_SEPARATOR), TRIPLE_VALUES_SEPARATOR);
		while (stkMultiValues.hasMoreElements()) {
			String fieldsValue = stkMultiValues.nextString(); // id1|1|IDAREA
			if (fieldsValue.startsWith(tabName)) {
				StringTokenizer stk = new StringTokenizer(fieldsValue, MULTI_VALUES_SEPARATOR);
				if (stk.size() >= 2) {
					for (int i = 2; i <= stk.size(); i++)
					{
						StringTokenizer values = new StringTokenizer(stk.getString(i), FIELD_VALUES_SEPARATOR);
						if (values.size() >= 1) vRet.add(Integer.valueOf(NumberUtil.convertStringToInteger(values.getString(1))));
					}
				}
			}
		}


		return vRet;
	}

	/**
	 * Companion of getReferenceLookupQuestionId for the value field: in the first block it is
	 * field 3 and in later blocks field 2, so "TAB|5|IDAREA" and "7|IDZONA" give ["IDAREA",
	 * "IDZONA"]. A block missing that field adds "" to keep positions aligned.
	 */
	public Vector<String> getReferenceLookupTabgenValRef() {

		Vector<String> vRet = new Vector<String>();

		if (getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_ITEMS || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ ) {
			String    sCondP1       = getCondizionep1();
			StringTokenizer stkMultiValues = new StringTokenizer(sCondP1, MULTI_VALUES_SEPARATOR);
			int multiFieldsIdx = 0;
			while (stkMultiValues.hasMoreElements()) {
				String fieldsValue = stkMultiValues.nextString(); // id1|1|IDAREA
				String valXX = "";
				StringTokenizer stk = new StringTokenizer(fieldsValue, FIELD_VALUES_SEPARATOR);
				if (multiFieldsIdx == 0) {
					// Nel primo blocco il valore e' il terzo campo, negli altri il secondo
					if (stk.size() >= 3) valXX = stk.getString(3);
				} else {
					if (stk.size() >= 2) valXX = stk.getString(2);
				}
				vRet.add(valXX);
				multiFieldsIdx++;
			}
		}
		return vRet;
	}

	/**
	 * Same entry selection as getReferenceLookupQuestionIdOfTable, but it takes the second field
	 * of each "id|value" pair and skips pairs with fewer than two fields. Its result can therefore
	 * be shorter than the id list for the same table.
	 */
	public Vector<String> getReferenceLookupTabgenValRefOfTable(String tabName) {

		Vector<String> vRet = new Vector<String>();

		String sCondP1 = getCondizionep1();
		StringTokenizer stkMultiValues = new StringTokenizer(sCondP1.replace(MULTI_LOOKUP_TABLES_BLOCK_SEPARATOR, TRIPLE_VALUES_SEPARATOR), TRIPLE_VALUES_SEPARATOR);
		while (stkMultiValues.hasMoreElements()) {
			String fieldsValue = stkMultiValues.nextString(); // id1|1|IDAREA
			if (fieldsValue.startsWith(tabName)) {
				StringTokenizer stk = new StringTokenizer(fieldsValue, MULTI_VALUES_SEPARATOR);
				Log.println("getReferenceLookupTabgenValRefOfTable " +fieldsValue);
				if (stk.size() >= 2) {
					for (int i = 2; i <= stk.size(); i++)
					{
						StringTokenizer values = new StringTokenizer(stk.getString(i), FIELD_VALUES_SEPARATOR);
						if (values.size() >= 2) {
							vRet.add(values.getString(2));

							Log.println("getReferenceLookupTabgenValRefOfTable " +values.getString(2));
						}
					}
				}
			}

		}
		return vRet;
	}

	/**
	 * Like the other tag flags, this is true only for the listed tipo codes when condizione holds
	 * the tag with a pipe on each side; a tag written without its leading pipe is not found.
	 */
	public boolean isBarcodeAcquireObligatory() {

		boolean bRet = false;
		if ((getTipo() == TIPO_RISPOSTA_LIBERA_TESTO || getTipo() == TIPO_RISPOSTA_LOOKUP || getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_MESSAGE)  && condizione.indexOf("|BC|") >= 0) bRet = true;
		return bRet;
	}

	/**
	 * Only the lookup-message code (130) can enable search.
	 */
	public boolean isLookupSearchEnable() {

		boolean bRet = false;
		if (getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_MESSAGE                                     && condizione.indexOf("|SRC|") >= 0) bRet = true;
		return bRet;
	}
	
	
	public boolean isBarcodeAcquireOptional() {

		boolean bRet = false;
		if ((getTipo() == TIPO_RISPOSTA_LIBERA_TESTO || getTipo() == TIPO_RISPOSTA_LOOKUP || getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_MESSAGE) && condizione.indexOf("|BO|") >= 0) bRet = true;
		return bRet;
	}


	/**
	 * Unlike the acquire flags, the lookup-message code is not accepted here.
	 */
	public boolean isBarcodeFrontCamera() {

		boolean bRet = false;
		if ((getTipo() == TIPO_RISPOSTA_LIBERA_TESTO || getTipo() == TIPO_RISPOSTA_LOOKUP) && condizione.indexOf("|CF|") >= 0) bRet = true;
		return bRet;
	}
	
	/**
	 * Checked independently of "|CFP|", so both orientation flags can be true at the same time.
	 */
	public boolean isBarcodeCameraForceLandscape() {

		boolean bRet = false;
		if ((getTipo() == TIPO_RISPOSTA_LIBERA_TESTO || getTipo() == TIPO_RISPOSTA_LOOKUP) && condizione.indexOf("|CFL|") >= 0) bRet = true;
		return bRet;
	}
	
	public boolean isBarcodeCameraForcePortrait() {

		boolean bRet = false;
		if ((getTipo() == TIPO_RISPOSTA_LIBERA_TESTO || getTipo() == TIPO_RISPOSTA_LOOKUP) && condizione.indexOf("|CFP|") >= 0) bRet = true;
		return bRet;
	}
	
	/**
	 * Accepted only for free text answers.
	 */
	public boolean isBarcodeBulkMode() {

		boolean bRet = false;
		if ((getTipo() == TIPO_RISPOSTA_LIBERA_TESTO) && condizione.indexOf("|BB|") >= 0) bRet = true;
		return bRet;
	}
	
	public boolean isCameraAutostart() {

		boolean bRet = false;
		if ((getTipo() == TIPO_RISPOSTA_LIBERA_TESTO || getTipo() == TIPO_RISPOSTA_LOOKUP) && condizione.indexOf("|CA|") >= 0) bRet = true;
		return bRet;
	}
	
	/**
	 * Obligatory ("|NF|") and optional ("|NO|") are separate tags and can both be present.
	 */
	public boolean isNfcAcquireObligatory() {
		boolean bRet = false;
		if (getTipo() == TIPO_RISPOSTA_LIBERA_TESTO  && condizione.indexOf("|NF|")       >= 0) bRet = true;
		return bRet;
	}
	
	public boolean isNfcAcquireOptional() {
		boolean bRet = false;
		if (getTipo() == TIPO_RISPOSTA_LIBERA_TESTO  && condizione.indexOf("|NO|")       >= 0) bRet = true;
		return bRet;
	}
	
	
	/**
	 * Also accepts the parameterised form, so "|MF:GPS|" makes acquisition obligatory as well.
	 */
	public boolean isMapsAddressAcquireObligatory() {
		boolean bRet = false;
		if (getTipo() == TIPO_RISPOSTA_LIBERA_TESTO  &&  ( condizione.indexOf("|MF|")       >= 0 ||  condizione.indexOf("|MF:")       >= 0) ) bRet = true;
		return bRet;
	}
	
	public boolean isMapsAddressAcquireOptional() {
		boolean bRet = false;
		if (getTipo() == TIPO_RISPOSTA_LIBERA_TESTO  && ( condizione.indexOf("|MO|")       >= 0 ||  condizione.indexOf("|MO:")       >= 0)) bRet = true;
		return bRet;
	}
	
	/**
	 * Unlike the two address flags, no tipo check is made. matches() must cover the whole string,
	 * hence the leading and trailing ".*"; "|MF:GPS|" and "|MO:GPS|" both match.
	 */
	public boolean isMapsAddressAcquireForceGPSProvider() {
		// |MF:GPS| o |MO:GPS| in qualsiasi punto della condizione
		return (condizione.matches(".*\\|M[O,F]:GPS\\|.*"));
	}
	
	
	
	public boolean isMasked() {
		boolean bRet = false;
		if (getTipo() == TIPO_RISPOSTA_LIBERA_TESTO  && condizione.indexOf("|MK|") >= 0) bRet = true;
		return bRet;
	}

	/**
	 * Applies to every family except FUNZIONE; the same rule holds for the amount, scanner,
	 * summary and auto-next flags.
	 */
	public boolean isReadOnly() {
		boolean bRet = false;
		if (getMacroTipo() != MACRO_TIPO_FUNZIONE && condizione.indexOf("|RO|") >= 0) bRet = true;
		return bRet;
	}

	public boolean isAmountFieldPresent() {
		boolean bRet = false;
		if (getMacroTipo() != MACRO_TIPO_FUNZIONE && condizione.indexOf("|TO|") >= 0) bRet = true;
		return bRet;
	}

	public boolean isScannerAcquire() {
		boolean bRet = false;
		if (getMacroTipo() != MACRO_TIPO_FUNZIONE && condizione.indexOf("|SC|") >= 0) bRet = true;
		return bRet;
	}

	/**
	 * Accepts either the bare tag or the "|P:" form that carries a field list.
	 */
	public boolean isSummaryPresent() {
		boolean bRet = false;
		if (getMacroTipo() != MACRO_TIPO_FUNZIONE && (condizione.indexOf("|P|") >= 0 || condizione.indexOf("|P:") >= 0)) bRet = true;
		return bRet;
	}
	
	
	/**
	 * Reads the comma list after "|P:" up to the next pipe, so "|RO|P:1,3,4|" gives [1, 3, 4].
	 * When only "|P|" is present, indexOf returns -1 and indexStart becomes 2, below the tag
	 * length of 3, so the list stays empty. The other tag parsers below use this same guard.
	 */
	public Vector<Integer> getSummaryTabGenFields() {
		Vector<Integer> vRet = new Vector<Integer>();
		if (isSummaryPresent()) {
			// |P:1,2,3,4| : elenco dei campi della tabgen da mostrare nel summary
			String tag = "|P:";
			int indexStart = condizione.indexOf(tag) + tag.length();
			int indexEnd   = condizione.indexOf("|", indexStart);
			if (indexStart >= tag.length()) {
				String fieldList = condizione.substring(indexStart, indexEnd);
				Log.println("FIELD LIST: " + fieldList);
				StringTokenizer stk = new StringTokenizer(fieldList, ",");
				while (stk.hasMoreElements()) {
				    vRet.add(Integer.valueOf(NumberUtil.convertStringToInteger(stk.nextString())));
				}	
			}	
		}
		return vRet;
	}
	
	
	
	public boolean isAutoNext() {
		boolean bRet = false;
		if (getMacroTipo() != MACRO_TIPO_FUNZIONE && condizione.indexOf("|AN|") >= 0) bRet = true;
		return bRet;
	}

	public boolean isMapsPresentation() {
		boolean bRet = false;
		if (getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_CHIUSA_SINGOLA && (condizione.indexOf("|MP|") >= 0 || condizione.indexOf("|MP:") >= 0)) bRet = true;
		return bRet;
	}
	
	
	/**
	 * Defaults to 10000. "|MP:250|" gives 250, while a bare "|MP|" keeps 10000 because indexStart
	 * becomes 3, below the tag length of 4.
	 */
	public int getMapsPresentationMaxDistanceMeters()  {
		int iRet = 10000;
		if (isMapsPresentation()) { // |MP:20|
			String tag = "|MP:";
			int indexStart = condizione.indexOf(tag) + tag.length();
			int indexEnd   = condizione.indexOf("|", indexStart);
			if (indexStart >= tag.length()) {
				String meters = condizione.substring(indexStart, indexEnd);
				iRet = NumberUtil.convertStringToInteger(meters);
			}	
		}	
		return iRet;
	}
	
	
	
	/**
	 * Only for tipo 12. The default is 1, and 1 is also the fallback for non-numeric text, so
	 * "|LFI:2|" gives 2 and "|LFI:x|" gives 1.
	 */
	public int getLookupSearchFieldIndex()  {
		int iRet = 1;
		if (getTipo() == TIPO_RISPOSTA_LOOKUP) { // |LFI:2|
			String tag = "|LFI:";
			int indexStart = condizione.indexOf(tag) + tag.length();
			int indexEnd   = condizione.indexOf("|", indexStart);
			if (indexStart >= tag.length()) {
				iRet = NumberUtil.convertStringToInteger(condizione.substring(indexStart, indexEnd), 1);
			}	
		}	
		return iRet;
	}
	

	/**
	 * Same parsing as getLookupSearchFieldIndex with the "|LFO:" tag, but it applies to all four
	 * single-lookup families.
	 */
	public int getLookupOrderFieldIndex()  {
		int iRet = 1;
		if (getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_ITEMS) { // |LFO:2|
			String tag = "|LFO:";
			int indexStart = condizione.indexOf(tag) + tag.length();
			int indexEnd   = condizione.indexOf("|", indexStart);
			if (indexStart >= tag.length()) {
				iRet = NumberUtil.convertStringToInteger(condizione.substring(indexStart, indexEnd), 1);
			}	
		}
		return iRet;
	}
	
	/**
	 * Descending order is enabled only for the same four families that getLookupOrderFieldIndex
	 * covers.
	 */
	public boolean isLookupOrderDesc() {
		boolean bRet = false;
		if ((getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA || getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_ITEMS) && condizione.indexOf("|DESC|") >= 0) bRet = true;
		return bRet;
	}
	
	

	/**
	 * No tipo check, so the tag works on any question; isClearOnEnter, isStopBack and
	 * isHeaderOmittedInSummary behave the same way.
	 */
	public boolean isHideNextMenu() {
		boolean bRet = false;
		if (condizione.indexOf("|HNM|") >= 0) bRet = true;
		return bRet;
	}

	/**
	 * Accepted only for tipo 12, like isLookupNumberInputType.
	 */
	public boolean isLookupExplodeOnStart() {
		boolean bRet = false;
		if (getTipo() == TIPO_RISPOSTA_LOOKUP && condizione.indexOf("|LX|") >= 0) bRet = true;
		return bRet;
	}
	
	public boolean isLookupNumberInputType() {
		boolean bRet = false;
		if (getTipo() == TIPO_RISPOSTA_LOOKUP && condizione.indexOf("|LN|") >= 0) bRet = true;
		return bRet;
	}
	

	public boolean isClearOnEnter() {
		boolean bRet = false;
		if (condizione.indexOf("|CLE|") >= 0) bRet = true;
		return bRet;
	}
	
	public boolean isStopBack() {
		boolean bRet = false;
		if (condizione.indexOf("|STB|") >= 0) bRet = true;
		return bRet;
	}

	/**
	 * Accepted only for photo questions (tipo 15).
	 */
	public boolean isPhotoPickFromGallery() {
		boolean bRet = false;
		if (getTipo() == TIPO_RISPOSTA_FOTO && condizione.indexOf("|PHG|") >= 0) bRet = true;
		return bRet;
	}


	public boolean isHeaderOmittedInSummary() {
		boolean bRet = false;
		if (condizione.indexOf("|PNH|") >= 0) bRet = true;
		return bRet;
	}

	/**
	 * Accepted only for the acquisition family, like isAnswerItemsTopInMultiAcq.
	 */
	public boolean isAnswerItemsRequiredInMultiAcq() {
		boolean bRet = false;
		if (getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ && condizione.indexOf("|RQI|") >= 0) bRet = true;
		return bRet;
	}
	
	public boolean isAnswerItemsTopInMultiAcq() {
		boolean bRet = false;
		if (getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ && condizione.indexOf("|RBF|") >= 0) bRet = true;
		return bRet;
	}
	
	/**
	 * The whole of azionep1 goes through Integer.parseInt. Non-numeric text, surrounding spaces,
	 * null, or any other family gives 0.
	 */
	public int getIdgrAcq() {
		int idgracq = 0;
		if (getMacroTipo() == MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ) {
			try { idgracq = Integer.parseInt(getAzionep1()); } catch (Exception e) {}
		}
		return idgracq;
	}
	
	

	/**
	 * Tests run in order and the first match wins; since no code appears in two tests, order does
	 * not change results. For example, tipo 129 gives 8, tipo 161 gives 9, and tipo 6 (TIME),
	 * which no test lists, falls through to the free family 2.
	 */
	public int getMacroTipo() {

		int iRet = 0;
		if      (getTipo() == TIPO_RISPOSTA_SINGOLA       || getTipo() == TIPO_RISPOSTA_MULTIPLA)       iRet = MACRO_TIPO_RISPOSTA_ITEMS;
		else if (getTipo() == TIPO_RISPOSTA_FUNZIONE)                         				    		iRet = MACRO_TIPO_FUNZIONE;
		else if (getTipo() == TIPO_RISPOSTA_GRIGLIA_INTERA || getTipo() == TIPO_RISPOSTA_GRIGLIA_DECIMALE || getTipo() == TIPO_RISPOSTA_GRIGLIA_TESTUALE)  iRet = MACRO_TIPO_RISPOSTA_GRIGLIA;
		else if (getTipo() == TIPO_RISPOSTA_LIBERA_TESTO || getTipo() == TIPO_RISPOSTA_LIBERA_MEMO || getTipo() == TIPO_RISPOSTA_LIBERA_INTERA  || getTipo() == TIPO_RISPOSTA_LIBERA_DECIMALE)  iRet = MACRO_TIPO_RISPOSTA_LIBERA;
		else if (getTipo() == TIPO_RISPOSTA_SIGN          || getTipo() == TIPO_RISPOSTA_FREEDRAW)       iRet = MACRO_TIPO_RISPOSTA_DRAW;
		else if (getTipo() == TIPO_RISPOSTA_FOTO)                                                       iRet = MACRO_TIPO_RISPOSTA_MEDIA;
		else if (getTipo() == TIPO_RISPOSTA_LOOKUP)      	                                            iRet = MACRO_TIPO_RISPOSTA_LOOKUP;
		else if (getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_CHIUSA_MULTI || getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_CHIUSA_SINGOLA || getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_MESSAGE )      		  iRet = MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_ITEMS;
		else if (getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_TESTUALE || getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_INTERA || getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DECIMALE 
				|| getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DATE|| getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_TIME
				|| getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_MEMO)   iRet = MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA;
		else if (getTipo() == TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ || getTipo() == TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ_FRM) iRet = MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ;

		else if (getTipo() == TIPO_RISPOSTA_SUMMARY)      iRet = MACRO_TIPO_SUMMARY;

		else if (getTipo() == TIPO_RISPOSTA_MULTI_LOOKUP_EVENTI)      iRet = MACRO_TIPO_RISPOSTA_MULTI_LOOKUP;
		
		else                                              iRet = MACRO_TIPO_RISPOSTA_LIBERA;

		return iRet;
	}


	/**
	 * Free integer and decimal types read "min|max" from condizionep1, and numeric grid types read
	 * it from azionep2, so "5|120" gives 5. Other types, a missing field or unparsable text give
	 * 0.
	 */
	public double getRangeMin() {

		double rangeMin = 0;
		if (getTipo() == TIPO_RISPOSTA_LIBERA_DECIMALE || getTipo() == TIPO_RISPOSTA_LIBERA_INTERA) {
			StringTokenizer stk = new StringTokenizer(getCondizionep1(), FIELD_VALUES_SEPARATOR);
			if (stk.size() >= 1) rangeMin = NumberUtil.convertStringToDouble(stk.getString(1), 0);
		} else if (getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_INTERA   || getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DECIMALE   || getTipo() == TIPO_RISPOSTA_GRIGLIA_INTERA  || getTipo() == TIPO_RISPOSTA_GRIGLIA_DECIMALE) {
			StringTokenizer stk = new StringTokenizer(getAzionep2(), FIELD_VALUES_SEPARATOR);
			if (stk.size() >= 1) rangeMin = NumberUtil.convertStringToDouble(stk.getString(1), 0);
		}
		return rangeMin;
	}

	/**
	 * Same sources as getRangeMin but reads field 2, so "5|120" gives 120; a range holding a
	 * single field gives 0.
	 */
	public double getRangeMax() {

		double rangeMax = 0;
		if (getTipo() == TIPO_RISPOSTA_LIBERA_DECIMALE || getTipo() == TIPO_RISPOSTA_LIBERA_INTERA) {
			StringTokenizer stk = new StringTokenizer(getCondizionep1(), FIELD_VALUES_SEPARATOR);
			if (stk.size() >= 2) rangeMax = NumberUtil.convertStringToDouble(stk.getString(2), 0);
		} else if (getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_INTERA   || getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DECIMALE   || getTipo() == TIPO_RISPOSTA_GRIGLIA_INTERA  || getTipo() == TIPO_RISPOSTA_GRIGLIA_DECIMALE ) {
			StringTokenizer stk = new StringTokenizer(getAzionep2(), FIELD_VALUES_SEPARATOR);
			if (stk.size() >= 2) rangeMax = NumberUtil.convertStringToDouble(stk.getString(2), 0);
		}
		return rangeMax;
	}

	/**
	 * Text, memo and text or memo grid types read "min|max" from azione, so "3|50" gives 3; any
	 * other type, or text that does not parse, gives 0.
	 */
	public int getMinChars() {

		int minChars = 0;
		if (getTipo() == TIPO_RISPOSTA_LIBERA_TESTO || getTipo() == TIPO_RISPOSTA_LIBERA_MEMO || getTipo() == TIPO_RISPOSTA_GRIGLIA_TESTUALE || getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_TESTUALE || getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_MEMO) {
			StringTokenizer stk = new StringTokenizer(getAzione(), FIELD_VALUES_SEPARATOR);
			if (stk.size() >= 1) minChars = NumberUtil.convertStringToInteger(stk.getString(1), 0);
		}
		return minChars;
	}

	/**
	 * Reads field 2 of the same "min|max" string in azione, so "3|50" gives 50.
	 */
	public int getMaxChars() {

		int maxChars = 0;
		if (getTipo() == TIPO_RISPOSTA_LIBERA_TESTO || getTipo() == TIPO_RISPOSTA_LIBERA_MEMO || getTipo() == TIPO_RISPOSTA_GRIGLIA_TESTUALE || getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_TESTUALE || getTipo() == TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_MEMO) {
			StringTokenizer stk = new StringTokenizer(getAzione(), FIELD_VALUES_SEPARATOR);
			if (stk.size() >= 2) maxChars = NumberUtil.convertStringToInteger(stk.getString(2), 0);
		}
		return maxChars;
	}


	/* --------------------------------------
	 	Utilities
	 -------------------------------------- */
	public String toXML() {
		// No XML is produced; every call returns "".
		return "";
	}

	/**
	 * Orders by qorder ascending and ignores compareType; qorder 3 against 7 gives -1, and equal
	 * values give 0. other must be a Question, or the cast throws ClassCastException.
	 */
	public int compare(Object other, int compareType) {
		int iRet = 0;
		if      (getQorder() < ((Question)other).getQorder()) iRet = -1;
		else if (getQorder() > ((Question)other).getQorder()) iRet = 1;
		return iRet;
	}

	public String toString() {
		// Uses the current desc, not originalDesc, so desc "Colore" with idd 12 prints "Colore
		// (12)".
		return getDesc() + " (" + getIdd() + ")";
	}

}
