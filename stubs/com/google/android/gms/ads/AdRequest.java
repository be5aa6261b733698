package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the ad service's request: the test devices it names. Builder.b adds one, a() builds.
 */
public class AdRequest {
    private final Set<String> testDevices;

    private AdRequest(Set<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static class Builder {
        private final Set<String> testDevices = new HashSet<>();

        public Builder b(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest a() {
            return new AdRequest(new HashSet<>(testDevices));
        }
    }
}
