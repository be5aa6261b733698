/*
 * Lazily builds one process-wide a_2 around an AppMeasurement, using double-checked locking on a
 * volatile static. The first call of a(...) decides the setup. If options.f() is true, it
 * subscribes to c.a.c.a_2 events and forwards each event's boolean to the AppMeasurement. It also
 * seeds the creation bundle with "dataCollectionDefaultEnabled" taken from options.e(). Later
 * calls return the stored instance and ignore their arguments, apart from the r.a calls made on
 * them.
 */
package com.google.firebase.analytics.a;

import android.content.Context;
import android.os.Bundle;

import c.a.c.c_2;
import c.a.c.e.d;

import com.google.android.gms.common.internal.r;
import com.google.android.gms.measurement.AppMeasurement;

import java.util.concurrent.ConcurrentHashMap;

public class b_2 implements a_2 {

    /**
     * Volatile so that a thread passing the unlocked null check sees a fully built instance.
     */
    private static volatile a_2 b;

    private final AppMeasurement a;

    private b_2(AppMeasurement measurement) {
        super();
        r.a(measurement);
        this.a = measurement;
        new ConcurrentHashMap<>();
    }

    public static a_2 a(c_2 options, Context context, d subscriber) {
        r.a(options);
        r.a(context);
        r.a(subscriber);
        r.a(context.getApplicationContext());
        if (b_2.b == null) {
            Class lock = b_2.class;
            synchronized(lock) {
                // Re-checked under the class lock so that two racing first callers still build
                // only one instance.
                if(b_2.b == null) {
                    Bundle bundle = new Bundle(1);
                    if(options.f()) {
                        // The executor runs each event on the publishing thread. The handler locks
                        // b_2.class, the same lock used for creation, so it cannot interleave with
                        // construction.
                        subscriber.a(c.a.c.a_2.class, executor -> executor.run(), event -> {
                            boolean val = ((c.a.c.a_2)event.a()).a;
                            synchronized(b_2.class) {
                                ((b_2)b_2.b).a.a(val);
                            }
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", options.e());
                    }

                    // Built with the bundle even when options.f() is false, in which case the
                    // bundle is empty.
                    b_2.b = new b_2(AppMeasurement.a(context, bundle));
                }
            }
        }

        return b_2.b;
    }
}
