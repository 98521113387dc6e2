/*
 * Builds the upload text for the server from the locally modified records of five tables: answers,
 * answersext, answersgroups, gpstracker and calendardata, in that order, after a VERSION=1 line.
 * Every table section has the same layout. It starts with a TH line holding the table name and
 * record count, then a T line with the name, TF and TFT lines with field names and one type code
 * per field, and TKF and TKT lines for the key fields. Then come three lines per record: RO=0, V
 * with all values, and VK with the key values. Values are joined with |?| and every line ends in a
 * newline.
 */
package com.belsaro.smartcrm.android.sync;

import android.content.Context;

import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.dao.DAOAnswers;
import com.belsaro.smartcrm.android.dao.DAOAnswersExt;
import com.belsaro.smartcrm.android.dao.DAOAnswersGroups;
import com.belsaro.smartcrm.android.dao.DAOCalendarData;
import com.belsaro.smartcrm.android.dao.DAOGpsData;
import com.belsaro.smartcrm.android.model.Answer;
import com.belsaro.smartcrm.android.model.AnswerExt;
import com.belsaro.smartcrm.android.model.AnswerGroup;
import com.belsaro.smartcrm.android.model.CalendarData;
import com.belsaro.smartcrm.android.model.GpsData;

import java.util.Vector;

/**
 * Keeps no record data between calls, because every unloadData call fetches the modified records
 * from the DAOs again through AppDb.
 */
class OutputWriter {

	/**
	 * The progress listener is optional, and every callback site checks it for null. Writing
	 * therefore works with no listener set or after removeOutputWriterListener.
	 */
	private OutputWriterListener owl = null;
	private Context context = null;

	public OutputWriter(Context context){
		this.context = context;
	}

	public void setOutputWriterListener(OutputWriterListener owl) {
		this.owl = owl;
	}

	public void removeOutputWriterListener() {
		this.owl = null;
	}

	/**
	 * Prepara i dati da trasferire
	 * @return StringBuffer pronto per essere inoltrato al Server come file di upload
	 */
	public StringBuffer unloadData(){

		StringBuffer sData = new StringBuffer();
		sData.setLength(0);

		// The version line is written once, before any table section, and the sections then follow
		// in a fixed order, from answers first to calendardata last.
		sData.append("VERSION=1\n");
		sData.append(unloadAnswers().toString());
		sData.append(unloadAnswersExt().toString());
        sData.append(unloadAnswersGroups().toString());
        sData.append(unloadGpsTracker().toString());
		sData.append(unloadCalendarData().toString());
		return sData;
	}

    /************************************************************************************************
     *
     * FUNZIONI DI UPLOAD RIFERITI AD OGNI TABELLA
     *
    ************************************************************************************************/

    /**
     * Prepara i dati modificati della tabella indicata.
     *        Per ogni record vengono scritte tre righe:
     *              RO (ReadOnly = 0)
     *              V  (Value)
     *              VK (Valori chiave)
     * La stringa ritornata e' gia' nel formato corretto per il web service
     */
	private StringBuffer unloadAnswersGroups(){

		StringBuffer sb = new StringBuffer();
		String sTH;
		String sT;
		String sTF;
		String sTFT;
		String sTKF;
		String sTKT;
		DAOAnswersGroups dao = AppDb.getInstance().getDAOFactory().getDAOAnswersGroups();
		// The TH count comes from the same Vector the loop walks, so the header count always
		// equals the number of RO/V/VK triples that follow. With no modified records the section
		// is just the six header lines, and the listener is never called.
		Vector vData = dao.getModifiedRecord();

		// Scrive Header
		sTH = "TH=answersgroups|?|"+ vData.size() + "\n";
		// For two modified groups this writes TH=answersgroups|?|2, and the whole section becomes
		// 6 header lines plus 2 × 3 record lines, 12 lines in all.
		sb.append(sTH);

		// Scrive il tracciato del record
		sT = "T=answersgroups\n";
		sb.append(sT);

		// Field names in TF, type codes in TFT and values in each V line match by position, so
		// adding or moving a field means changing all three together. TKF, TKT and VK follow the
		// same rule for the key fields.
		sTF = "TF=idq|?|idgr|?|dttimestart|?|dtttimeend\n";
		sb.append(sTF);
		sTFT = "TFT=1|?|1|?|3|?|3\n";
		sb.append(sTFT);

		// Scrive i campi chiave
		sTKF = "TKF=idq|?|idgr\n";
		sb.append(sTKF);

		sTKT = "TKT=1|?|1\n";
		sb.append(sTKT);

		// Prepara Stringa di valori oppure Stringa chiave
		int numRecTab  = 0;
		String sRO = null;
		String sV = null;
		String sVK = null;
		int s = vData.size();

		for (int i = 0; i < s; i++) {
			// The count starts at 1, so the listener receives 1 for the first record and the table
			// size for the last.
			numRecTab++;
			AnswerGroup ag = (AnswerGroup) vData.elementAt(i);
			sRO = "RO=0\n";
			// Values are joined by string concatenation, so a getter that returns a null reference
			// shows up as the text null in the line.
			sV = "V=" + ag.getIdq()
                    + "|?|" + ag.getIdgr()
                    + "|?|" + ag.getDttimestart()
                    + "|?|" + ag.getDtttimeend()
                    + "\n";
			// VK repeats, in TKF order, key values that are already present in V.
			sVK  =  "VK=" + ag.getIdq()
                    + "|?|" + ag.getIdgr()
                    + "\n";
			sb.append(sRO);
			sb.append(sV);
			sb.append(sVK);
			if (owl != null) owl.onProcessOutRecord("answersgroups", numRecTab);
		}

		return sb;
	}

    /**
     * Prepara i dati modificati della tabella indicata.
     *        Per ogni record vengono scritte tre righe:
     *              RO (ReadOnly = 0)
     *              V  (Value)
     *              VK (Valori chiave)
     * La stringa ritornata e' gia' nel formato corretto per il web service
     */
	private StringBuffer unloadAnswers(){

		StringBuffer sb = new StringBuffer();
		String sTH;
		String sT;
		String sTF;
		String sTFT;
		String sTKF;
		String sTKT;
		DAOAnswers dao = AppDb.getInstance().getDAOFactory().getDAOAnswers();
		// Same layout as answersgroups, but with the three-part key idq, idgr, idd, so both TKT
		// and VK carry three entries.
		Vector vData = dao.getModifiedRecord();

		// Scrive Header
		sTH = "TH=answers|?|"+ vData.size() + "\n";
		sb.append(sTH);

		// Scrive il tracciato del record
		sT = "T=answers\n";
		sb.append(sT);

		sTF = "TF=idq|?|idgr|?|idd|?|val|?|dttime\n";
		sb.append(sTF);
		sTFT = "TFT=1|?|1|?|1|?|3|?|3\n";
		sb.append(sTFT);

		// Scrive i campi chiave
		sTKF = "TKF=idq|?|idgr|?|idd\n";
		sb.append(sTKF);

		sTKT = "TKT=1|?|1|?|1\n";
		sb.append(sTKT);

		// Prepara Stringa di valori oppure Stringa chiave
		int numRecTab  = 0;
		String sRO = null;
		String sV = null;
		String sVK = null;
		int s = vData.size();

		for (int i = 0; i < s; i++) {
			numRecTab++;
			Answer answer = (Answer) vData.elementAt(i);
			sRO = "RO=0\n";
			sV = "V=" + answer.getIdq()
                    + "|?|" + answer.getIdgr()
                    + "|?|" + answer.getIdd()
                    + "|?|" + answer.getVal()
                    + "|?|" + answer.getDttime()
                    + "\n";
			sVK  =  "VK=" + answer.getIdq()
                    + "|?|" + answer.getIdgr()
                    + "|?|" + answer.getIdd()
                    + "\n";
			sb.append(sRO);
			sb.append(sV);
			sb.append(sVK);
			if (owl != null) owl.onProcessOutRecord("answers", numRecTab);
		}

		return sb;
	}

    /**
     * Calendar records carry many fields but are keyed on eventkey alone, so VK holds a single
     * value.
     */
    private StringBuffer unloadCalendarData(){

        StringBuffer sb = new StringBuffer();
        String sTH;
        String sT;
        String sTF;
        String sTFT;
        String sTKF;
        String sTKT;
        DAOCalendarData dao = AppDb.getInstance().getDAOFactory().getDAOCalendarData();
        Vector vData = dao.getModifiedRecord();

        // Scrive Header
        sTH = "TH=calendardata|?|"+ vData.size() + "\n";
        sb.append(sTH);

        // Scrive il tracciato del record
        sT = "T=calendardata\n";
        sb.append(sT);

        // The 18 names listed here line up in order with the 18 getters concatenated into V below.
        sTF = "TF=eventkey|?|tabname|?|reckey|?|tgval|?|startdate|?|starttime|?|enddate|?|endtime|?|color|?|custom1|?|custom2|?|custom3|?|custom4|?|custom5|?|flag1|?|flag2|?|flag3|?|op\n";
        sb.append(sTF);
        sTFT = "TFT=3|?|3|?|3|?|3|?|3|?|3|?|3|?|3|?|3|?|3|?|3|?|3|?|3|?|3|?|1|?|1|?|1|?|1\n";
        sb.append(sTFT);

        // Scrive i campi chiave
        sTKF = "TKF=eventkey\n";
        sb.append(sTKF);

        sTKT = "TKT=3\n";
        sb.append(sTKT);

        // Prepara Stringa di valori oppure Stringa chiave
        int numRecTab  = 0;
        String sRO = null;
        String sV = null;
        String sVK = null;
        int s = vData.size();

        for (int i = 0; i < s; i++) {
            numRecTab++;
            CalendarData calendarData = (CalendarData) vData.elementAt(i);
            sRO = "RO=0\n";
            sV = "V=" + calendarData.getEventkey()
                    + "|?|" + calendarData.getTabname()
                    + "|?|" + calendarData.getReckey()
                    + "|?|" + calendarData.getTgval()
                    + "|?|" + calendarData.getStartdate()
                    + "|?|" + calendarData.getStarttime()
                    + "|?|" + calendarData.getEnddate()
                    + "|?|" + calendarData.getEndtime()
                    + "|?|" + calendarData.getColor()
                    + "|?|" + calendarData.getCustom1()
                    + "|?|" + calendarData.getCustom2()
                    + "|?|" + calendarData.getCustom3()
                    + "|?|" + calendarData.getCustom4()
                    + "|?|" + calendarData.getCustom5()
                    + "|?|" + calendarData.getFlag1()
                    + "|?|" + calendarData.getFlag2()
                    + "|?|" + calendarData.getFlag3()
                    + "|?|" + calendarData.getOp()
                    + "\n";
            sVK  =  "VK=" + calendarData.getEventkey()
                    + "\n";
            sb.append(sRO);
            sb.append(sV);
            sb.append(sVK);
            if (owl != null) owl.onProcessOutRecord("calendardata", numRecTab);
        }

        return sb;
    }

    /**
     * GPS records are keyed on millis alone, so VK carries only that value.
     */
    private StringBuffer unloadGpsTracker() {

        StringBuffer sb = new StringBuffer();
        String sTH;
        String sT;
        String sTF;
        String sTFT;
        String sTKF;
        String sTKT;
        DAOGpsData dao = AppDb.getInstance().getDAOFactory().getDAOGpsData();
        Vector vData = dao.getModifiedRecord();

        // Scrive Header
        sTH = "TH=gpstracker|?|"+ vData.size() + "\n";
        sb.append(sTH);

        // Scrive il tracciato del record
        sT = "T=gpstracker\n";
        sb.append(sT);

        sTF = "TF=millis|?|latitude|?|longitude|?|altitude|?|speed|?|direction|?|distance|?|loctype\n";
        sb.append(sTF);
        sTFT = "TFT=3|?|2|?|2|?|2|?|2|?|2|?|2|?|1\n";
        sb.append(sTFT);

        // Scrive i campi chiave
        sTKF = "TKF=millis\n";
        sb.append(sTKF);

        sTKT = "TKT=3\n";
        sb.append(sTKT);

        // Prepara Stringa di valori oppure Stringa chiave
        int numRecTab  = 0;
        String sRO = null;
        String sV = null;
        String sVK = null;
        int s = vData.size();

        for (int i = 0; i < s; i++) {
            numRecTab++;
            GpsData trk = (GpsData) vData.elementAt(i);

            sRO = "RO=0\n";
            // Only millis through speed come from the record. Direction, distance and loctype are
            // written as the literal 0 for every row, while TF and TFT still list them, so each V
            // line keeps eight values.
            sV = "V=" + trk.getMillis()
                    + "|?|" + trk.getLatitude()
                    + "|?|" + trk.getLongitude()
                    + "|?|" + trk.getAltitude()
                    + "|?|" + trk.getSpeed()
                    + "|?|" + 0
                    + "|?|" + 0
                    + "|?|" + 0
                    + "\n";
            sVK  =  "VK=" + trk.getMillis()
                    + "\n";
            sb.append(sRO);
            sb.append(sV);
            sb.append(sVK);
            if (owl != null) owl.onProcessOutRecord("gpstracker", numRecTab);
        }

        return sb;
    }

	/**
	 * The key order here is idq, idd, idgr, progressivo, which differs from the idq, idgr order of
	 * answers. V follows the TF order, with idd before idgr.
	 */
	private StringBuffer unloadAnswersExt(){
		StringBuffer sb = new StringBuffer();
		String sTH;
		String sT;
		String sTF;
		String sTFT;
		String sTKF;
		String sTKT;
		DAOAnswersExt dao = AppDb.getInstance().getDAOFactory().getDAOAnswersExt();
		Vector vData = dao.getModifiedRecord();

		// Scrive Header
		sTH = "TH=answersext|?|"+ vData.size() + "\n";
		sb.append(sTH);

		// Scrive il tracciato del record
		sT = "T=answersext\n";
		sb.append(sT);

		// Ten names here must match the ten type codes in TFT and the ten values in V.
		sTF = "TF=idq|?|idd|?|idgr|?|progressivo|?|keyval|?|Val01|?|Val02|?|Val03|?|Val04|?|Val05\n";
		sb.append(sTF);
		sTFT = "TFT=1|?|1|?|1|?|1|?|3|?|3|?|3|?|3|?|3|?|3\n";
		sb.append(sTFT);

		// Scrive i campi chiave
		sTKF = "TKF=idq|?|idd|?|idgr|?|progressivo\n";
		sb.append(sTKF);

		sTKT = "TKT=1|?|1|?|1|?|1\n";
		sb.append(sTKT);

		// Prepara Stringa di valori oppure Stringa chiave
		int numRecTab  = 0;
		String sRO = null;
		String sV = null;
		String sVK = null;
		int s = vData.size();

		for (int i = 0; i < s; i++) {
			numRecTab++;
			AnswerExt answerExt = (AnswerExt) vData.elementAt(i);
			sRO = "RO=0\n";
			sV = "V=" + answerExt.getIdq()
                    + "|?|" + answerExt.getIdd()
                    + "|?|" + answerExt.getIdgr()
                    + "|?|" + answerExt.getProgressivo()
                    + "|?|" + answerExt.getKeyval()
                    + "|?|" + answerExt.getVal01()
                    + "|?|" + answerExt.getVal02()
                    + "|?|" + answerExt.getVal03()
                    + "|?|" + answerExt.getVal04()
                    + "|?|" + answerExt.getVal05()
                    + "\n";
			sVK  =  "VK=" + answerExt.getIdq()
                    + "|?|" + answerExt.getIdd()
                    + "|?|" + answerExt.getIdgr()
                    + "|?|" + answerExt.getProgressivo()
                    + "\n";
			sb.append(sRO);
			sb.append(sV);
			sb.append(sVK);
			if (owl != null) owl.onProcessOutRecord("answersext", numRecTab);
		}

		// unloadData appends this section right after answers and before answersgroups.
		return sb;
	}
}
