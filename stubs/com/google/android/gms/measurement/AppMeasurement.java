package com.google.android.gms.measurement;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the measurement service: keeps the start-up options it was made with and whether
 * collection is enabled (a(boolean)); it sends nothing.
 */
public class AppMeasurement {
    final Bundle options;
    boolean enabled = true;

    private AppMeasurement(Bundle options) {
        this.options = options;
    }

    public static AppMeasurement a(Context context, Bundle options) {
        return new AppMeasurement(options);
    }

    public void a(boolean enabled) {
        this.enabled = enabled;
    }
}
