/*
 * Immutable record of one questionnairesdrafts row: two ids, a timestamp, a description and ten
 * custom text columns. The full constructor takes every column; the short one stores the draft's
 * file name in custom1 and empty strings in custom2 to custom10, and getDraftFileName reads it
 * back. toXML gives an empty string.
 */
package com.belsaro.smartcrm.android.model;

import com.belsaro.android.lib.modelinterface.ModelInterface;

import java.io.Serializable;

/**
 * A questionnairesdrafts row: a collection saved as a draft. The table has no file-name column,
 * so the name of the draft's file travels in custom1.
 */
public class QuestionnaireDraft implements ModelInterface, Serializable {

	private static final long serialVersionUID = -2390457115640380417L;

	private String custom1;
	private String custom10;
	private String custom2;
	private String custom3;
	private String custom4;
	private String custom5;
	private String custom6;
	private String custom7;
	private String custom8;
	private String custom9;
	private String datetime;
	private String descrizione;
	private int iddr;
	private int idq;

	/**
	 * Argument order puts custom10 right after custom1, so a value in the wrong slot lands
	 * silently in another column.
	 */
	public QuestionnaireDraft(String custom1, String custom10, String custom2, String custom3, String custom4,
			String custom5, String custom6, String custom7, String custom8, String custom9, String datetime,
			String descrizione, int iddr, int idq) {
		this.custom1 = custom1;
		this.custom10 = custom10;
		this.custom2 = custom2;
		this.custom3 = custom3;
		this.custom4 = custom4;
		this.custom5 = custom5;
		this.custom6 = custom6;
		this.custom7 = custom7;
		this.custom8 = custom8;
		this.custom9 = custom9;
		this.datetime = datetime;
		this.descrizione = descrizione;
		this.iddr = iddr;
		this.idq = idq;
	}

	/**
	 * Takes idq before iddr, the reverse of the full constructor's last two arguments.
	 */
	public QuestionnaireDraft(int idq, int iddr, String datetime, String descrizione, String draftFileName) {
		// The file name is the first argument, so it becomes custom1.
		this(draftFileName, "", "", "", "", "", "", "", "", "", datetime, descrizione, iddr, idq);
	}

	/**
	 * Same value as getCustom1.
	 */
	public String getDraftFileName() {
		return custom1;
	}

	public String getCustom1() {
		return custom1;
	}

	public String getCustom10() {
		return custom10;
	}

	public String getCustom2() {
		return custom2;
	}

	public String getCustom3() {
		return custom3;
	}

	public String getCustom4() {
		return custom4;
	}

	public String getCustom5() {
		return custom5;
	}

	public String getCustom6() {
		return custom6;
	}

	public String getCustom7() {
		return custom7;
	}

	public String getCustom8() {
		return custom8;
	}

	public String getCustom9() {
		return custom9;
	}

	public String getDatetime() {
		return datetime;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public int getIddr() {
		return iddr;
	}

	public int getIdq() {
		return idq;
	}

	@Override
	public String toXML() {
		return "";
	}

	@Override
	public String toString() {
		// iddr 3 with idq 7 gives "3-7 " followed by datetime.
		return iddr + "-" + idq + " " + datetime;
	}
}
