/*
 * Wraps an id instance and forwards every call to it, adding no state or logic of its own. The two
 * static factories build the id from a Context, either alone or with extra strings and a Bundle,
 * and return the a_2 that id hands back. Some public names do not match the delegate method they
 * reach, so check the mapping before renaming anything.
 */
package com.google.android.gms.measurement.a;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import c.a.b.a.e.e.id;

import java.util.List;
import java.util.Map;

public class a_2 {
    /**
     * Sole delegate, fixed at construction; every public method reads it.
     */
    private final id a;

    public a_2(id delegate) {
        this.a = delegate;
    }

    public static a_2 a(Context context) {
        return id.a(context).a();
    }

    public static a_2 a(Context context, String name, String versionName, String value, Bundle bundle) {
        return id.a(context, name, versionName, value, bundle).a();
    }

    public long a() {
        return this.a.d();
    }

    public String b() {
        return this.a.g();
    }

    public String c() {
        return this.a.c();
    }

    public String d() {
        return this.a.f();
    }

    public String e() {
        return this.a.e();
    }

    public String f() {
        return this.a.b();
    }

    public void a(String key) {
        this.a.a(key);
    }

    public void b(String key) {
        this.a.b(key);
    }

    public void a(String key, String name, Object obj) {
        this.a.a(key, name, obj);
    }

    public Map<String, Object> a(String key, String eventName, boolean flag) {
        return this.a.a(key, eventName, flag);
    }

    public List<Bundle> a(String key, String eventName) {
        return this.a.a(key, eventName);
    }

    public void c(Bundle bundle) {
        this.a.a(bundle);
    }

    public void a(Activity activity, String str, String str2) {
        this.a.a(activity, str, str2);
    }

    /**
     * The name a here reaches the delegate's b with the same three arguments.
     */
    public void a(String key, String eventName, Bundle extras) {
        this.a.b(key, eventName, extras);
    }

    /**
     * The name b here reaches the delegate's a, the reverse of the method above.
     */
    public void b(String str, String eventName, Bundle extras) {
        this.a.a(str, eventName, extras);
    }

    /**
     * Passes false as the second argument and discards the delegate's returned Bundle.
     */
    public void a(Bundle extras) {
        this.a.a(extras, false);
    }

    /**
     * Same delegate call as a(Bundle) but with true, and the resulting Bundle is returned.
     */
    public Bundle b(Bundle bundle) {
        return this.a.a(bundle, true);
    }

    public int c(String key) {
        return this.a.c(key);
    }
}
