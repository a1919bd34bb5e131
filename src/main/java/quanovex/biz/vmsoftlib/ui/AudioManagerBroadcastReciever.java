package quanovex.biz.vmsoftlib.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Catches broadcasts from Audio manager, when the ringer mode changes
 */
public class AudioManagerBroadcastReciever extends BroadcastReceiver
{
	public interface AudioManagerBroadcastRecieverIf
	{
		void onRingerModeNormal();

		void onRingerModeSilent();

		void onRingerModeVibrate();
	}

	private Activity m_activity;

	private boolean m_registered = false;
	private AudioManagerBroadcastRecieverIf m_recieverIf = null;
	private AudioManager m_audioManager = null;

	public AudioManagerBroadcastReciever( final Activity context, AudioManagerBroadcastRecieverIf recieverIf )
	{
		m_activity = context;

		// The audio manager is read at broadcast time, since the intent itself is not inspected.
		m_audioManager = (AudioManager) context.getSystemService( Context.AUDIO_SERVICE );

		try
		{
			// The listener is always taken from the activity, not from recieverIf, so the activity
			// must implement the interface.
			m_recieverIf = (AudioManagerBroadcastRecieverIf) context;
		}
		catch ( ClassCastException e )
		{
			// Throws a null pointer exception instead if recieverIf is null.
			throw new ClassCastException( recieverIf.toString() + " must implement AudioManagerBroadcastRecieverIf" );
		}
	}

	@Override
	public void onReceive( Context context, Intent intent )
	{
		// Ringer modes other than the three below are ignored.
		if ( m_activity == null || m_recieverIf == null || m_audioManager == null ) return;

		switch ( m_audioManager.getRingerMode() )
		{
			case AudioManager.RINGER_MODE_SILENT:
				m_recieverIf.onRingerModeSilent();
				break;

			case AudioManager.RINGER_MODE_VIBRATE:
				m_recieverIf.onRingerModeVibrate();
				break;

			case AudioManager.RINGER_MODE_NORMAL:
				m_recieverIf.onRingerModeNormal();
				break;
		}

	}

	public void register()
	{
		if ( m_activity == null ) return;
		IntentFilter intentFilter = new IntentFilter( AudioManager.RINGER_MODE_CHANGED_ACTION );
		Intent intent = m_activity.registerReceiver( this, intentFilter );
		// registerReceiver returns the sticky intent, so m_registered is true only when a
		// ringer-mode broadcast already exists.
		m_registered = ( intent != null );
	}

	public void unregister()
	{
		if ( m_registered && m_activity != null )
		{
			try
			{
				// Unregistering a receiver that is not registered throws, hence the catch.
				m_activity.unregisterReceiver( this );
			}
			catch ( IllegalArgumentException e )
			{
				// Receiver was not registered
			}
		}
	}
}
