// Stand-in for MediaPipe's FaceDetectorResult (not served here): the faces found in one image.
package com.google.mediapipe.tasks.vision.facedetector;

import com.google.mediapipe.tasks.components.containers.Detection;

import java.util.Collections;
import java.util.List;

public final class FaceDetectorResult {
	private final List<Detection> mDetections;
	private final long mTimestampMs;

	private FaceDetectorResult(List<Detection> detections, long timestampMs) {
		mDetections = Collections.unmodifiableList(detections);
		mTimestampMs = timestampMs;
	}

	public static FaceDetectorResult create(List<Detection> detections, long timestampMs) {
		return new FaceDetectorResult(detections, timestampMs);
	}

	public List<Detection> detections() {
		return mDetections;
	}

	public long timestampMs() {
		return mTimestampMs;
	}
}
