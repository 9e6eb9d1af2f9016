/*
 * Two int constants, dimen0 and dimen1, whose values differ by one.
 */
package com.mellano.voicerec;

public final class DimenIds {
    public static final int dimen0 = 2131361792;
    public static final int dimen1 = 2131361793;
}
