/*
 * Each method either creates a new object, does nothing, or returns 0, null or an empty
 * collection. No state is kept, so no call affects any later one.
 */
package c.a.b.a.e.e;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.a.a_2;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the measurement service client behind the measurement facade a_2. The service is
 * not reachable here: calls are accepted and dropped, and queries answer empty.
 */
public class id {
    public static id a(Context context) {
        return new id();
    }

    public static id a(Context context, String name, String versionName, String value, Bundle bundle) {
        return new id();
    }

    public a_2 a() {
        return new a_2(this);
    }

    public long d() {
        return 0L;
    }

    public String g() {
        return null;
    }

    public String c() {
        return null;
    }

    public String f() {
        return null;
    }

    public String e() {
        return null;
    }

    public String b() {
        return null;
    }

    public void a(String key) {
    }

    public void b(String key) {
    }

    public void a(String key, String name, Object value) {
    }

    public Map<String, Object> a(String key, String name, boolean flag) {
        return Collections.emptyMap();
    }

    public List<Bundle> a(String key, String name) {
        return Collections.emptyList();
    }

    public void a(Bundle bundle) {
    }

    public void a(Activity activity, String name, String className) {
    }

    public void a(String key, String name, Bundle extras) {
    }

    public void b(String key, String name, Bundle extras) {
    }

    public Bundle a(Bundle bundle, boolean reply) {
        return null;
    }

    public int c(String key) {
        return 0;
    }
}
