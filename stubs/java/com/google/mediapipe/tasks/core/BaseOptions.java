// Stand-in for MediaPipe's BaseOptions (not served here): names the model asset a task loads.
package com.google.mediapipe.tasks.core;

public final class BaseOptions {
	private final String mModelAssetPath;

	private BaseOptions(String modelAssetPath) {
		mModelAssetPath = modelAssetPath;
	}

	public static Builder builder() {
		return new Builder();
	}

	public String modelAssetPath() {
		return mModelAssetPath;
	}

	public static final class Builder {
		private String mModelAssetPath;

		public Builder setModelAssetPath(String modelAssetPath) {
			mModelAssetPath = modelAssetPath;
			return this;
		}

		public BaseOptions build() {
			return new BaseOptions(mModelAssetPath);
		}
	}
}
