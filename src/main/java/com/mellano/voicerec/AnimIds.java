/*
 * Holds ten int constants whose values fill 2131427328 to 2131427337 with no gaps or repeats;
 * anim5 sits below anim3, so field order differs from value order.
 */
package com.mellano.voicerec;

public final class AnimIds {
    public static final int anim0 = 2131427328;
    public static final int anim1 = 2131427329;
    public static final int anim2 = 2131427330;
    public static final int anim3 = 2131427332;
    public static final int anim4 = 2131427333;
    public static final int anim5 = 2131427331;
    public static final int anim6 = 2131427334;
    public static final int anim7 = 2131427335;
    public static final int anim8 = 2131427336;
    public static final int anim9 = 2131427337;
}
