/*
 * Holds twenty-seven int constants whose values fill 2130968576 to 2130968602 with no gaps or
 * repeats.
 */
package com.mellano.voicerec;

public final class LayoutIds {
    /**
     * layout0 holds the highest value, one above layout26, while layout1 through layout26 rise by
     * one from the lowest value, 2130968576.
     */
    public static final int layout0 = 2130968602;
    /**
     * These are literal constants, so javac copies them into every class that reads them, and any
     * change here needs those classes rebuilt.
     */
    public static final int layout1 = 2130968576;
    public static final int layout2 = 2130968577;
    public static final int layout3 = 2130968578;
    public static final int layout4 = 2130968579;
    public static final int layout5 = 2130968580;
    public static final int layout6 = 2130968581;
    public static final int layout7 = 2130968582;
    public static final int layout8 = 2130968583;
    public static final int layout9 = 2130968584;
    public static final int layout10 = 2130968585;
    public static final int layout11 = 2130968586;
    public static final int layout12 = 2130968587;
    public static final int layout13 = 2130968588;
    public static final int layout14 = 2130968589;
    public static final int layout15 = 2130968590;
    public static final int layout16 = 2130968591;
    public static final int layout17 = 2130968592;
    public static final int layout18 = 2130968593;
    public static final int layout19 = 2130968594;
    public static final int layout20 = 2130968595;
    public static final int layout21 = 2130968596;
    public static final int layout22 = 2130968597;
    public static final int layout23 = 2130968598;
    public static final int layout24 = 2130968599;
    public static final int layout25 = 2130968600;
    public static final int layout26 = 2130968601;
}
