/*
 * Shows a dialog that lists the device's paired Bluetooth devices as radio buttons and reports the
 * chosen one to a listener. The constructor stores the context, the listener and the printer now
 * in use. show inflates the layout, fills it through addBtDevice and builds the AlertDialog. Each
 * button carries a "name [address]" tag, and vOfRb keeps all buttons so that onClick can hold at
 * most one checked and onBtnOkClick can find it. Each OK or Cancel press sends one onPrinterSelect
 * call: the checked tag, or an empty string.
 */
package com.belsaro.smartcrm.android.gui.dialog;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.belsaro.android.lib.log.Log;
import com.belsaro.smartcrm.android.gui.R;

import java.util.Set;
import java.util.Vector;

public class BluetoothPrinterPickerDialog implements View.OnClickListener 
{

	private LinearLayout mainLayout = null;
	private LayoutInflater inflater = null;
	/**
	 * Every radio button added by addBtDevice, in the order the bonded set returns them. It is
	 * used both for the single-selection rule and for reading the choice on OK.
	 */
	private Vector<RadioButton> vOfRb = null;
	private BluetoothPrinterPickerDialogListener bppdl = null;
	/**
	 * Matched case-insensitively against each device tag to pre-check the row of the printer
	 * already in use. A null value matches nothing, so no row starts checked.
	 */
	private String currentPrinter = null;
	private Context context = null;

	
	
	public BluetoothPrinterPickerDialog(Context context, BluetoothPrinterPickerDialogListener bppdl, String currentPrinter) {
		this.context = context;
		this.bppdl = bppdl;
		this.currentPrinter = currentPrinter;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vOfRb = new Vector<RadioButton>();

	}

	
	
	public void show() 
	{
        View mainView = inflater.inflate(R.layout.dialog_btprinter_picker, null);
        mainLayout = (LinearLayout) mainView.findViewById(R.id.mainLayout);
        
        // Must run after mainLayout is set, because rows are added into it. The result only
        // decides whether the no-printer message is shown.
        boolean existBtDevice = addBtDevice();

        try
        {
        	AlertDialog.Builder builder = new AlertDialog.Builder(context);
        	
        	if (!existBtDevice)
        	{
        	    builder.setMessage(context.getResources().getString(R.string.msgBTNoPrinterPaired));
        	}
        	
			builder.setTitle(context.getString(R.string.printerDialogPickerTitle));
    		builder.setView(mainView);
    		builder.setCancelable(true);
    		builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
    		           public void onClick(DialogInterface dialog, int which) 
    		           {
			        	   onBtnOkClick();
			        	   dialog.cancel();
			        	   dialog.dismiss();
    		           }
    		       });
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
	 * Returns false, with no rows added, when the device has no Bluetooth adapter or no bonded
	 * devices.
	 */
	private boolean addBtDevice()
	{
		boolean bRet = false;
		
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null)
		{
			return bRet;
		}
		Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
		if (pairedDevices.size() > 0) 
		{
			bRet = true;
			
		    for (BluetoothDevice device : pairedDevices) 
		    {
		    	// This is the tag and the selection key: a device named P1 gives "P1 [<address>]".
		    	// The visible text splits the same two parts over two lines.
		    	String sPrinter = device.getName() + " [" + device.getAddress() + "]";

		    	View rowView = inflater.inflate(R.layout.row_dialog_btprinter, null);
				
                RadioButton itemValueRb = (RadioButton) rowView.findViewById(R.id.itemValue);
                itemValueRb.setText(device.getName() + "\n[" + device.getAddress() + "]");
                itemValueRb.setTag(sPrinter);
                itemValueRb.setOnClickListener(this);
                
                if (sPrinter.equalsIgnoreCase(currentPrinter))
                {
                	itemValueRb.setChecked(true);
                }
                
                vOfRb.add(itemValueRb);
        		
        	    mainLayout.addView(rowView);
		    }
		}		
		
		return bRet;
	}
	
	
	private void onBtnOkClick()
	{
		// Stays empty when no button is checked, so the listener then receives the same value as
		// on cancel.
		String sPrinter = "";
		
		int s = vOfRb.size();
		for (int i=0; i<s; i++)
		{
			RadioButton rb = vOfRb.get(i);
			if (rb.isChecked())
			{
				sPrinter = (String)rb.getTag();
				break;
			}
		}
		
		bppdl.onPrinterSelect(sPrinter);
	}


	private void onBtnAbortClick()
	{
		bppdl.onPrinterSelect("");
	}

	
	/**
	 * The rows are separate inflated views, not one RadioGroup, so exclusivity is kept by hand:
	 * clicking a button unchecks the other checked one. At most one other button can be checked at
	 * a time, so stopping at the first match is enough.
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
