/*
 * Sends debug messages to logcat under this class's name, prefixed by the caller's tag; the flag
 * is false, so as written both methods log nothing.
 */
package quanovex.biz.vmsoftlib.utils;

import android.util.Log;

import androidx.annotation.NonNull;

public class LogUtils
{
    /**
     * Because this is a compile-time constant, a false value lets the compiler drop the logging
     * branches.
     */
    private static final boolean _DBFLAG = false;

    public static void debug(@NonNull String tag, @NonNull String msg)
    {
        if(_DBFLAG)
        {
            Log.d(LogUtils.class.getSimpleName(), tag + " " + msg);
        }
    }

    public static void debugDivider(@NonNull String tag)
    {
        if(_DBFLAG)
        {
            Log.d(LogUtils.class.getSimpleName(), "==================== " + tag + " ====================");
        }
    }
}
