/*
 * Wraps a click listener so that clicks arriving within a threshold after the last forwarded click
 * are dropped; the default threshold is one second.
 */
package quanovex.biz.vmsoftlib.ui.listeners;

import android.os.SystemClock;
import android.view.View;

import androidx.annotation.NonNull;

public class MisClickPreventionClickListener extends AbstractMissClickPreventionListener
        implements View.OnClickListener {
    private final View.OnClickListener mClickListener;

    public MisClickPreventionClickListener(@NonNull final View.OnClickListener onClickListener) {
        this(onClickListener, 1000);
    }

    public MisClickPreventionClickListener(@NonNull final View.OnClickListener onClickListener, final int thresholdMillis){
        super(thresholdMillis);
        mClickListener = onClickListener;
    }

    @Override
    public void onClick(final View v)
    {
        // Dropped clicks do not move the timestamp, so the window counts from the last forwarded
        // click; e.g. with 1000 ms, clicks at 0, 600 and 1100 forward the first and third.
        if(SystemClock.elapsedRealtime() - mLastClickTime < mThresholdMillis) return;

        mClickListener.onClick(v);
        mLastClickTime = SystemClock.elapsedRealtime();
    }
}
