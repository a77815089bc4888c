// Stand-in for the Google Mobile Ads SDK banner: an empty view; no ad service here, so every load
// fails with no fill (error code 3), reported on the main looper to the listener set at that time.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdListener listener;

    public AdView(Context context) { super(context); }

    public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void loadAd(AdRequest request) {
        main.postDelayed(() -> { if (listener != null) listener.onAdFailedToLoad(3); }, 1000); // an ad request takes a round trip
    }
}
