// Stand-in for the Google Mobile Ads SDK ad request: carries nothing; no ad service here.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {}

    public static class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
