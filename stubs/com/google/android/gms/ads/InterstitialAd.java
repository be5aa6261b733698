package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's interstitial. No ad service is reachable here, so it never loads
 * an ad and never calls its listener by itself: b() (loaded) and c() (loading) stay false and d()
 * (show) does nothing.
 */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean b() {
        return false;
    }

    public boolean c() {
        return false;
    }

    public void d() {
    }
}
