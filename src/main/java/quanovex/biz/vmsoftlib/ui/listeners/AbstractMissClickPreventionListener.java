/*
 * Holds the state shared by click debouncing: a fixed threshold in milliseconds and the time of
 * the last accepted click.
 */
package quanovex.biz.vmsoftlib.ui.listeners;

 abstract class AbstractMissClickPreventionListener
{
    static final String TAG = "AbstractMissClickPreventionListener";
    final long mThresholdMillis;
    long       mLastClickTime;

    AbstractMissClickPreventionListener(final int thresholdMillis)
    {
        mLastClickTime  = 0;
        mThresholdMillis = thresholdMillis;
    }
}
