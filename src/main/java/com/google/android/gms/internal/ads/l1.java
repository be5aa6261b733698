/*
 * Binder interface exposing an a_2 handle, a width and height, a Uri and a double.
 */
package com.google.android.gms.internal.ads;

import android.net.Uri;
import android.os.IInterface;

public interface l1 extends IInterface {
    c.a.b.a.c.a_2 S1();

    int getHeight();

    int getWidth();

    Uri q();

    double t0();
}
