/*
 * Resizes an in-memory bitmap, either exactly or to fit inside a box. Also decodes an image file
 * at a power-of-two sample size that keeps both sides at or above the requested size, reading only
 * the header first.
 */
package com.belsaro.android.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Scaling and sampled decoding of bitmaps.
 */
public class BitmapUtil {

	/** Scales to exactly dstWidth x dstHeight. */
	public static final int SCALE_EXACT = 0;
	/** Keeps the aspect ratio: the result fits inside dstWidth x dstHeight. */
	public static final int SCALE_FIT = 1;

	/**
	 * Takes height before width.
	 */
	public static Bitmap createScaledBitmap(Bitmap src, int dstHeight, int dstWidth, int scaleMode) {
		int width = dstWidth;
		int height = dstHeight;
		if (scaleMode == SCALE_FIT) {
			// An 800x400 source into a 200x200 box gives ratio min(0.25, 0.5) = 0.25, so 200x100;
			// max(1, ...) keeps very thin images at least one pixel wide or high.
			float ratio = Math.min((float) dstWidth / src.getWidth(), (float) dstHeight / src.getHeight());
			width = Math.max(1, Math.round(src.getWidth() * ratio));
			height = Math.max(1, Math.round(src.getHeight() * ratio));
		}
		return Bitmap.createScaledBitmap(src, width, height, true);
	}

	public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass only fills outWidth and outHeight; no pixels are decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int sampleSize = 1;
		// Doubles while the next halving still meets both requested sizes: 4000x3000 with 1000x700
		// tries 2 (2000x1500), then 4 (1000x750), then stops at 8 (500), so 4.
		while ((options.outWidth / (sampleSize * 2)) >= reqWidth && (options.outHeight / (sampleSize * 2)) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
