package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request. Builder.b names a test device, a() builds; with no ad
 * service here, nothing reads them.
 */
public class AdRequest {

    public static class Builder {
        public Builder b(String deviceId) {
            return this;
        }

        public AdRequest a() {
            return new AdRequest();
        }
    }
}
