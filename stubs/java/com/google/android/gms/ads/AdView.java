// Stand-in for Google Mobile Ads' AdView: a plain grey placeholder of the banner's size; no ad is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Unlike the SDK banner, loadAd fetches nothing and reports onAdLoaded on the main thread unless
 * the view is destroyed, and pause and resume do nothing.
 */
public class AdView extends View {
    private String mAdUnitId;
    private AdSize mAdSize;
    private AdListener mAdListener;
    private boolean mDestroyed;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return mAdSize;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public AdListener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * The placeholder is ready at once: the listener hears onAdLoaded on the main thread.
     */
    public void loadAd(AdRequest adRequest) {
        mHandler.post(() -> {
            if (!mDestroyed && mAdListener != null) {
                mAdListener.onAdLoaded();
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAdSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(
                resolveSize(mAdSize.getWidthInPixels(getContext()), widthMeasureSpec),
                resolveSize(mAdSize.getHeightInPixels(getContext()), heightMeasureSpec));
    }
}
