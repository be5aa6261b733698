package com.google.android.gms.common.internal;

/**
 * Stand-in for the service library's precondition helper: a(ref) refuses null and hands ref back.
 */
public final class r {
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
