/*
 * Wraps another click listener and forwards a click only when the threshold has passed since the
 * previous forwarded click finished.
 */
package com.sylevel.billing.ui.controls;

import android.os.SystemClock;
import android.view.View;

import androidx.annotation.NonNull;

public class MisClickPreventionClickListener extends AbstractMissClickPreventionListener implements View.OnClickListener {
    private final View.OnClickListener m_clickListener;

    public MisClickPreventionClickListener(@NonNull View.OnClickListener clickListener, int thresholdMillis) {
        super(thresholdMillis);
        m_clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - m_lastClickTime < m_thresholdMillis) {
            return;
        }

        m_clickListener.onClick(v);
        // Stamped after the delegate returns, so the gap counts from the end of handling: with a
        // threshold of 500, a click 499 ms later is dropped.
        m_lastClickTime = SystemClock.elapsedRealtime();
    }
}
