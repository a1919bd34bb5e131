/*
 * Plays a short beep for clients that bind to it. onCreate builds a single-stream SoundPool and
 * loads the clip on a background thread through PrepareMusic. playBeepSound sends a
 * SoundPoolRunnable to a background thread, which plays the stored sample id. Clients get the
 * instance through MediaPlayerServiceBinder, and onDestroy releases the pool.
 */
package quanovex.biz.pushupcounter;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Binder;
import android.os.IBinder;

import quanovex.biz.vmsoftlib.utils.Utils;

public class MediaPlayerService extends Service {

	/**
	 * The same binder is returned to every client.
	 */
	private final IBinder mBinder = new MediaPlayerServiceBinder();
	
	/**
	 * Loads the clips off the main thread. Until it runs, mEffectPoolIds is null and play
	 * requests are skipped.
	 */
	private class PrepareMusic implements Runnable {

		@Override
		public void run() {
			mEffectPoolIds = new int[SOUND_POOL_SOUNDS];
			// Slot SOUND_POOL_ID_BEEP holds the sample id that load returns; the final argument is
			// the load priority.
			mEffectPoolIds[SOUND_POOL_ID_BEEP] = mSoundPool.load(
				MediaPlayerService.this, R.raw.beep, 1
			);
		}
		
	}

	private class SoundPoolRunnable implements Runnable {

		final int mSoundId;
		
		SoundPoolRunnable(int soundId) {
			mSoundId = soundId;
		}
		
		@Override
		public void run() {
			// A not yet loaded or empty id table or a released pool skips playback instead of failing.
			if ((mEffectPoolIds == null) || (mEffectPoolIds.length == 0) || (null == mSoundPool)) {
				return;
			}
			
			// Plays at 0.2 volume on both channels, with priority 1, no loop and normal rate.
			mSoundPool.play(
				mEffectPoolIds[mSoundId],
				0.2f, 0.2f, 1, 0, 1.0f
			);
		}
		
	}
	
	private int[] mEffectPoolIds;
	private static final int SOUND_POOL_ID_BEEP = 0;
	/**
	 * Size of the id table and the pool's stream limit, so only one sound plays at a time.
	 */
	private static final int SOUND_POOL_SOUNDS = 1;
	private SoundPool mSoundPool = null;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		AudioAttributes audioAttributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build();

		mSoundPool = new SoundPool.Builder()
				.setMaxStreams(SOUND_POOL_SOUNDS)
				.setAudioAttributes(audioAttributes)
				.build();

		Utils.performOnBackgroundThread(new PrepareMusic());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mSoundPool != null) {
			mSoundPool.release();
		}
		mSoundPool = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY; // restart the service if it gets killed
	}
	
	public void playBeepSound() {
		Utils.performOnBackgroundThread(new SoundPoolRunnable(SOUND_POOL_ID_BEEP));
	}

	public class MediaPlayerServiceBinder extends Binder {
		
		public MediaPlayerService getService() {
			return MediaPlayerService.this;
		}
	}
}
