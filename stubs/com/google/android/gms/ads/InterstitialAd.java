// Stand-in for the Google Mobile Ads SDK interstitial: no ad service here, so it never loads and every
// load fails with no fill (error code 3), reported on the main looper to the listener set at that time.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdListener listener;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void loadAd(AdRequest request) {
        main.postDelayed(() -> { if (listener != null) listener.onAdFailedToLoad(3); }, 1000); // an ad request takes a round trip
    }

    public boolean isLoaded() { return false; }

    /** Nothing is loaded, so there is nothing to show. */
    public void show() {}
}
