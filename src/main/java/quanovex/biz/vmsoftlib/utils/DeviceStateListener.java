/*
 * Forwards telephony call-state changes to an optional callback: the idle state calls onCallIdle
 * and the ringing state calls onCallReceived, while the off-hook state and any other value are
 * ignored.
 */
package quanovex.biz.vmsoftlib.utils;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class DeviceStateListener
        extends PhoneStateListener
{
    private NotificationIf m_notificationIf = null;

    public DeviceStateListener(NotificationIf notificationIf)
    {
        m_notificationIf = notificationIf;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber)
    {
        super.onCallStateChanged(state, incomingNumber);

        // A null callback passed to the constructor turns every notification into a no-op.
        if(null != m_notificationIf)
        {
            if(state == TelephonyManager.CALL_STATE_IDLE) m_notificationIf.onCallIdle();
            else if(state == TelephonyManager.CALL_STATE_RINGING) m_notificationIf.onCallReceived();
        }
    }

    public interface NotificationIf
    {
        public void onCallIdle();

        public void onCallReceived();
    }
}
