package com.belsaro.smartcrm.android;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * Robolectric's default graphics mode leaves SDK 35's file-descriptor decoder without an
 * implementation, so ImageView.setImageURI on a file fails there. This reads the file through the
 * stream decoder that the mode does implement. Use with @Config(shadows = FileImageDecoder.class).
 */
@Implements(ImageDecoder.class)
public class FileImageDecoder extends ShadowImageDecoder {

	@Implementation
	protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
		return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[16 * 1024], src);
	}
}
