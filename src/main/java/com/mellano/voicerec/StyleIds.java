/*
 * Holds twenty-four int constants filling 2130771968 to 2130771991 with no gaps or repeats, plus
 * four names taken from R.style. Field order does not follow value order: style20 holds the lowest
 * value and style19 the highest.
 */
package com.mellano.voicerec;

public final class StyleIds {
    /**
     * Literal values are compiled into any class that reads them, so editing one requires
     * recompiling its users.
     */
    public static final int style0 = 2130771972;
    public static final int style1 = 2130771979;
    public static final int style2 = 2130771973;
    public static final int style3 = 2130771980;
    public static final int style4 = 2130771983;
    public static final int style5 = 2130771982;
    public static final int style6 = 2130771984;
    public static final int style7 = 2130771981;
    public static final int style8 = 2130771985;
    public static final int style9 = 2130771974;
    public static final int style10 = 2130771975;
    public static final int style11 = 2130771987;
    public static final int style12 = 2130771986;
    public static final int style13 = 2130771976;
    public static final int style14 = 2130771977;
    public static final int style15 = 2130771978;
    public static final int style16 = 2130771988;
    public static final int style17 = 2130771989;
    public static final int style18 = 2130771990;
    public static final int style19 = 2130771991;
    public static final int style20 = 2130771968;
    public static final int style21 = 2130771970;
    public static final int style22 = 2130771971;
    public static final int style23 = 2130771969;
    /**
     * These four resolve through R.style rather than through literals.
     */
    public static final int meTextDark = R.style.MeTextDark;
    public static final int themTextDark = R.style.ThemTextDark;
    public static final int themTextBold = R.style.ThemTextBold;
    public static final int moreTextDark = R.style.MoreTextDark;
}
