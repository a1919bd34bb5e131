// Stand-in for MediaPipe's FaceDetector (not served here): loads its model asset and fails to start without it; no inference engine is included.
package com.google.mediapipe.tasks.vision.facedetector;

import android.content.Context;

import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.core.BaseOptions;

import java.io.IOException;
import java.io.InputStream;

public final class FaceDetector implements AutoCloseable {

	private FaceDetector() {
	}

	/**
	 * Throws when the model asset can't be read, as the real task does; with a model present it
	 * still throws, since this stand-in has no engine to run it.
	 */
	public static FaceDetector createFromOptions(Context context, FaceDetectorOptions options) {
		String modelPath = options.baseOptions().modelAssetPath();
		try (InputStream model = context.getAssets().open(modelPath)) {
			model.read();
		} catch (IOException | RuntimeException e) {
			throw new IllegalStateException("Unable to open the model file: " + modelPath, e);
		}
		throw new IllegalStateException("No face detection engine in this build");
	}

	public FaceDetectorResult detect(MPImage image) {
		throw new IllegalStateException("No face detection engine in this build");
	}

	@Override
	public void close() {
	}

	public static final class FaceDetectorOptions {
		private final BaseOptions mBaseOptions;

		private FaceDetectorOptions(BaseOptions baseOptions) {
			mBaseOptions = baseOptions;
		}

		public static Builder builder() {
			return new Builder();
		}

		public BaseOptions baseOptions() {
			return mBaseOptions;
		}

		public static final class Builder {
			private BaseOptions mBaseOptions;

			public Builder setBaseOptions(BaseOptions baseOptions) {
				mBaseOptions = baseOptions;
				return this;
			}

			public FaceDetectorOptions build() {
				return new FaceDetectorOptions(mBaseOptions);
			}
		}
	}
}
