// Stand-in for Google Mobile Ads' OnAdInspectorClosedListener: told when the ad inspector closes.
package com.google.android.gms.ads;

import androidx.annotation.Nullable;

public interface OnAdInspectorClosedListener {
    void onAdInspectorClosed(@Nullable AdInspectorError error);
}
