/*
 * Builds DateFormat instances; three take DateFormat style constants and use the locale of the
 * context's current resource configuration, and one uses a fixed year-month-day 24-hour pattern
 * under the US locale, so its output does not vary with the device locale.
 */
package quanovex.biz.vmsoftlib.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateTimeUtils
{
    public static DateFormat getDateFormat(@NonNull Context context, int style)
    {
        return DateFormat.getDateInstance(style, context.getResources().getConfiguration().locale);
    }

    public static DateFormat getDateTimeFormat(@NonNull Context context, int dateStyle, int timeStyle)
    {
        return DateFormat.getDateTimeInstance(dateStyle, timeStyle, context.getResources().getConfiguration().locale);
    }

    public static DateFormat getIsoDateTimeFormat()
    {
        // A new instance is made on each call; SimpleDateFormat is not thread-safe, so one
        // instance should not be shared across threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    public static DateFormat getTimeFormat(@NonNull Context context, int style)
    {
        return DateFormat.getTimeInstance(style, context.getResources().getConfiguration().locale);
    }
}
