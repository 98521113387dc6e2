/*
 * Shows a dialog that lists the saved drafts of one questionnaire as radio buttons and passes the
 * chosen draft to a listener. addDrafts loads the drafts for idq through the DAO and adds one row
 * per draft, tagging its radio button with the draft object and recording the button in vOfRb.
 * onClick keeps at most one button checked, and OK hands the checked button's draft to the
 * listener. When there are no drafts, a message replaces the list and only Cancel is offered.
 */
package com.belsaro.smartcrm.android.gui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belsaro.android.lib.log.Log;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.dao.DAOQuestionnairesDrafts;
import com.belsaro.smartcrm.android.gui.R;
import com.belsaro.smartcrm.android.model.QuestionnaireDraft;

import java.util.Vector;

public class QuestionnaireDraftsPickerDialog implements View.OnClickListener 
{

	private LinearLayout mainLayout = null;
	private LayoutInflater inflater = null;
	private Vector<RadioButton> vOfRb = null;
	private QuestionnaireDraftsPickerDialogListener listener = null;
	private Context context = null;
	/**
	 * Id of the questionnaire whose drafts are listed.
	 */
	private int idq = 0;

	
	
	public QuestionnaireDraftsPickerDialog(Context context, int idq, QuestionnaireDraftsPickerDialogListener listener) {
		this.context = context;
		this.idq = idq;
		this.listener = listener;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vOfRb = new Vector<RadioButton>();

	}

	
	
	public void show() 
	{
        View mainView = inflater.inflate(R.layout.dialog_questionnairedrafts_picker, null);
        mainLayout = (LinearLayout) mainView.findViewById(R.id.mainLayout);
        
        boolean existDrafts = addDrafts();

        try
        {
        	AlertDialog.Builder builder = new AlertDialog.Builder(context);
        	
        	if (!existDrafts)
        	{
        	    builder.setMessage(context.getResources().getString(R.string.msgNoDraftFound));
        	}
        	
			builder.setTitle(context.getString(R.string.draftDialogPickerTitle));
    		builder.setView(mainView);
    		builder.setCancelable(true);
    		// OK is added only when at least one draft row exists.
    		if (existDrafts)
    		{
	    		builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int which) 
			           {
				        	   onBtnOkClick();
				        	   dialog.cancel();
				        	   dialog.dismiss();
			           }
	    		       });
    		}
    		builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) 
		           {
		        	   onBtnAbortClick();
		        	   dialog.cancel();
		        	   dialog.dismiss();
		           }
    		});
			builder.show();
        }
        catch (Exception E)
        {
        	Log.printException(this,E);        	
        }		
	}
	
	
	
	/**
	 * Returns true once any row has been added. A database failure is logged and keeps the rows
	 * added before it, so the method returns false only when no row was added.
	 */
	private boolean addDrafts()
	{
		boolean bRet = false;
		
		try
		{
			DAOQuestionnairesDrafts daoDraft = AppDb.getInstance().getDAOFactory().getDAOQuestionnairesDrafts();
			Vector<QuestionnaireDraft> vOfDrafts = daoDraft.getDraftsOfQuestionnaire(idq);
			
			for (QuestionnaireDraft draft : vOfDrafts) 
		    {
		    	String dateTime = draft.getDatetime();
		    	
		    	View rowView = inflater.inflate(R.layout.row_dialog_questionnairedrafts, null);
			
                RadioButton itemValueRb = (RadioButton) rowView.findViewById(R.id.itemValue);
                itemValueRb.setText("Bozza del " + getFormattedDateTimeFromTs(dateTime));
                itemValueRb.setTag(draft);
                itemValueRb.setOnClickListener(this);
                
                TextView intemDescr = (TextView) rowView.findViewById(R.id.itemDescription);
                intemDescr.setText(draft.getDescrizione());
        		
        	    mainLayout.addView(rowView);
        	    vOfRb.add(itemValueRb);
        	    bRet = true;
		    }
		}
		catch (Exception E)
		{
			Log.printException(this,E);        	
		}
		
		return bRet;
	}
	
	
	/**
	 * Expects at least 14 characters laid out as year(4), month(2), day(2), hour(2), minute(2),
	 * second(2). It returns "day/month/year - hh:mm" and drops the seconds. Shorter input gives an
	 * empty string.
	 */
	private String getFormattedDateTimeFromTs(String ts)
	{
		String sRet = "";
		
		if (ts.length() >= 14)
		{
			  String year   = ts.substring(0,4);
			  String month  = ts.substring(4,6);
			  String day    = ts.substring(6,8);
			  
			  String hh     = ts.substring(8,10);
			  String mm     = ts.substring(10,12);
			  
			  sRet = day + "/" + month + "/" + year + " - " + hh + ":" + mm;
		}
		
		return sRet;
	}
	
	
	/**
	 * When no button is checked, nothing is reported and the dialog simply closes.
	 */
	private void onBtnOkClick()
	{
		for (RadioButton rb : vOfRb) 
		{
			if (rb.isChecked())
			{
				if (listener != null)
				{
				    listener.onDraftSelected((QuestionnaireDraft)rb.getTag());
				}
				break;
			}
		}
	}


	/**
	 * Cancel reports nothing to the listener.
	 */
	private void onBtnAbortClick()
	{
	}

	
	/**
	 * The rows are separate inflated views, not a RadioGroup, so exclusivity is kept here by
	 * unchecking the one other checked button.
	 */
	@Override
	public void onClick(View v) 
	{
		//Gestisco i radiobutton per disabilitarli se si clicca su un altro...
		if (v instanceof RadioButton)
		{
		    RadioButton srcRb = (RadioButton)v;
		    
		    int s = vOfRb.size();
		    for (int i=0; i<s; i++)
		    {
			    RadioButton rb = vOfRb.get(i);
			    if (rb != srcRb && rb.isChecked())
			    {
			    	rb.setChecked(false);
			    	break;
			    }
		    }
		}
	}	
	


}
