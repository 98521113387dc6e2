/*
 * Holds one row of a mixed list, either a questionnaire with its extension data and two counts, or
 * a questionnaire group. Each constructor fills only its own kind's fields and sets `type`, so
 * callers should check getType() before using the getters of the other kind.
 */
package com.belsaro.smartcrm.android.gui.model;

import com.belsaro.smartcrm.android.model.Questionnaire;
import com.belsaro.smartcrm.android.model.QuestionnaireExt;
import com.belsaro.smartcrm.android.model.QuestionnairesGroups;

public class QuestionnaireOrGroupArrayItem {

	/**
	 * These are the only values getType() can return after either constructor runs.
	 */
	public static final int TYPE_GROUP 			= 1;
	public static final int TYPE_QUESTIONNAIRE 	= 2;

	private Questionnaire q       			= null;
	private QuestionnaireExt qExt 			= null;
	private int tgRecordCount 				= 0;
	private int draftCount 					= 0;
	private QuestionnairesGroups qGroup 	= null;
	private int type 						= 0;

	// Elemente di tipo Questionnaire
	public QuestionnaireOrGroupArrayItem(Questionnaire q, QuestionnaireExt qExt, int tgRecordCount, int draftCount)  {
		this.q 				 = q;
		this.qExt 			 = qExt;
		this.tgRecordCount 	 = tgRecordCount;
		this.draftCount 	 = draftCount;
		this.type 			 = TYPE_QUESTIONNAIRE;
	}

	// Elementi di tipo Group
	public QuestionnaireOrGroupArrayItem(QuestionnairesGroups qGroup)  {
		// The questionnaire fields stay null and both counts stay 0 for a group item.
		this.qGroup 		 = qGroup;
		this.type 			 = TYPE_GROUP;
	}


	// Getter per type
	public int getType() {
		return type;
	}
	
	// Getter per Questionnaires
	public Questionnaire getQ() {
		return q;
	}
	public QuestionnaireExt getQExt() {
		return qExt;
	}
	public int getTgRecordCount() {
		return tgRecordCount;
	}
	public int getDraftCount() {
		return draftCount;
	}

	// Getter per i gruppi	
	public QuestionnairesGroups getQuestionnaireGroup() {
		return qGroup;
	}
}
