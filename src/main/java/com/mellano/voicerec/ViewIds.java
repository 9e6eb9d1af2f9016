/*
 * Holds fifteen int constants filling 2131230720 to 2131230734 with no gaps or repeats, and four
 * names copied from R.id.
 */
package com.mellano.voicerec;

public final class ViewIds {
    /**
     * view0 to view4 take 2131230728 to 2131230732, while view5 holds the lowest value,
     * 2131230720.
     */
    public static final int view0 = 2131230728;
    public static final int view1 = 2131230729;
    public static final int view2 = 2131230730;
    public static final int view3 = 2131230731;
    public static final int view4 = 2131230732;
    public static final int view5 = 2131230720;
    public static final int view6 = 2131230721;
    public static final int view7 = 2131230724;
    public static final int view8 = 2131230725;
    public static final int view9 = 2131230722;
    public static final int view10 = 2131230723;
    public static final int view11 = 2131230726;
    public static final int view12 = 2131230727;
    public static final int view13 = 2131230733;
    public static final int view14 = 2131230734;
    /**
     * These four follow R.id instead of a literal.
     */
    public static final int micButton = R.id.micButton;
    public static final int evaImage = R.id.evaImage;
    public static final int adLayout = R.id.adLayout;
    public static final int flashlightContainer = R.id.flashlightContainer;
}
