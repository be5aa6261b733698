/*
 * Holds seven consecutive int constants, s1 through s7, each one greater than the last.
 */
package com.google.android.gms.ads.r;

public final class a_2 {
    public static final int s1 = 2131296319;
    public static final int s2 = 2131296320;
    public static final int s3 = 2131296321;
    public static final int s4 = 2131296322;
    public static final int s5 = 2131296323;
    public static final int s6 = 2131296324;
    public static final int s7 = 2131296325;
}
