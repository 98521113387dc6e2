/*
 * Downloads a URL into a fixed document folder under the public download root while a dialog shows
 * the percentage done. startDownload can first ask the listener whether to replace an existing
 * local copy, then shows the dialog and runs DownloadFileAsync. The task creates the folder,
 * streams the file, feeds progress to setProgress, and on completion closes the dialog through
 * stopDownload before reporting success. The Cancel button calls stopDownload, which cancels the
 * task so the read loop stops and the partial file is deleted. The listener is optional, and each
 * callback is skipped when it is null.
 */
package com.belsaro.smartcrm.android.gui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belsaro.android.lib.log.Log;
import com.belsaro.smartcrm.android.app.AppGlobalConstant;
import com.belsaro.smartcrm.android.gui.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadDialog
{

	private static final String DOCUMENT_SUB_FOLDER_NAME     = "doc";
	
	
	private Context context = null;
	private String fileUrl = "";
	private DownloadFileAsync downloadFileAsync = null;
	private Dialog progressDialog = null;
	private ProgressBar prg = null;
	private TextView lbl = null;

	private FileDownloadDialogListener fddl = null;

	private String fileName = "";
	private String completeFolderName = "";
	private String completeFileName = "";
	
	
	public FileDownloadDialog(Context context, String fileUrl) 
	{
		this.context = context;
		this.fileUrl = fileUrl;
		
		// Keeps the text after the last '/': "a/b/report.pdf" gives "report.pdf". With no '/'
		// present, lastIndexOf returns -1 and the whole string is used.
		fileName = fileUrl.substring(fileUrl.lastIndexOf('/') + 1);
		
		completeFolderName = AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME + "/" + DOCUMENT_SUB_FOLDER_NAME;
		completeFileName = completeFolderName + "/" + fileName;
		
		Log.println("FileName : " + fileName);
		Log.println("completeFileName : " + completeFileName);
	}
	
	
	public void setFileDownloadDialogListener(FileDownloadDialogListener fddl)
	{
		this.fddl = fddl;
	}
	
	
	/**
	 * With checkIfAlreadyExist true and a listener set, an existing file is downloaded again only
	 * if onFileDownloadAlreadyExist returns true. Without a listener the download always proceeds.
	 */
	public void startDownload(boolean checkIfAlreadyExist)
	{
		boolean procedeToDownload = true;
		
		if (checkIfAlreadyExist)
		{
        	File localFile = new File(completeFileName);
        	if (localFile.exists() && fddl != null)
        	{
        		procedeToDownload = fddl.onFileDownloadAlreadyExist(localFile);
        	}
		}
		
		if (procedeToDownload)
		{
	        showProgressDialog();	
	        downloadFileAsync = new DownloadFileAsync();
	        downloadFileAsync.execute();		
		}
	}
	
	
	/**
	 * Called from the Cancel button and from onPostExecute. Cancelling a task that has already
	 * finished has no effect, and any failure while closing the dialog is only logged.
	 */
	public void stopDownload()
	{
		if (downloadFileAsync != null)
		{
			downloadFileAsync.cancel(true);
		}
        try
        {
			if (progressDialog != null)
			{
		        progressDialog.cancel();
		        progressDialog.dismiss();
			}
        }
        catch (Exception E)
        {
        	Log.printException(this,E);        	
        }		
	}
	
	

	private void setProgress(int p)
	{
		try
		{
			// Progress is applied only while the dialog is on screen, so updates that arrive after
			// it closes are dropped.
			if (progressDialog != null && progressDialog.isShowing() && prg != null)
			{
				prg.setProgress(p);
			}
		}
		catch (Exception E)
		{
			Log.printException(this,E);
		}
	}
	
	
	
	private void showProgressDialog()
	{
        LayoutInflater dialogLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View progressEntryView = dialogLayoutInflater.inflate(R.layout.dialog_progress, null);
	
		lbl = (TextView) progressEntryView.findViewById(R.id.lblValue);  
		lbl.setText(context.getString(R.string.downloadof) + " " + fileName);

		prg = (ProgressBar) progressEntryView.findViewById(R.id.progressValue); 
		prg.setProgress(0);
		
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getString(R.string.appName));
    		builder.setView(progressEntryView);
    		// Back presses and outside taps cannot close this dialog, so its Cancel button is the
    		// only way out, and that button always stops the task as well.
    		builder.setCancelable(false);
    		builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) 
		           {
		        	   stopDownload();
		        	   dialog.cancel();
		        	   dialog.dismiss();
		           }
    		});
			// The shown dialog is kept so that stopDownload and setProgress can reach it later.
			progressDialog = builder.show();
		}
		catch (Exception E)
		{
			Log.printException(this,E);
		}		
	}
	
	
	
	
	/**
	 * onPreExecute, onProgressUpdate and onPostExecute run on the UI thread, while doInBackground
	 * runs on a worker thread. Listener calls made from doInBackground therefore arrive on the
	 * worker thread.
	 */
	private class DownloadFileAsync extends AsyncTask<Void, Integer, Void> 
	{
		/**
		 * Set when the read loop ends without an exception, including an early break on cancel. A
		 * cancelled AsyncTask gets onCancelled instead of onPostExecute, so no completion is
		 * reported in that case.
		 */
		private boolean downloadOk = false;
		private File mdcDownloadFolder = null;
		private File localFile = null;
		
		
	    @Override
	    protected void onPreExecute()
	    {
	        super.onPreExecute();
	        mdcDownloadFolder = new File(completeFolderName);
        	localFile = new File(completeFileName);
	    }

	    
	    @Override
	    protected Void doInBackground(Void... params)
	    {
	    	boolean procedeToDownload = true;
	    	
        	//Creo la cartella di destinazione
        	try
        	{
        		// Creates the whole folder path. A failure here skips the download and reports
        		// the folder to the listener.
        		if (!mdcDownloadFolder.mkdirs() && !mdcDownloadFolder.isDirectory())
        		{
        			throw new IOException(completeFolderName);
        		}
        	}
        	catch (Exception e)
        	{
        		procedeToDownload = false;
        		if (fddl != null)
        		{
            		fddl.onFileDownloadCreateFolderError(mdcDownloadFolder); 
        		}
        	}
        	
        	
        	if (procedeToDownload)
        	{
            	int count = 0;
            	InputStream input = null;
            	OutputStream output = null;
            	
        	    try 
        	    {
        	        URL url = new URL(fileUrl);
        	        URLConnection conexion = url.openConnection();
        	        conexion.connect();
        	
        	        // Can be -1 when the server sends no length, and then no progress is
        	        // published.
        	        int lenghtOfFile = conexion.getContentLength();
        	
        	        input = new BufferedInputStream(url.openStream());
        	        output = new FileOutputStream(localFile);
        	
        	        byte data[] = new byte[1024];
        	
        	        long total = 0;
        	
        	        while ((count = input.read(data)) != -1) 
        	        {
        	        	//Interrompo download se l'utente ha cliccato "annulla"
        	        	if (isCancelled())
        	        	{
        	        		break;
        	        	}

        	        	//Aggiorno la progressrate dell'operazione
        	            total += count;
        	            if (lenghtOfFile > 0)
        	            {
        	            	// Percentage of bytes received so far: 512 of 2048 bytes gives 25.
        	            	// total is a long, so total * 100 does not overflow for large files.
        	            	publishProgress((int) ((total * 100) / lenghtOfFile));
        	            }
        	
        	            //Scrivo i dati sulla risorsa di output
        	            output.write(data, 0, count);
        	        }
        	        
        	        downloadOk = true;

        	    }
        	    catch (Exception e) 
        	    {
                    Log.printException(this,e); 
            		if (fddl != null)
            		{
                		fddl.onFileDownloadError(fileUrl,localFile); 
            		}
        	    }
        	    
        	    // Each cleanup step has its own try, so a failure in one does not skip the others.
        	    try {output.flush();} catch (Exception E) {}
        	    try {output.close();} catch (Exception E) {}
        	    try {input.close();} catch (Exception E) {}
        	    // A cancelled download leaves a partial file on disk, which is removed here.
        	    if (isCancelled())
        	    {
        	    	localFile.delete();
        	    }
        	}
        	
        	return null;
	    }

	    
	    @Override
	    protected void onProgressUpdate(Integer... progress) 
	    {
	    	setProgress(progress[0]);
	    }

	    
	    @Override
	    protected void onPostExecute(Void params) 
	    {
	    	// Closes the progress dialog before the completion callback runs.
	    	stopDownload();
	    	
        	//Se ok invoco l'evento di completamento
        	if (downloadOk && fddl != null)
        	{
            	fddl.onFileDownloadCompleted(localFile); 
        	}
	    }
	}




}
