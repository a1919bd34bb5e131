/*
 * Writes a bitmap to a file path on an AsyncTask background thread through FileTools.saveBitmap,
 * then reports the outcome on the main thread. doInBackground returns the path on success and null
 * otherwise, and onPostExecute turns that null into onSaveBitmapTaskFailed with any stored
 * IOException message. The context is held weakly and is only checked for presence, so a collected
 * context skips the save. Callbacks run only if a listener has been set before the task finishes.
 */
package quanovex.biz.pushupcounter.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.lang.ref.WeakReference;

import quanovex.biz.vmsoftlib.utils.FileTools;

public class SaveBitmapFileTask extends AsyncTask<Void, Void, String> {
	private OnSaveBitmapFileTaskListener m_saveBitmapFileTaskListener;
	private final WeakReference<Context> m_contextWeakReference;
	private final String m_filePath;
	private final Bitmap m_bitmap;
	private final Bitmap.CompressFormat m_bitmapCompressFormat;
	/**
	 * Set only when saveBitmap throws, so it stays null when the save is skipped.
	 */
	private String m_errorMessage;

	public SaveBitmapFileTask(@NonNull Context context, @NonNull String filePath, @NonNull Bitmap bitmap,
							  Bitmap.CompressFormat bitmapCompressFormat) {
		m_contextWeakReference = new WeakReference<>(context);
		m_filePath = filePath;
		m_bitmap = bitmap;
		m_bitmapCompressFormat = bitmapCompressFormat;
	}

	public void setSaveBitmapFileTaskListener(@NonNull OnSaveBitmapFileTaskListener saveBitmapFileTaskListener) {
		m_saveBitmapFileTaskListener = saveBitmapFileTaskListener;
	}

	@Override
	protected String doInBackground(Void... params) {
		Context context = m_contextWeakReference.get();

		// The context has been collected, so nothing is saved and onPostExecute reports failure
		// with a null error message.
		if (context == null) {
			return null;
		}

		try {
			FileTools.saveBitmap(m_filePath, m_bitmap, m_bitmapCompressFormat);
		} catch (IOException e) {
			// Reported as a failure from onPostExecute, on the main thread.
			m_errorMessage = e.getLocalizedMessage();
			return null;
		}
		return m_filePath;
	}

	@Override
	protected void onPostExecute(String filePath) {
		super.onPostExecute(filePath);

		// With no listener set, the result is dropped.
		if (m_saveBitmapFileTaskListener != null) {
			// A null path means nothing was saved.
			if (filePath == null) {
				m_saveBitmapFileTaskListener.onSaveBitmapTaskFailed(m_errorMessage);
			} else {
				m_saveBitmapFileTaskListener.onSaveBitmapTaskComplete(filePath);
			}
		}
	}

	public interface OnSaveBitmapFileTaskListener {
		void onSaveBitmapTaskComplete(String filePath);

		void onSaveBitmapTaskFailed(String error);
	}
}
