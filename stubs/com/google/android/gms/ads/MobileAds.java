// Stand-in for the Google Mobile Ads SDK entry point: no ad service here, so initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context, String appId) {}
}
