/*
 * Lists 181 integer ids. Each is the prefix 0x7f02 followed by a 16-bit entry equal to the name's
 * hex suffix, so drawableId002a is 0x7f02002a. The entries run from 0x0000 to 0x00b4 and each is
 * used exactly once, but they are declared in scattered runs rather than in numeric order. Readers
 * reach the fields by name, so declaration order changes no value.
 */
package com.mellano.voicerec.avx;

/**
 * All fields are static final ints set from literals, which makes them compile-time constants that
 * Java copies into each class reading them. A changed number only reaches those classes after they
 * are recompiled.
 */
public final class DrawableIds {
	/**
	 * Declaration opens with the run starting at 0x001a, which rises in steps of one up to 0x0067,
	 * apart from entry 0x0000 inserted partway through.
	 */
	public static final int drawableId001a = 0x7f02001a;
	public static final int drawableId001b = 0x7f02001b;
	public static final int drawableId001c = 0x7f02001c;
	public static final int drawableId001d = 0x7f02001d;
	public static final int drawableId001e = 0x7f02001e;
	public static final int drawableId001f = 0x7f02001f;
	public static final int drawableId0020 = 0x7f020020;
	public static final int drawableId0021 = 0x7f020021;
	public static final int drawableId0022 = 0x7f020022;
	public static final int drawableId0023 = 0x7f020023;
	public static final int drawableId0024 = 0x7f020024;
	public static final int drawableId0025 = 0x7f020025;
	public static final int drawableId0026 = 0x7f020026;
	public static final int drawableId0027 = 0x7f020027;
	public static final int drawableId0028 = 0x7f020028;
	public static final int drawableId0029 = 0x7f020029;
	public static final int drawableId002a = 0x7f02002a;
	public static final int drawableId002b = 0x7f02002b;
	public static final int drawableId002c = 0x7f02002c;
	public static final int drawableId002d = 0x7f02002d;
	public static final int drawableId002e = 0x7f02002e;
	public static final int drawableId002f = 0x7f02002f;
	public static final int drawableId0030 = 0x7f020030;
	public static final int drawableId0031 = 0x7f020031;
	public static final int drawableId0032 = 0x7f020032;
	public static final int drawableId0033 = 0x7f020033;
	/**
	 * An Android resource id packs a package byte, a type byte and a 16-bit entry: 0x7f020000
	 * holds package byte 0x7f, type byte 0x02 (shared by every constant here) and entry 0x0000,
	 * the lowest entry in the table.
	 */
	public static final int drawableId0000 = 0x7f020000;
	public static final int drawableId0034 = 0x7f020034;
	public static final int drawableId0035 = 0x7f020035;
	public static final int drawableId0036 = 0x7f020036;
	public static final int drawableId0037 = 0x7f020037;
	public static final int drawableId0038 = 0x7f020038;
	public static final int drawableId0039 = 0x7f020039;
	public static final int drawableId003a = 0x7f02003a;
	public static final int drawableId003b = 0x7f02003b;
	public static final int drawableId003c = 0x7f02003c;
	public static final int drawableId003d = 0x7f02003d;
	public static final int drawableId003e = 0x7f02003e;
	public static final int drawableId003f = 0x7f02003f;
	/**
	 * Within a run, each line adds exactly one to the value, so 0x7f02003f is followed by
	 * 0x7f020040 as the entry passes decimal 64.
	 */
	public static final int drawableId0040 = 0x7f020040;
	public static final int drawableId0041 = 0x7f020041;
	public static final int drawableId0042 = 0x7f020042;
	public static final int drawableId0043 = 0x7f020043;
	public static final int drawableId0044 = 0x7f020044;
	public static final int drawableId0045 = 0x7f020045;
	public static final int drawableId0046 = 0x7f020046;
	public static final int drawableId0047 = 0x7f020047;
	public static final int drawableId0048 = 0x7f020048;
	public static final int drawableId0049 = 0x7f020049;
	public static final int drawableId004a = 0x7f02004a;
	public static final int drawableId004b = 0x7f02004b;
	public static final int drawableId004c = 0x7f02004c;
	public static final int drawableId004d = 0x7f02004d;
	public static final int drawableId004e = 0x7f02004e;
	public static final int drawableId004f = 0x7f02004f;
	public static final int drawableId0050 = 0x7f020050;
	public static final int drawableId0051 = 0x7f020051;
	public static final int drawableId0052 = 0x7f020052;
	public static final int drawableId0053 = 0x7f020053;
	public static final int drawableId0054 = 0x7f020054;
	public static final int drawableId0055 = 0x7f020055;
	public static final int drawableId0056 = 0x7f020056;
	public static final int drawableId0057 = 0x7f020057;
	public static final int drawableId0058 = 0x7f020058;
	public static final int drawableId0059 = 0x7f020059;
	public static final int drawableId005a = 0x7f02005a;
	public static final int drawableId005b = 0x7f02005b;
	public static final int drawableId005c = 0x7f02005c;
	public static final int drawableId005d = 0x7f02005d;
	public static final int drawableId005e = 0x7f02005e;
	public static final int drawableId005f = 0x7f02005f;
	public static final int drawableId0060 = 0x7f020060;
	public static final int drawableId0061 = 0x7f020061;
	public static final int drawableId0062 = 0x7f020062;
	public static final int drawableId0063 = 0x7f020063;
	public static final int drawableId0064 = 0x7f020064;
	public static final int drawableId0065 = 0x7f020065;
	public static final int drawableId0066 = 0x7f020066;
	public static final int drawableId0067 = 0x7f020067;
	/**
	 * Entry 0x0001 follows 0x0067, so neighbouring lines need not hold neighbouring numbers;
	 * searching by value rather than by position is the reliable way to find an entry.
	 */
	public static final int drawableId0001 = 0x7f020001;
	public static final int drawableId0068 = 0x7f020068;
	public static final int drawableId0069 = 0x7f020069;
	public static final int drawableId006a = 0x7f02006a;
	public static final int drawableId006b = 0x7f02006b;
	public static final int drawableId006c = 0x7f02006c;
	/**
	 * 0x00b4, decimal 180, is the highest entry and sits between 0x006c and 0x006d; counting from
	 * entry 0 up to 180 gives the 181 constants.
	 */
	public static final int drawableId00b4 = 0x7f0200b4;
	public static final int drawableId006d = 0x7f02006d;
	public static final int drawableId006e = 0x7f02006e;
	public static final int drawableId006f = 0x7f02006f;
	public static final int drawableId0070 = 0x7f020070;
	public static final int drawableId0071 = 0x7f020071;
	public static final int drawableId0072 = 0x7f020072;
	public static final int drawableId0073 = 0x7f020073;
	public static final int drawableId0074 = 0x7f020074;
	public static final int drawableId0075 = 0x7f020075;
	public static final int drawableId0076 = 0x7f020076;
	public static final int drawableId0077 = 0x7f020077;
	public static final int drawableId0078 = 0x7f020078;
	public static final int drawableId0079 = 0x7f020079;
	public static final int drawableId007a = 0x7f02007a;
	public static final int drawableId007b = 0x7f02007b;
	/**
	 * Entries 0x00b2, 0x00b1 and 0x00b3 come together out of order, between 0x007b and 0x007c.
	 * With 0x00b4 and the run ending at 0x00b0 they complete the top of the range.
	 */
	public static final int drawableId00b2 = 0x7f0200b2;
	public static final int drawableId00b1 = 0x7f0200b1;
	public static final int drawableId00b3 = 0x7f0200b3;
	/**
	 * The ascending run resumes at 0x007c and continues through 0x0097, 28 constants, before entry
	 * 0x0002 breaks it.
	 */
	public static final int drawableId007c = 0x7f02007c;
	public static final int drawableId007d = 0x7f02007d;
	public static final int drawableId007e = 0x7f02007e;
	public static final int drawableId007f = 0x7f02007f;
	public static final int drawableId0080 = 0x7f020080;
	public static final int drawableId0081 = 0x7f020081;
	public static final int drawableId0082 = 0x7f020082;
	public static final int drawableId0083 = 0x7f020083;
	public static final int drawableId0084 = 0x7f020084;
	public static final int drawableId0085 = 0x7f020085;
	public static final int drawableId0086 = 0x7f020086;
	public static final int drawableId0087 = 0x7f020087;
	public static final int drawableId0088 = 0x7f020088;
	public static final int drawableId0089 = 0x7f020089;
	public static final int drawableId008a = 0x7f02008a;
	public static final int drawableId008b = 0x7f02008b;
	public static final int drawableId008c = 0x7f02008c;
	public static final int drawableId008d = 0x7f02008d;
	public static final int drawableId008e = 0x7f02008e;
	public static final int drawableId008f = 0x7f02008f;
	public static final int drawableId0090 = 0x7f020090;
	public static final int drawableId0091 = 0x7f020091;
	public static final int drawableId0092 = 0x7f020092;
	public static final int drawableId0093 = 0x7f020093;
	public static final int drawableId0094 = 0x7f020094;
	public static final int drawableId0095 = 0x7f020095;
	public static final int drawableId0096 = 0x7f020096;
	public static final int drawableId0097 = 0x7f020097;
	/**
	 * Entry 0x0002 sits between 0x0097 and 0x0098; like 0x0000 and 0x0001, the low entries are
	 * spread through the list instead of leading it.
	 */
	public static final int drawableId0002 = 0x7f020002;
	/**
	 * The run from 0x0098 through 0x00b0 follows, 25 entries, reaching up to where the grouped
	 * entries 0x00b1 to 0x00b4 take over.
	 */
	public static final int drawableId0098 = 0x7f020098;
	public static final int drawableId0099 = 0x7f020099;
	public static final int drawableId009a = 0x7f02009a;
	public static final int drawableId009b = 0x7f02009b;
	public static final int drawableId009c = 0x7f02009c;
	public static final int drawableId009d = 0x7f02009d;
	public static final int drawableId009e = 0x7f02009e;
	public static final int drawableId009f = 0x7f02009f;
	public static final int drawableId00a0 = 0x7f0200a0;
	public static final int drawableId00a1 = 0x7f0200a1;
	public static final int drawableId00a2 = 0x7f0200a2;
	public static final int drawableId00a3 = 0x7f0200a3;
	public static final int drawableId00a4 = 0x7f0200a4;
	public static final int drawableId00a5 = 0x7f0200a5;
	public static final int drawableId00a6 = 0x7f0200a6;
	public static final int drawableId00a7 = 0x7f0200a7;
	public static final int drawableId00a8 = 0x7f0200a8;
	public static final int drawableId00a9 = 0x7f0200a9;
	public static final int drawableId00aa = 0x7f0200aa;
	public static final int drawableId00ab = 0x7f0200ab;
	public static final int drawableId00ac = 0x7f0200ac;
	public static final int drawableId00ad = 0x7f0200ad;
	public static final int drawableId00ae = 0x7f0200ae;
	public static final int drawableId00af = 0x7f0200af;
	public static final int drawableId00b0 = 0x7f0200b0;
	/**
	 * The final run, 0x0003 through 0x0019, fills the gap just below 0x001a where the list began.
	 * With it, no entry between 0x0000 and 0x00b4 is absent.
	 */
	public static final int drawableId0003 = 0x7f020003;
	public static final int drawableId0004 = 0x7f020004;
	public static final int drawableId0005 = 0x7f020005;
	public static final int drawableId0006 = 0x7f020006;
	public static final int drawableId0007 = 0x7f020007;
	public static final int drawableId0008 = 0x7f020008;
	public static final int drawableId0009 = 0x7f020009;
	public static final int drawableId000a = 0x7f02000a;
	public static final int drawableId000b = 0x7f02000b;
	public static final int drawableId000c = 0x7f02000c;
	public static final int drawableId000d = 0x7f02000d;
	public static final int drawableId000e = 0x7f02000e;
	public static final int drawableId000f = 0x7f02000f;
	public static final int drawableId0010 = 0x7f020010;
	public static final int drawableId0011 = 0x7f020011;
	public static final int drawableId0012 = 0x7f020012;
	public static final int drawableId0013 = 0x7f020013;
	public static final int drawableId0014 = 0x7f020014;
	public static final int drawableId0015 = 0x7f020015;
	public static final int drawableId0016 = 0x7f020016;
	public static final int drawableId0017 = 0x7f020017;
	public static final int drawableId0018 = 0x7f020018;
	/**
	 * This is the last constant declared. Every name and every value in the class differs, so two
	 * names never resolve to one id.
	 */
	public static final int drawableId0019 = 0x7f020019;
}
