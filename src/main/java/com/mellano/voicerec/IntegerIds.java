/*
 * Holds forty-five int constants whose values fill 2131492864 to 2131492908 with no gaps or
 * repeats, though field numbers do not follow value order.
 */
package com.mellano.voicerec;

public final class IntegerIds {
    /**
     * integer0 to integer2 hold 2131492884 to 2131492886, which is twenty to twenty-two above the
     * lowest value, held by integer6.
     */
    public static final int integer0 = 2131492884;
    public static final int integer1 = 2131492885;
    public static final int integer2 = 2131492886;
    public static final int integer3 = 2131492870;
    public static final int integer4 = 2131492876;
    public static final int integer5 = 2131492871;
    /**
     * integer6 holds the lowest value, 2131492864; integer11, integer14 and integer17 fill the
     * next three slots.
     */
    public static final int integer6 = 2131492864;
    public static final int integer7 = 2131492872;
    public static final int integer8 = 2131492874;
    public static final int integer9 = 2131492875;
    public static final int integer10 = 2131492873;
    public static final int integer11 = 2131492865;
    public static final int integer12 = 2131492897;
    public static final int integer13 = 2131492898;
    public static final int integer14 = 2131492866;
    public static final int integer15 = 2131492868;
    public static final int integer16 = 2131492869;
    public static final int integer17 = 2131492867;
    public static final int integer18 = 2131492877;
    public static final int integer19 = 2131492878;
    public static final int integer20 = 2131492879;
    /**
     * Apart from integer27, which holds 2131492887, integer21 to integer31 lie between 2131492899
     * and 2131492908, and integer30 holds the highest value.
     */
    public static final int integer21 = 2131492900;
    public static final int integer22 = 2131492902;
    public static final int integer23 = 2131492899;
    public static final int integer24 = 2131492901;
    public static final int integer25 = 2131492905;
    public static final int integer26 = 2131492906;
    public static final int integer27 = 2131492887;
    public static final int integer28 = 2131492907;
    public static final int integer29 = 2131492904;
    public static final int integer30 = 2131492908;
    public static final int integer31 = 2131492903;
    public static final int integer32 = 2131492896;
    public static final int integer33 = 2131492892;
    public static final int integer34 = 2131492891;
    public static final int integer35 = 2131492895;
    public static final int integer36 = 2131492893;
    public static final int integer37 = 2131492894;
    public static final int integer38 = 2131492888;
    public static final int integer39 = 2131492889;
    public static final int integer40 = 2131492890;
    public static final int integer41 = 2131492883;
    public static final int integer42 = 2131492882;
    /**
     * integer43 and integer44 take 2131492880 and 2131492881, just below integer42 and integer41
     * at 2131492882 and 2131492883.
     */
    public static final int integer43 = 2131492880;
    public static final int integer44 = 2131492881;
}
