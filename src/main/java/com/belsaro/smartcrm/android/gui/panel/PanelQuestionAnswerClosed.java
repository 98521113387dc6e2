package com.belsaro.smartcrm.android.gui.panel;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.belsaro.android.lib.util.StringTokenizer;
import com.belsaro.smartcrm.android.app.AppDataCollectionSummary;
import com.belsaro.smartcrm.android.gui.FrmQuestion;
import com.belsaro.smartcrm.android.gui.R;
import com.belsaro.smartcrm.android.model.AnswerExt;
import com.belsaro.smartcrm.android.model.AnswerItem;
import com.belsaro.smartcrm.android.model.Question;

import java.util.Vector;

/**
 * Shows the question's answer items as check boxes when the type is 1 or as radio buttons when it
 * is 2. Any other type adds no widgets and gives an empty answer. The answer is stored as item ids
 * joined by "|".
 */
public class PanelQuestionAnswerClosed extends PanelQuestion implements View.OnClickListener {

	// Widget instances
	private Vector<CheckBox> vOfChk = null;
	private Vector<RadioButton> vOfRb = null;
	/**
	 * The radio button selected by the last click, used by onClick to tell a new selection from a
	 * repeated one. It starts null, so a button pre-checked from a stored answer is not tracked
	 * until it is clicked.
	 */
	private RadioButton lastChecked = null;

	public PanelQuestionAnswerClosed(FrmQuestion frmQuestion, LayoutInflater inflater, View componentContainer, Question q) {
		super (frmQuestion, inflater, componentContainer, q);
		vOfChk = new Vector<CheckBox>();
		vOfRb = new Vector<RadioButton>();
	}
	
	@Override
	public void onAddComponents() {
		
		//Retrieve the previous default, if any
		String defValue = q.getValdef();
		
		//Get all the question's values
		Vector<AnswerItem> vAvaillableAnswersItems = q.getAvailableAnswerItems();
		
		//Retrive the previous answer, if exists
		Vector<String> vOfPrevAnswers = new Vector<String>(vAvaillableAnswersItems.size());
		// A stored answer always wins over the default. The default is used only when there is no
		// answer and it is non-empty.
		if (q.getAnswer() != null) {
			StringTokenizer stk = new StringTokenizer(q.getAnswer().getVal(), "|");
			while (stk.hasMoreElements())
				vOfPrevAnswers.add(stk.nextString());
		} else if (defValue.length() > 0) { //use a default if there are not previous values
			StringTokenizer stk = new StringTokenizer(defValue, "|");
			while (stk.hasMoreElements())
				vOfPrevAnswers.add(stk.nextString());
		}
		
		//With all loaded data, begin to build the view component
		int s = vAvaillableAnswersItems.size();
		for (int i=0; i<s; i++) {
			
			//Get an instance of the answer item
			AnswerItem ai = vAvaillableAnswersItems.get(i);
			
			//For each item, add a check box or a radio button
			View rowView = null;
			
			//Check boxes
			if (q.getTipo() == 1) {
				
				//Add an others input
				rowView = inflater.inflate(R.layout.row_question_check, null);
				CheckBox itemValueChk = (CheckBox) rowView.findViewById(R.id.itemValue);
				// Set disabled by configuration
				itemValueChk.setEnabled(!q.isReadOnly());
				//Set object reference/identification
				itemValueChk.setTag(new ViewTag(ai));
				itemValueChk.setText(ai.getDesc());
				itemValueChk.setOnClickListener(this);
				
				//Set check if exists into previous answers
				if (vOfPrevAnswers.contains(String.valueOf(ai.getIdi())))
					itemValueChk.setChecked(true);
				
				//Add to vector of checks
				vOfChk.add(itemValueChk);
				
				//Add the row to the panel
				((LinearLayout) componentContainer).addView(rowView);
			}
			
			//Radio Button
			else if (q.getTipo() == 2) {
				
				//Add an others input
				rowView = inflater.inflate(R.layout.row_question_radiobutton, null);
				RadioButton itemValueRb = (RadioButton) rowView.findViewById(R.id.itemValue);
				// Set disabled by configuration
				itemValueRb.setEnabled(!q.isReadOnly());
				//Set object reference/identification
				itemValueRb.setTag(new ViewTag(ai));
				itemValueRb.setText(ai.getDesc());
				itemValueRb.setOnClickListener(this);

				//Set check if exists into previous answers
				if (vOfPrevAnswers.contains(String.valueOf(ai.getIdi())))
					itemValueRb.setChecked(true);
				
				//Add to vector of radio
				vOfRb.add(itemValueRb);
				
				//Add the row to the panel
				((LinearLayout) componentContainer).addView(rowView);
			}
			
		}
		
	}
	
	@Override
	public void onRemoveComponents() {
		// Remove all components from the panel
		((LinearLayout) componentContainer).removeAllViews();
	}
	
	@Override
	public void setDataFromActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	public String getCurrentAnswerValue() {
		// Each item adds one slot, in widget order, so the result is positional. For example, ids
		// 5, 7 and 9 with the first and third checked give "5|" + "|" + "9|" = "5||9|", then
		// "5||9" once the last separator is cut. With nothing checked, three items give "||".
		StringBuffer sVal = new StringBuffer();
		sVal.setLength(0);
		
		// Checked items add their id, unchecked ones only the separator
		if (q.getTipo() == 1) {
			int s = vOfChk.size();
			for (int i=0; i<s; i++) {
				CheckBox chk = vOfChk.get(i);
				if (chk.isChecked()) {
					ViewTag tag = (ViewTag) chk.getTag();
					sVal.append(tag.getAnswerItem().getIdi() + "|");
				} else {
					sVal.append("|");
				}
			}
		}
		else if (q.getTipo() == 2) {
			int s = vOfRb.size();
			for (int i=0; i<s; i++) {
				RadioButton rb = vOfRb.get(i);
				if (rb.isChecked()) {
					ViewTag tag = (ViewTag) rb.getTag();
					sVal.append(tag.getAnswerItem().getIdi() + "|");
				} else {
					sVal.append("|");
				}
			}
		}
		
		//Remove the last |
		if (sVal.length() > 0) {
			String tmp = sVal.toString();
			tmp = tmp.substring(0, tmp.length() - 1);
			sVal.setLength(0);
			sVal.append(tmp);
		}
		
		return sVal.toString();
	}

	@Override
	public Vector<AnswerExt> getCurrentAnswerExtValue(String currentAnswerValue) {
		// Empty
		return new Vector<AnswerExt>();
	}

	@Override
	public Vector<AppDataCollectionSummary.SummaryRow> getCurrentAnswerSummaryValue() {
		// One generator row is added per checked item, using its description rather than its id.
		// The summary row is returned only if at least one item was checked.
		boolean hasValue = false;
		Vector<AppDataCollectionSummary.SummaryRow> vRet = new Vector<AppDataCollectionSummary.SummaryRow>();
		AppDataCollectionSummary.SummaryRowGenerator summaryRowGenerator = AppDataCollectionSummary.getSummaryRowGenerator(q); 
		
		if (q.getTipo() == 1) {
			int s = vOfChk.size();
			for (int i=0; i<s; i++) {
				CheckBox chk = vOfChk.get(i);
				if (chk.isChecked()) {
					ViewTag tag = (ViewTag) chk.getTag();
					summaryRowGenerator.setVal1(tag.getAnswerItem().getDesc());
					summaryRowGenerator.addRow();
					hasValue = true;
				}
			}
		}
		else if (q.getTipo() == 2) {
			int s = vOfRb.size();
			for (int i=0; i<s; i++) {
				RadioButton rb = vOfRb.get(i);
				if (rb.isChecked()) {
					ViewTag tag = (ViewTag) rb.getTag();
					summaryRowGenerator.setVal1(tag.getAnswerItem().getDesc());
					summaryRowGenerator.addRow();
					hasValue = true;
				}
			}
		}
		
		// In case loop do not add values return empty vector
		if (hasValue)
			vRet.add(summaryRowGenerator.getSummaryRow());

		return vRet;
	}	
	
	private class ViewTag  { 
		private AnswerItem ai = null; 
		
		public ViewTag(AnswerItem ai) {
			this.ai = ai;
		}
		
		public AnswerItem getAnswerItem() {
			return ai;
		}
	}

	/**
	 * Each radio button sits in its own inflated row, so the platform does not keep them
	 * exclusive; this listener does it by hand. Clicking the current selection a second time
	 * clears it.
	 */
	@Override
	public void onClick(View v) {
		
		//This listener is used only for radio buttons controlling
		if ((q.getTipo() == 2)  && (v instanceof RadioButton)){
			
			//Retrieve actual radio button checked
			RadioButton srcRb = (RadioButton) v;
			
			// If different from the last radio iterate the list and
			// found one checked, uncheck it
			if (srcRb != lastChecked) {
				
				//Mark the newest checked component
				lastChecked = srcRb;
				
				//Iterate through all the radio buttons
				int s = vOfRb.size();
				for (int i=0; i<s; i++) {
					RadioButton rb = vOfRb.get(i);
					//Uncheck only the radiobutton different then the actual and already checked
					if (rb != srcRb) {
						if (rb.isChecked()){
							rb.setChecked(false);
							// This stops at the first other checked button, relying on at most one
							// being checked at a time.
							break;
						}
					}
				}
				
			} else {
				srcRb.setChecked(false);
				lastChecked = null;
			}
			
			//Handle the auto next functionality given only to the radiobutton
			if (q.isAutoNext()){
				// This also fires when the click cleared the selection.
				frmQuestion.asyncNext();
			}
			
		}

	}
	
}
