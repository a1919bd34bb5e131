// Stand-in for MediaPipe's MPImage (not served here): an image handed to a vision task.
package com.google.mediapipe.framework.image;

import android.graphics.Bitmap;

public class MPImage {
	private final Bitmap mBitmap;

	MPImage(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public int getWidth() {
		return mBitmap.getWidth();
	}

	public int getHeight() {
		return mBitmap.getHeight();
	}
}
