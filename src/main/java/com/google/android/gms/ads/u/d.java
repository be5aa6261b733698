/*
 * Interface of eight void methods: one takes a b_2, one takes an int code, and six take nothing.
 */
package com.google.android.gms.ads.u;

public interface d {
    void a(b_2 item);

    void a0();

    void c0();

    void d();

    void d(int code);

    void d0();

    void f();

    void g0();
}
