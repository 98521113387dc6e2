package com.belsaro.smartcrm.android.gui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.belsaro.android.lib.log.Log;
import com.belsaro.smartcrm.android.app.AppSyncProcess;
import com.belsaro.smartcrm.android.sync.SyncProcessListener;

/**
 * The Handler is an anonymous inner class that keeps a reference to this activity.
 */
@SuppressLint("HandlerLeak") 
public class FrmShowSyncProgress extends FragmentActivity implements SyncProcessListener {
	
	private static final int HANDLE_MSG_CLOSE_ACTIVITY = 1;
	private static final int SYNC_MONITOR_THREAD_EVERY_MS = 1500;
	
	/**
	 * Static, so it is shared by every instance. Sync callbacks update the UI only between
	 * onResume and onPause.
	 */
	private static boolean isShowing = false;	
	private TextView txtSyncMessage = null;
	private TerminateFrmShowSyncProgressThread smt = null;
	

	/** thread usato per monitorare i thread di sync e terminare la form nel caso il processo di sync
	 * termini, questo permette di nascondere la form alla fine del sync nel caso ella sia ancora 
	 * aperta perche' l'utente ha premuto BACK. Nello stesso tempo permette di terminare la form da
	 * codice interrompendo il thread
	 *
	 */
	private class TerminateFrmShowSyncProgressThread extends Thread{
		
		
		private volatile boolean isAlive = true;
		private Handler handler = null;
		
		public TerminateFrmShowSyncProgressThread(Handler handler) {
			this.handler = handler;
		}
		
		@Override
		public void run() {
		      try{
			      while(isAlive){
				    	// The sleep comes first, so the form stays open at least 1500 ms even if
				    	// no sync is running.
				    	try{Thread.sleep(SYNC_MONITOR_THREAD_EVERY_MS);}catch(InterruptedException Eit){ /* NOP */ }
				    	
				    	try{
					    	AppSyncProcess aSP = AppSyncProcess.getInstance();
					    	if (aSP.isSyncNow() == false){
								isAlive = false;
					    	}
				    	}catch (Exception Easp){
				    		Log.printException(this, Easp);
				    	}	
			      }
				  // The close message is always sent once the loop exits, both when the sync ends
				  // and after stopSyncMonitorThread.
				  handler.sendEmptyMessage(HANDLE_MSG_CLOSE_ACTIVITY);
		      }catch (Exception E){
		    	  Log.printException(this, E);
		      }
		}
		
		public void stopSyncMonitorThread(){
			isAlive = false;
			// The interrupt wakes the sleep early; the cleared flag then ends the loop.
			try{interrupt();}catch (Exception Ei){/* NOP */}
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_show_sync_process);
		
		txtSyncMessage = (TextView)findViewById(R.id.txtSyncMessage);
		
		// Create handler
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The Handler is created in onCreate on the UI thread, so finish runs there even
				// though the message comes from the monitor thread.
				finish();
			}};
		
		// Monitor the sync process and close the form when it ends
		smt = new TerminateFrmShowSyncProgressThread(handler);
		smt.start();
		
	}
	

	/** Gestisce le apparenze della GUI
	 * 
	 */
	private void setGuiVendorCustomization(boolean onCreate){
	}
	
	@Override
	public void onResume(){
		super.onResume();
		setGuiVendorCustomization(false);
		isShowing = true;
		refresh();
	}

	@Override
	public void onPause(){
		super.onPause();
		isShowing = false;
		AppSyncProcess.getInstance().removeSyncProcessListener(this);
	}
	
	@Override
	public void onDestroy(){ 
		if (smt != null)
			smt.stopSyncMonitorThread();
		super.onDestroy();
	}
	
	
	/* ----------------------------------------------------------------------------------------------
	 * 
	 * GUI REFRESH 
	 * 
	 * ---------------------------------------------------------------------------------------------- 
	 */
	private void refresh(){		
		/* Register this FrmShowSyncProgress as listener to receive onSyncProcess callback */
		AppSyncProcess aSP = AppSyncProcess.getInstance();
		// Called on every resume; onPause removes the listener again.
		aSP.addSyncProcessListener(this);
	}
	
	
	
	/* ----------------------------------------------------------------------------------------------
	 * 
	 * Notify MESSAGE
	 * 
	 * ---------------------------------------------------------------------------------------------- 
	 */
	/** Internal method used for showing a Toast message
	 * 
	 * @param toastMsg Message
	 */
	private void showToast(String toastMsg){
		Toast.makeText(FrmShowSyncProgress.this, toastMsg, Toast.LENGTH_SHORT).show();		
	}
	
	
	
	/* ----------------------------------------------------------------------------------------------
	 * 
	 * SYNC CALLBACK
	 * 
	 * ---------------------------------------------------------------------------------------------- 
	 */
	
	public void onSyncProcessStartSync(){
	}
	
	public void onSyncProcessEndLogin(final boolean logged){
	}
	
	public void onSyncProcessEndRegister(final boolean registered){
	}
		
	public void onSyncProcessShowMessage(final String msg){
		if (isShowing)
			runOnUiThread(new Runnable(){
			@Override
			public void run() {
				/* async update on UI thread text message */
				txtSyncMessage.setText(msg);
			}});	
	}
	
	public void onSyncProcessEndSync(final boolean done){
		if (isShowing){
			runOnUiThread(new Runnable(){
			@Override
			public void run() {
				String endMsg = getString(R.string.msgSyncEndOk);
				if (done == false)
					endMsg = getString(R.string.msgSyncEndNoOk);
				
				/* show end of operations */
				showToast(endMsg);					
			}});	
		}
	}

	//----------------
	
	
	/** custom event for hardware keys
	*/
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isPropagationEnabled = false;

		/* gestisce i classici comandi as back e similari */
		if (keyCode == KeyEvent.KEYCODE_BACK){
			/* WARNING: In questa form il tasto back termina la form ma NON ferma il sync */

			if (smt != null)
				smt.stopSyncMonitorThread();
			// Only this form and its monitor stop here; the sync itself keeps running.
			finish();
			isPropagationEnabled = true;
		}
		
		/* esegue in coda la gestione predefinita dei tasti */
		else{
			isPropagationEnabled = super.onKeyDown(keyCode, event);
		}
		
		return isPropagationEnabled;
	}

	
}
