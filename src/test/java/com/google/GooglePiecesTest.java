/*
 * Robolectric tests of two library classes: an object obtained through b_2.a with options whose f
 * and e the test sets, checked through private fields read by reflection, and a_2, checked by
 * recording what it passes on to the id it wraps. connect resets b_2's static state first so each
 * call builds anew.
 */
package com.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import c.a.b.a.e.e.id;
import c.a.c.c_2;
import c.a.c.e.b;

import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.a.a_2;
import com.google.firebase.analytics.a.b_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePiecesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads a declared, possibly private, field of owner; for a static field owner is ignored.
     */
    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static AppMeasurement connect(boolean set, boolean value, List<b> handlers) throws Exception {
        Field single = b_2.class.getDeclaredField("b");
        single.setAccessible(true);
        // Clears b_2's static field b, so a value left by an earlier call does not carry over.
        single.set(null, null);
        c_2 options = new c_2() {
            public boolean f() { return set; }
            public boolean e() { return value; }
        };
        Object connector = b_2.a(options, RuntimeEnvironment.getApplication(), (type, executor, handler) -> handlers.add(handler));
        // A second call with the same arguments must return the same object.
        assertSame(connector, b_2.a(options, RuntimeEnvironment.getApplication(), (type, executor, handler) -> handlers.add(handler)));
        return (AppMeasurement) field(b_2.class, connector, "a");
    }

    @Test
    public void connectorIsOneAndCarriesTheDefaultOnlyWhenSet() throws Exception {
        List<b> handlers = new ArrayList<>();
        AppMeasurement measurement = connect(true, false, handlers);
        // The default true makes the check fail when the key is absent, so the key must be present
        // and false.
        assertFalse(((Bundle) field(AppMeasurement.class, measurement, "options")).getBoolean("dataCollectionDefaultEnabled", true));
        assertEquals(1, handlers.size());
        // The single registered handler is given an event built from a_2(false), after which
        // enabled must be false.
        handlers.get(0).a(new c.a.c.e.a(new c.a.c.a_2(false)));
        assertFalse((boolean) field(AppMeasurement.class, measurement, "enabled"));

        handlers.clear();
        measurement = connect(false, true, handlers);
        // With f false, the options stay empty and no handler is registered.
        assertTrue(((Bundle) field(AppMeasurement.class, measurement, "options")).isEmpty());
        assertTrue(handlers.isEmpty());
    }

    @Test
    public void measurementFacadeForwardsEachCallCrossingAAndB() {
        List<String> calls = new ArrayList<>();
        a_2 facade = new a_2(new id() {
            @Override public void a(String key, String name, Bundle extras) { calls.add("a:" + key); }
            @Override public void b(String key, String name, Bundle extras) { calls.add("b:" + key); }
            @Override public Bundle a(Bundle bundle, boolean reply) { calls.add("bundle:" + reply); return bundle; }
            @Override public long d() { return 7L; }
            @Override public String g() { return "g"; }
            @Override public int c(String key) { return key.length(); }
        });
        facade.a("x", "e", new Bundle());
        facade.b("y", "e", new Bundle());
        facade.a(new Bundle());
        Bundle bundle = new Bundle();
        assertSame(bundle, facade.b(bundle));
        // The expected order shows a and b cross: facade.a reaches id.b, facade.b reaches id.a,
        // and the two Bundle calls pass false then true.
        assertEquals(List.of("b:x", "a:y", "bundle:false", "bundle:true"), calls);
        assertEquals(7L, facade.a());
        assertEquals("g", facade.b());
        assertEquals(3, facade.c("abc"));
        // a_2.a(context) must return exactly an a_2, not a subclass.
        assertSame(a_2.class, a_2.a(context).getClass());
    }
}
