package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener: a() closed, e() loaded, onAdFailedToLoad(code) failed.
 */
public class AdListener {
    public void a() {
    }

    public void e() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
