/*
 * Listens for ringer-mode change broadcasts and reports the current ringer mode to a listener,
 * which is either the one passed to the constructor or the activity itself. On each broadcast the
 * mode is read again from the system audio service and the matching listener method is called.
 * Receiving starts only after register() and stops with unregister(), both going through the
 * stored activity.
 */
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

		m_audioManager = (AudioManager) context.getSystemService( Context.AUDIO_SERVICE );

		try
		{
			// Without a given listener the activity must implement the interface.
			m_recieverIf = recieverIf != null ? recieverIf : (AudioManagerBroadcastRecieverIf) context;
		}
		catch ( ClassCastException e )
		{
			// The rethrown exception names the activity, so the missing interface is plain from
			// the message.
			throw new ClassCastException( context.toString() + " must implement AudioManagerBroadcastRecieverIf" );
		}
	}

	@Override
	public void onReceive( Context context, Intent intent )
	{
		// Broadcasts are ignored unless the activity, the listener and the audio service were all
		// obtained.
		if ( m_activity == null || m_recieverIf == null || m_audioManager == null ) return;

		// The mode comes from the audio service, not from the intent; any mode other than these
		// three makes no call.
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
		// The returned sticky intent may be null; the receiver is registered either way.
		m_activity.registerReceiver( this, intentFilter );
		// Lets unregister skip the system call when register never ran.
		m_registered = true;
	}

	public void unregister()
	{
		if ( m_registered && m_activity != null )
		{
			try
			{
				m_activity.unregisterReceiver( this );
			}
			catch ( IllegalArgumentException e )
			{
				// Receiver was not registered
			}
		}
	}
}
