package com.belsaro.android.lib.gui.helper;

import android.os.AsyncTask;

/** 
 * OneAsyncTask si occupa di mantenere una sola istanza per volta in esecuzione di un tipo di AsyncTask.<br>
 * Non è possibile mandare in esecuzione altri task se ne è gia in esecuzione uno, è necessario attende la fine. 
 * To instantiate use asyncTask = mOneAsyncTask = new OneAsyncTask(){...}
 */
public abstract class OneAsyncTask {
	/**
	 * This flag is static, so it guards every OneAsyncTask subclass and instance in the process.
	 * While any task runs, execute() on all of them does nothing.
	 */
	private static volatile boolean aTaskIsExecuting = false;
	private AT at = null;
	
	private static final int DELAY_TO_RELEASE_TASK_MS = 500;

	/**
	 * Metodi da override
	 */
	protected abstract void onPreExecute();
	protected abstract void doInBackground();
	protected abstract void onPostExecute();
	
	
	public void execute(){
		// A call made while a task is running is dropped, not queued.
		if(!aTaskIsExecuting){
			aTaskIsExecuting = true;
			at = new AT();
			at.execute();
		}
	}

	private class AT extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			OneAsyncTask.this.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			OneAsyncTask.this.doInBackground();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			try{
				//Esegue il metodo in usizione da overriders
				OneAsyncTask.this.onPostExecute();
			}finally{
				//Attende prima di liberare il task
				Thread th =  new Thread(new Runnable() {
					@Override
					public void run() {
						try { Thread.sleep( DELAY_TO_RELEASE_TASK_MS ); } catch (Exception e) {} 
						aTaskIsExecuting = false;
					}
				});
				th.start();
			}

		}
	}

	
}
