/*
 * Receives the draft picked in the questionnaire drafts dialog.
 */
package com.belsaro.smartcrm.android.gui.dialog;

import com.belsaro.smartcrm.android.model.QuestionnaireDraft;

public interface QuestionnaireDraftsPickerDialogListener 
{
	public void onDraftSelected(QuestionnaireDraft draft);
}
