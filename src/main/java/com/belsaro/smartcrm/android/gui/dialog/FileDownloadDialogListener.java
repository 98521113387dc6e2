/*
 * Callbacks from the file download: folder creation failure, completion, download error, and
 * whether to overwrite an existing local file.
 */
package com.belsaro.smartcrm.android.gui.dialog;

import java.io.File;

public interface FileDownloadDialogListener
{
	public void onFileDownloadCreateFolderError(File mdcDownloadFolder);
	public void onFileDownloadCompleted(File localFile);
	public void onFileDownloadError(String fileUrl,File localFile);
	
	public boolean onFileDownloadAlreadyExist(File localFile);
}
