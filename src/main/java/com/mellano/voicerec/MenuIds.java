/*
 * Three int constants, menu0 to menu2, with consecutive ascending values.
 */
package com.mellano.voicerec;

public final class MenuIds {
    public static final int menu0 = 2131296256;
    public static final int menu1 = 2131296257;
    public static final int menu2 = 2131296258;
}
