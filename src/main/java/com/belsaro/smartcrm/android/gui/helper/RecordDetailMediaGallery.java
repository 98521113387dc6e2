/*
 * Builds a thumbnail strip for up to ten media entries of a record, and shows the selected entry
 * as a zoomable image or a playing video. The constructor collects media names from the record's
 * value slots, prefixing each with its rectype. populateGallery inflates one thumbnail per name
 * and starts a background download for each through ResourcesDownloader. Each result arrives on a
 * Handler, which decrements the pending count, stores the local Uri at its index, draws the
 * thumbnail, and auto-selects the first entry. Clicking a thumbnail highlights it and shows the
 * media chosen by its file extension.
 */
package com.belsaro.smartcrm.android.gui.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.belsaro.android.lib.gui.widget.pinchimage.PinchImageView;
import com.belsaro.android.lib.log.Log;
import com.belsaro.android.lib.util.BitmapUtil;
import com.belsaro.smartcrm.android.app.AppDb;
import com.belsaro.smartcrm.android.app.AppVendorCustomization;
import com.belsaro.smartcrm.android.gui.R;
import com.belsaro.smartcrm.android.model.TabGenFirstSegment;

import java.util.Locale;
import java.util.Vector;

public class RecordDetailMediaGallery {

	private static final int MEDIA_TYPE_UNDEFINED = 0;
	private static final int MEDIA_TYPE_IMG = 1;
	private static final int MEDIA_TYPE_VIDEO = 2;

	private static final int THUMB_WIDTH = 100;
	private static final int THUMB_HEIGHT = 100;

	private Context context = null;
	
	private LayoutInflater mInflater = null;

	private TabGenFirstSegment tgS1DetailImages = null;
	/**
	 * True when the record's isUpdated is above zero. It is passed to every download so that
	 * cached files are replaced, and it is captured once here, so resetting isUpdated later does
	 * not affect this gallery.
	 */
	private boolean forceDownload = false;
	
    private LinearLayout linearLayoutThumbnailContent = null;
    private ProgressBar progressBar = null;
    private PinchImageView detailImage = null;
    private FrameLayout detailVideoContainer = null;
    private VideoView detailVideo = null;
	private ImageView lastSelectedImgThumb = null;
    
	/**
	 * These three vectors are parallel and indexed by gallery position. Each slot in
	 * localMediaNames starts as Uri.EMPTY and is filled when its download finishes.
	 */
	private Vector<LinearLayout> thumbBorderLayout = null;
	private Vector<Uri> localMediaNames = null;
	private Vector<String> remoteMediaNames = null;
    
	/**
	 * Counts results still pending; the progress bar hides when it reaches zero.
	 */
	private int mediaToShow = 0;

	public RecordDetailMediaGallery(Context context, LinearLayout linearLayoutThumbnailContent,
			ProgressBar progressBar, PinchImageView detailImage, FrameLayout detailVideoContainer,
			VideoView detailVideo, TabGenFirstSegment tgS1DetailImages) {
		this.context = context;
		this.linearLayoutThumbnailContent = linearLayoutThumbnailContent;
		this.progressBar = progressBar;
		this.detailImage = detailImage;
		this.detailVideoContainer = detailVideoContainer;
		this.detailVideo = detailVideo;
		this.tgS1DetailImages = tgS1DetailImages;
		this.forceDownload = tgS1DetailImages.getIsUpdated() > 0;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Collection for selection
		thumbBorderLayout = new Vector<LinearLayout>();
		// Collection of media to show
		localMediaNames = new Vector<Uri>();
		remoteMediaNames = new Vector<String>();
		// Load media in collection to download/open
		for (int i = 0; i < 10; i++) {
			String val = tgS1DetailImages.getVal(i);
			// Collection stops at the first empty slot, so any non-empty slots after it are
			// ignored.
			if (val.length() <= 0) break;
			// For example, a rectype "X" with value "a.jpg" gives the remote name "X/a.jpg".
			remoteMediaNames.add(tgS1DetailImages.getRectype() + "/" + val);
			localMediaNames.add(Uri.EMPTY);
		}
		// Number of media to show
		mediaToShow = remoteMediaNames.size();
	}

	
	/**
	 * Populate the gallery with thumbnail
	 */
	public void populateGallery() {
		// Show accivity progress
		progressBar.setVisibility(remoteMediaNames.isEmpty() ? View.GONE : View.VISIBLE);
		// Add thumnbnail
		int s = remoteMediaNames.size();
		for (int i = 0; i < s; i++) {
			addThumbnamil(remoteMediaNames.get(i), i);
		}
	}
	

	/**
	 * Remove progress when all media are download
	 */
	private void notifyImageShowed() {
		// This runs for every download result, including failures, so the bar still hides when no
		// media arrives. With three media, it hides after the third callback.
		mediaToShow--;
		if (mediaToShow <= 0) {
			progressBar.setVisibility(View.GONE);
		}
	}

		
	/**
	 * Do action on click on thumnnail
	 * @param idx index of thumnail clicked
	 */
	private void thumbnailClick(LinearLayout borderLayout, ImageView imgThumb, int idx) {
		lastSelectedImgThumb = imgThumb;

		// Select thumbail
		int s = thumbBorderLayout.size();
		for (int i = 0; i < s; i++) {
			// Every border is reset to gray first, so only the clicked thumbnail stays
			// highlighted.
			thumbBorderLayout.get(i).setBackgroundColor(context.getResources().getColor(R.color.gray));
		}
		AppVendorCustomization vc = AppVendorCustomization.getInstance();
        borderLayout.setBackgroundColor(vc.getThumbnailBorderSelectedColor(context)); 
        
        // Show the media
        int mediaType = getMediaType(localMediaNames.get(idx));
        switch (mediaType) {
			case MEDIA_TYPE_IMG:
				detailVideoContainer.setVisibility(View.GONE);
				detailVideo.setVisibility(View.GONE);
				// Playback is stopped so that a previously selected video does not keep playing
				// behind the image.
				detailVideo.stopPlayback();
				detailImage.setVisibility(View.VISIBLE);
				detailImage.setImageURI(localMediaNames.get(idx));
				break;
			case MEDIA_TYPE_VIDEO:
				detailImage.setVisibility(View.GONE);
				detailVideoContainer.setVisibility(View.VISIBLE);
				detailVideo.setVisibility(View.VISIBLE);
				detailVideo.setVideoURI(localMediaNames.get(idx));
				detailVideo.start();
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * Add a thumbnail on gallery
	 * @param remoteMediaName remote path of the media
	 * @param idx position of the media in the gallery
	 */
	private void addThumbnamil(String remoteMediaName, final int idx) {
		
		View panelThumb  = mInflater.inflate(R.layout.panel_record_detail_thumbnail, null);
        final LinearLayout borderLayout = (LinearLayout) panelThumb.findViewById(R.id.thumbBorderLayout);
        final ImageView imgThumb = (ImageView) panelThumb.findViewById(R.id.thumbImage);
        
        borderLayout.setBackgroundColor(context.getResources().getColor(R.color.gray));
        imgThumb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				thumbnailClick(borderLayout, imgThumb, idx);
			}
		});
        
		ResourcesDownloader rmg = new ResourcesDownloader(context);
		// A Handler built with no arguments uses the calling thread's Looper. populateGallery must
		// therefore run on a looper thread such as the UI thread, and the callbacks below then run
		// there.
		rmg.getMediaOnThread(remoteMediaName, forceDownload, new Handler() {
			@SuppressLint("HandlerLeak") @Override
			public void handleMessage(Message m) {

				// This is called before the null check so that failed downloads also count down
				// the pending total.
				notifyImageShowed();
				
				// Receive result data 
				Uri media = (Uri) m.obj;
				if (media != null) {
					// Media done
					try {
						// Each successful download clears the record's update flag and saves the
						// record, so a later gallery for the same record uses cached files.
						tgS1DetailImages.setIsUpdated(0);
						AppDb.getInstance().getDAOFactory().getDAOTabGenFirstSegment().updateRecord(tgS1DetailImages, true);
					} catch (Exception ex) { Log.printException(this, ex); }
					// Get type of media
					int mediaType = getMediaType(media);
					// Show thumbnail based on media type
					switch (mediaType) {
						case MEDIA_TYPE_IMG:
							// Decodes a downsampled bitmap of about 100 by 100 pixels from the
							// local file, instead of the full image.
							imgThumb.setImageBitmap(BitmapUtil.decodeSampledBitmapFromPath(media.getPath(), THUMB_WIDTH, THUMB_HEIGHT));
							break;
						case MEDIA_TYPE_VIDEO:
							imgThumb.setImageDrawable(context.getResources().getDrawable(R.drawable.thumb_play));
							break;
					}
					localMediaNames.set(idx, media);
					// Only the first entry is auto-selected once its media arrives; the other
					// entries wait for a click.
					if (idx == 0) thumbnailClick(borderLayout, imgThumb, idx);
				}
			}
		});
		// Borders are added in the same order as the indexes passed in by populateGallery, so a
		// border's position matches its media index.
		thumbBorderLayout.add(borderLayout);
		linearLayoutThumbnailContent.addView(panelThumb);
	}
	

	/**
	 * Get media type from the file extension
	 * @param media media uri
	 * @return media type
	 */
	private int getMediaType(Uri media) {
		int iType = MEDIA_TYPE_UNDEFINED;
		
		String mediaName = "";
		// Any failure here, such as a missing path, leaves the name empty, and the media type
		// stays undefined.
		try { mediaName = media.getEncodedPath().toLowerCase(Locale.ROOT); } catch(Exception e) {}
		Log.println("MEDIA TYPE NAME : " + mediaName);
		// This is a case-insensitive search anywhere in the path, not a suffix test. A name
		// containing both ".jpg" and ".mp4" counts as an image.
		if  (   
			(mediaName.indexOf(".jpg") >  0) ||
			(mediaName.indexOf(".jpeg") > 0) ||
			(mediaName.indexOf(".png") >  0) ||
			(mediaName.indexOf(".gif") >  0) ||
			(mediaName.indexOf(".bmp") >  0)    ) 
			iType = MEDIA_TYPE_IMG;
		else if	(mediaName.indexOf(".mp4") >= 0) iType = MEDIA_TYPE_VIDEO;

		// For example, ".../photo.jpg" gives an image, ".../clip.mp4" gives a video, and
		// ".../doc.pdf" stays undefined and is neither displayed nor given a thumbnail.
		return iType;

	}
}
