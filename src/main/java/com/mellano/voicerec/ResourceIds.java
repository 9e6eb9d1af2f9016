package com.mellano.voicerec;

/**
 * Fixed IDs in the app's 0x7f resource package, two adjacent entries of one type.
 */
public final class ResourceIds {
    public static final int VIEW_ID_FIRST = 0x7f050000;
    public static final int VIEW_ID_SECOND = 0x7f050001;
}
