/*
 * Four int constants, color0 to color3, holding consecutive ascending values from 2131099648.
 */
package com.mellano.voicerec;

public final class ColorIds {
    public static final int color0 = 2131099648;
    public static final int color1 = 2131099649;
    public static final int color2 = 2131099650;
    public static final int color3 = 2131099651;
}
