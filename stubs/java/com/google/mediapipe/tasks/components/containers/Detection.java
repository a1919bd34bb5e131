// Stand-in for MediaPipe's Detection container (not served here): one detected object's bounding box in image pixels.
package com.google.mediapipe.tasks.components.containers;

import android.graphics.RectF;

public final class Detection {
	private final RectF mBoundingBox;

	private Detection(RectF boundingBox) {
		mBoundingBox = boundingBox;
	}

	public static Detection create(RectF boundingBox) {
		return new Detection(boundingBox);
	}

	public RectF boundingBox() {
		return mBoundingBox;
	}
}
