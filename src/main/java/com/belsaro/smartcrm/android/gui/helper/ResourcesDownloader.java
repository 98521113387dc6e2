package com.belsaro.smartcrm.android.gui.helper;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.StringUtil;
import com.belsaro.smartcrm.android.app.AppGlobalConstant;
import com.belsaro.smartcrm.android.app.AppParams;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Helper object to manage download of resources
 *
 */

public class ResourcesDownloader {
		
	private String baseUrl = "";
	private String downloadRootFolderName = "";
	
	
	/**
	 * Constructor
	 * @param ctx Context
	 */
	public ResourcesDownloader(Context ctx) {
		String serverUrl = AppParams.getInstance().getStringValue("serverurl");
		// Keeps serverurl up to and including its last '/'. For example, "x/y/z" becomes "x/y/".
		// Without any '/', the base is empty.
		baseUrl = serverUrl.substring(0, serverUrl.lastIndexOf('/') + 1);
		
		// Create root download folder
		downloadRootFolderName = AppGlobalConstant.PUBLIC_ROOT_DOWNLOAD_FOLDER_NAME;
		File downloadFolder = new File(downloadRootFolderName);
		// The result is ignored. mkdirs returns false when the folder already exists.
		downloadFolder.mkdirs();
	}

	
	/**
	 * Download a remote file into a local file
	 * @param remoteFileUrl complete resource url
	 * @param localFile destination file
	 * @return true if file downloaded, false otherwise
	 */
	private boolean downloadFile(String remoteFileUrl, File localFile) {
		boolean bRet = false;
		
		// Up to 3 attempts. After each failed attempt the file is deleted, so a partial file is
		// never later returned as a cached copy.
		for (int idxRetry = 0; idxRetry < 3; idxRetry++) {
			
	        InputStream input = null;
	        OutputStream output = null;
	        long dataLenght = -1;
	        
	        try {
				// Open connection
	        	URL url = new URL(remoteFileUrl);
		        URLConnection urlConnection = url.openConnection();
		        // The 3-second limits apply to connecting and to each single read, not to the
		        // whole transfer.
		        urlConnection.setConnectTimeout(3000);
		        urlConnection.setReadTimeout(3000);
		        // -1 when the server sends no length. That never equals a file length, so such
		        // downloads always count as failed.
		        dataLenght = urlConnection.getContentLength();
		        
		        // Open input stream
	            input = new BufferedInputStream(urlConnection.getInputStream());
	            // Open output stream
	            output = new FileOutputStream(localFile);
	            byte data[] = new byte[1024];
	            int count = 0;
	            // Write data on local file
	            while ((count = input.read(data)) != -1) output.write(data, 0, count);
	            bRet = true;
	        } catch (Exception e) {
	        	Log.println("Download file " + remoteFileUrl + " error. [" + e.getMessage() + "]");
	        } 
	        
	        // Close output stream
	        try { output.flush(); } catch (Exception e) {}
	        // Either stream may still be null if the failure came before it was opened. The empty
	        // catches absorb that.
	        try { output.close(); } catch (Exception e) {}
	        
	        // Close input stream
	        try { input.close(); } catch (Exception e) {}

	        
	        // Check local file size
	        if (bRet) {
	        	// A download succeeds only if the local byte count equals the announced content
	        	// length.
	        	bRet = false;
	        	try {
		        	// Verify locsl file size
		        	long fileLenght = localFile.length();
		        	if (dataLenght == fileLenght) bRet = true;
		        	else Log.println("Downloaded file " + remoteFileUrl + " invalid size: [remote: " + dataLenght + " local: " + fileLenght + "]");
		        } catch (Exception _e) {
		        	Log.printException(this, _e);
		        }
	        }

            
            // Do retry
            if (bRet) break;
            else {
            	// Delete file if exists
            	boolean deleted = localFile.delete();
        		Log.println("Local file " + localFile.getAbsolutePath() + " deleted " + deleted);
            }
		}
		return bRet;
	}
	
	

	/**
	 * Get a resource from url
	 * @param relativeResourcePath path of the resource relative to the server resources
	 * @param forceDownload true to download even if the local file exists
	 * @return uri of the resource, null if not available
	 */
	private Uri getResource(String relativeResourcePath, boolean forceDownload) {

		Uri uri = null;
		// If it is a complete url => pass without check
		if (relativeResourcePath.indexOf("http://") >= 0 || relativeResourcePath.indexOf("https://") >= 0) {
			uri = Uri.parse(relativeResourcePath);
		} else {

			// Retrieve the path to download
			String s = relativeResourcePath;
			// Backslashes become '/' and one leading '/' is dropped, so "/" alone becomes "".
			s = StringUtil.replace(s, "\\", "/");
			if (s.startsWith("/")) {
				if (s.length() > 1) s = s.substring(1);
				else s = "";
			}

			// The local file must stay inside the download folder
			if (!isInsideFolder(new File(downloadRootFolderName + "/"), new File(downloadRootFolderName + "/" + s.toLowerCase()))) {
				// ".." segments that leave the root are rejected here. An empty path resolves to
				// the root itself and is rejected too.
				Log.println("Resource path " + relativeResourcePath + " outside download folder");
				return null;
			}
			
			// Check path of file to download
			int lastIdxOfSlash = s.lastIndexOf("/");
			if (lastIdxOfSlash > 0) {
				// Exists a path => check if exists locally
				File completeLocalFolder = new File(downloadRootFolderName + "/" + s.substring(0, lastIdxOfSlash).toLowerCase());
				if (!completeLocalFolder.exists()) {
					boolean mkDir = completeLocalFolder.mkdirs();
					Log.println("Creating local folder " + completeLocalFolder.toString() + " : " + mkDir);
				}
			}	

			
			// Compose url to download
			String resourceUrl = baseUrl + "resources/" + s;
			// Compose name of local file
			File localFile = new File(downloadRootFolderName + "/" + s.toLowerCase());
			// If file exists and no forceDownload => return local file
			if (!forceDownload) {
				try {
					// An existing file is returned without checking its size or age.
					if (localFile.exists()) {
						return Uri.fromFile(localFile);
					}
				} catch (Exception _ex) { Log.printException(this, _ex); }
			}
			
			try {
				boolean downloaded = downloadFile(resourceUrl, localFile);
				if (downloaded) return Uri.fromFile(localFile);
			} catch (Exception _ex) { Log.printException(this, _ex); }
		}
		
		// Null when the download failed after all retries.
		return uri;
	}
	

	private static boolean isInsideFolder(File folder, File file) {
		try {
			// Canonical paths resolve ".." and links. The trailing separator keeps a sibling such
			// as "root2" from matching "root".
			String base = folder.getCanonicalPath();
			if (!base.endsWith(File.separator)) base = base + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside.
			return false;
		}
	}


	/**
	 * Get the resource on a thread
	 * @param relativeResourcePath path of the resource relative to the server resources
	 * @param forceDownload true to download even if the local file exists
	 * @param handler receives the resource uri as message object
	 */
	public void getMediaOnThread(final String relativeResourcePath, final boolean forceDownload, final Handler handler) {

		// Each call starts its own thread. The resource lookup is serialized, so parallel requests
		// for the same path do not write the same local file at once.
		Thread thread = new Thread() {
			@Override
			public void run() {
				Uri media;
				synchronized (ResourcesDownloader.class) {
					media = getResource(relativeResourcePath, forceDownload);
				}
				Log.println("Return media : " + media);
				if (handler != null) {
					// The message has what 1, and obj is the URI, or null when the resource is
					// unavailable.
					Message message = handler.obtainMessage(1, media);
					handler.sendMessage(message);
				}
			}
		};
		
		thread.start();
		
	}

}
