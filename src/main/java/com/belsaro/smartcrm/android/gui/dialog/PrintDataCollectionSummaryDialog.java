/*
 * Shows the end-of-questionnaire dialog, whose Print button sends a summary of the answered
 * questions to a Bluetooth printer. printSummary collects summary rows from the current data
 * collection's visualized questions and turns each row into a title and a newline-joined text. It
 * passes them to BtPrint together with the printer type and id from the app parameters. The Print
 * button is disabled on click and enabled again only through the handler, so a second print cannot
 * be started from it while one is pending. OK forwards to the optional listener.
 */
package com.belsaro.smartcrm.android.gui.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.smartcrm.android.advancedfeatures.btprint.BtPrint;
import com.belsaro.smartcrm.android.advancedfeatures.btprint.BtPrintListener;
import com.belsaro.smartcrm.android.app.AppDataCollection;
import com.belsaro.smartcrm.android.app.AppDataCollectionSummary;
import com.belsaro.smartcrm.android.app.AppParams;
import com.belsaro.smartcrm.android.gui.R;
import com.belsaro.smartcrm.android.model.Question;
import com.belsaro.smartcrm.android.model.QuestionnaireExt;

import java.util.Vector;

@SuppressLint("HandlerLeak")
public class PrintDataCollectionSummaryDialog 
{
	
	/**
	 * Message codes for the handler: show msg.obj as a Toast, or re-enable the Print button.
	 */
	private static final int HANDLE_MSG_SHOW_MESSAGE     = 1;
	private static final int HANDLE_MSG_ENABLE_BTNPRINT  = 2;
	
	
	private Context context = null;
	private LayoutInflater inflater = null;
	private PrintDataCollectionSummaryDialogListener listener = null;
	
	private Button btnPrint = null;
	
	/**
	 * Built in the constructor with the constructing thread's Looper, so the constructor needs a
	 * thread that has one, normally the UI thread. Posting through the handler runs the Toasts and
	 * button changes on that thread, whatever thread the print callbacks arrive on.
	 */
	private Handler handler = null;
	
	
	public PrintDataCollectionSummaryDialog(Context context)
	{
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		//Define an Handler to send message to UI
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
            	switch (msg.what)
            	{
	            	case HANDLE_MSG_SHOW_MESSAGE :
	            	{
	                	String txt = (String)msg.obj;
	                	Toast.makeText(context, txt, Toast.LENGTH_SHORT).show();
	            	}
	            	break;
	            	
	            	case HANDLE_MSG_ENABLE_BTNPRINT :
	            	{
	                	// btnPrint is assigned in show, and this message is only sent after a
	                	// Print click, so the field is set by the time it arrives.
	                	btnPrint.setEnabled(true);
	            	}
	            	break;	            	
            	}
            }
        };		
	}
	
	
	
	public void setPrintDataCollectionSummaryDialogListener(PrintDataCollectionSummaryDialogListener listener)
	{
		this.listener = listener;
	}
	
	
	
	
	public void show() 
	{
        View mainView = inflater.inflate(R.layout.dialog_print_data_collection_summary, null);
        
		btnPrint = (Button) mainView.findViewById(R.id.btnPrint);
		TextView txtMessage = (TextView) mainView.findViewById(R.id.txtMessage);
		txtMessage.setText(context.getString(R.string.msgFrmQuestionEndOk) + "\n\n" + context.getString(R.string.msgPrintDataCollectionSummary));
		
		btnPrint.setOnClickListener(new  View.OnClickListener() 
		{
            @Override
            public void onClick(View v) 
            {
            	onBtnPrintClick();
            }
        });
		
        try
        {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("Smart CRM");
    		builder.setView(mainView);
    		// The dialog cannot be cancelled, so it only closes through OK, and the listener is
    		// notified each time it closes.
    		builder.setCancelable(false);
    		builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		           public void onClick(DialogInterface dialog, int which) 
    		           {
			        	   onBtnOkClick();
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



	private void onBtnOkClick()
	{
		if (listener != null)
		{
			listener.onBtnOkClick();
		}		
	}



	private void onBtnPrintClick()
	{
		// Disabled first so that repeated taps cannot start several prints. The print callbacks
		// and the exception path in printSummary send HANDLE_MSG_ENABLE_BTNPRINT to enable it
		// again.
		btnPrint.setEnabled(false);
		printSummary();
	}	
	
	
	private void printSummary()
	{
		Log.println("Start Print Summary");
		
		try
		{ 
			
			// Crea oggetto summary
			AppDataCollectionSummary sumamry = new AppDataCollectionSummary(context, false);
			QuestionnaireExt curentQuestionnaireExt = AppDataCollection.getInstance().getCurrentQuestionnaireExt();

			Vector<Question> vVisualizedQ = AppDataCollection.getInstance().getVisualizedQuestion();
			// Only questions that report a summary contribute rows, and null rows are skipped.
			for (int i = 0, s = vVisualizedQ.size(); i < s; i++)
			{
				Question q = vVisualizedQ.get(i);

				// Add addcontent inSummaryRows
				if (q.isSummaryPresent())
				{
					for ( AppDataCollectionSummary.SummaryRow summaryRow: q.getSummaryRow())
					{
						if(summaryRow != null)
						{
							sumamry.addContent(summaryRow);
						}
					}
				}
			}
			Vector<AppDataCollectionSummary.SummaryRow> summaryRows = sumamry.getSummary().getSummaryRows();
			Vector<String> vLabels = new Vector<>();
			Vector<String> vData = new Vector<>();
			// Builds two parallel vectors with one title and one text per row. The text joins the
			// row's values, each followed by a newline: the values "a" and "b" give "a\nb\n".
			for ( int i=0, s=summaryRows.size(); i<s; i++ )
			{
				AppDataCollectionSummary.SummaryRow sr = summaryRows.get(i);
				vLabels.add(sr.getTitle());
				String sData = "";
				for(int j = 0, js = sr.getvData().size(); j< js; j++){
					sData += sr.getvData().get(j) + "\n";
				}
				vData.add(sData);

			}


			// Printer type and id come from the app parameters "printertype" and "printerid". The
			// title and subtitle come from the current questionnaire.
			BtPrint btDetailPrint = new BtPrint(	AppParams.getInstance().getIntValue("printertype"), 
													AppParams.getInstance().getStringValue("printerid"), 
													curentQuestionnaireExt.getPrintSummaryTitle(), 
													curentQuestionnaireExt.getPrintSummarySubTitle(),
													vLabels, 
													vData,
													0
												    );

			btDetailPrint.setBtPrintListener(new BtPrintListener()
			{
	            @Override
	            public void onStartBtPrint()
	            {         	
	            }
	            
	            
	            @Override 
	            public void onEndBtPrint(boolean done)
	            {
	            	//Riabilito il tasto della stampa
	        	    Message msg = handler.obtainMessage(HANDLE_MSG_ENABLE_BTNPRINT);
	        	    handler.sendMessage(msg);
	            }
	            
	            
				@Override
				public void onErrorBtUnsupported()
				{
					String txt = context.getString(R.string.msgBTUnsupported);
			    	Message msg = handler.obtainMessage(HANDLE_MSG_SHOW_MESSAGE, txt);
			    	handler.sendMessage(msg);
			    	// Each error callback shows its message and also re-enables the Print button,
			    	// so the user can try again.
			    	handler.sendEmptyMessage(HANDLE_MSG_ENABLE_BTNPRINT);
				}
				
				
				@Override
				public void onErrorBtIsOff()
				{
					String txt = context.getString(R.string.msgBTOff);
			    	Message msg = handler.obtainMessage(HANDLE_MSG_SHOW_MESSAGE, txt);
			    	handler.sendMessage(msg);
			    	handler.sendEmptyMessage(HANDLE_MSG_ENABLE_BTNPRINT);
				}
				
				
				@Override
				public void onErrorBtPrinterNotFound(String btPrinterName)
				{
					// Puts the printer name where the message text contains %s.
					String txt = StringUtil.replace(context.getString(R.string.msgBTPrinterNotFound),"%s",btPrinterName);
			    	Message msg = handler.obtainMessage(HANDLE_MSG_SHOW_MESSAGE, txt);
			    	handler.sendMessage(msg);
			    	handler.sendEmptyMessage(HANDLE_MSG_ENABLE_BTNPRINT);
				}			
			});
			
			btDetailPrint.startPrint();
		}
		catch (Exception e)
		{
			// Any exception while building or starting the print shows its text in a Toast and
			// re-enables the button.
			e.printStackTrace();
			handler.sendMessage(handler.obtainMessage(HANDLE_MSG_SHOW_MESSAGE, e.toString()));
			handler.sendEmptyMessage(HANDLE_MSG_ENABLE_BTNPRINT);
		}
	}	
	
	
	
	
	
	public interface BluetoothPrinterPickerDialogListener 
	{
		public void onPrinterSelect(String sBTPrinter);
	}
}
