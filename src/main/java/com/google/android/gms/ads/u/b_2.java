/*
 * Interface that exposes an int through Q() and a String through p(); d.a(b_2) receives instances
 * of it.
 */
package com.google.android.gms.ads.u;

public interface b_2 {
    int Q();

    String p();
}
