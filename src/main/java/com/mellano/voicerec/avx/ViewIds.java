/*
 * Maps names to 147 integer view ids of two kinds. The 141 constants named viewId carry the prefix
 * 0x7f07 and entries 0x0000 through 0x008c, each once. The six named androidViewId carry 0x0102
 * and entries 0x0000 through 0x0005. A name's suffix always equals the low 16 bits of its value,
 * so only the prefix separates viewId0000 (0x7f070000) from androidViewId0000 (0x01020000).
 */
package com.mellano.voicerec.avx;

/**
 * The final class holds only static final ints. As compile-time constants they are copied into
 * every class that reads them, so a changed number needs those classes recompiled.
 */
public final class ViewIds {
	/**
	 * Android resource ids pack a package byte, a type byte and a 16-bit entry: 0x7f07000c splits
	 * into 0x7f, 0x07 and 0x000c. The 0x07 type byte is shared by every viewId here.
	 */
	public static final int viewId000c = 0x7f07000c;
	public static final int viewId000e = 0x7f07000e;
	public static final int viewId0010 = 0x7f070010;
	public static final int viewId0028 = 0x7f070028;
	public static final int viewId0030 = 0x7f070030;
	public static final int viewId0011 = 0x7f070011;
	public static final int viewId0012 = 0x7f070012;
	public static final int viewId0013 = 0x7f070013;
	public static final int viewId0014 = 0x7f070014;
	public static final int viewId0015 = 0x7f070015;
	public static final int viewId0016 = 0x7f070016;
	public static final int viewId0017 = 0x7f070017;
	/**
	 * Declaration order is not numeric, as 0x0080 precedes 0x0079 here. Since fields are reached
	 * by name, reordering them would change no value.
	 */
	public static final int viewId0080 = 0x7f070080;
	public static final int viewId0079 = 0x7f070079;
	public static final int viewId007b = 0x7f07007b;
	public static final int viewId007c = 0x7f07007c;
	public static final int viewId007d = 0x7f07007d;
	public static final int viewId007a = 0x7f07007a;
	public static final int viewId0019 = 0x7f070019;
	public static final int viewId001f = 0x7f07001f;
	public static final int viewId0020 = 0x7f070020;
	public static final int viewId0021 = 0x7f070021;
	public static final int viewId0022 = 0x7f070022;
	public static final int viewId0023 = 0x7f070023;
	public static final int viewId0024 = 0x7f070024;
	public static final int viewId001a = 0x7f07001a;
	public static final int viewId0059 = 0x7f070059;
	public static final int viewId006d = 0x7f07006d;
	public static final int viewId0070 = 0x7f070070;
	public static final int viewId0073 = 0x7f070073;
	public static final int viewId0075 = 0x7f070075;
	public static final int viewId0029 = 0x7f070029;
	public static final int viewId007f = 0x7f07007f;
	public static final int viewId006b = 0x7f07006b;
	public static final int viewId006c = 0x7f07006c;
	public static final int viewId0005 = 0x7f070005;
	public static final int viewId0009 = 0x7f070009;
	public static final int viewId000d = 0x7f07000d;
	public static final int viewId003f = 0x7f07003f;
	public static final int viewId0084 = 0x7f070084;
	public static final int viewId007e = 0x7f07007e;
	public static final int viewId0032 = 0x7f070032;
	/**
	 * Package byte 0x01 is the Android framework's own resource package rather than the app's
	 * 0x7f, so 0x01020004 refers to a platform id. Its suffix 0004 still equals the low half.
	 */
	public static final int androidViewId0004 = 0x01020004;
	public static final int viewId0060 = 0x7f070060;
	public static final int viewId002a = 0x7f07002a;
	public static final int viewId0041 = 0x7f070041;
	public static final int viewId0043 = 0x7f070043;
	public static final int viewId0044 = 0x7f070044;
	public static final int viewId0053 = 0x7f070053;
	public static final int viewId0054 = 0x7f070054;
	public static final int viewId0055 = 0x7f070055;
	public static final int viewId0056 = 0x7f070056;
	public static final int viewId0057 = 0x7f070057;
	public static final int viewId001b = 0x7f07001b;
	public static final int viewId001c = 0x7f07001c;
	public static final int viewId001d = 0x7f07001d;
	public static final int viewId001e = 0x7f07001e;
	public static final int viewId006a = 0x7f07006a;
	public static final int viewId006e = 0x7f07006e;
	public static final int viewId0071 = 0x7f070071;
	public static final int viewId005f = 0x7f07005f;
	public static final int viewId0027 = 0x7f070027;
	public static final int viewId0025 = 0x7f070025;
	public static final int viewId0039 = 0x7f070039;
	public static final int viewId003a = 0x7f07003a;
	public static final int viewId0061 = 0x7f070061;
	public static final int viewId0062 = 0x7f070062;
	public static final int viewId0067 = 0x7f070067;
	public static final int viewId0076 = 0x7f070076;
	public static final int viewId0068 = 0x7f070068;
	public static final int viewId0033 = 0x7f070033;
	/**
	 * Entry 0x0000 of the app range sits deep in the list; the 0x7f07 prefix keeps it distinct
	 * from androidViewId0000.
	 */
	public static final int viewId0000 = 0x7f070000;
	public static final int viewId002c = 0x7f07002c;
	public static final int viewId003b = 0x7f07003b;
	public static final int viewId0083 = 0x7f070083;
	/**
	 * 0x008a is near the top of the app range, which ends at 0x008c (decimal 140) further down;
	 * counting entry 0 gives the 141 viewId constants.
	 */
	public static final int viewId008a = 0x7f07008a;
	public static final int viewId0034 = 0x7f070034;
	public static final int viewId003d = 0x7f07003d;
	public static final int viewId004d = 0x7f07004d;
	public static final int viewId006f = 0x7f07006f;
	public static final int viewId0058 = 0x7f070058;
	public static final int viewId0050 = 0x7f070050;
	public static final int viewId0051 = 0x7f070051;
	public static final int viewId0052 = 0x7f070052;
	public static final int viewId0037 = 0x7f070037;
	public static final int viewId0078 = 0x7f070078;
	public static final int viewId0045 = 0x7f070045;
	public static final int viewId0046 = 0x7f070046;
	public static final int viewId0047 = 0x7f070047;
	public static final int viewId0048 = 0x7f070048;
	public static final int viewId0049 = 0x7f070049;
	public static final int viewId004a = 0x7f07004a;
	public static final int viewId005c = 0x7f07005c;
	public static final int viewId0002 = 0x7f070002;
	public static final int viewId0035 = 0x7f070035;
	public static final int viewId003e = 0x7f07003e;
	public static final int viewId004e = 0x7f07004e;
	public static final int viewId004c = 0x7f07004c;
	public static final int viewId0036 = 0x7f070036;
	public static final int viewId004b = 0x7f07004b;
	public static final int viewId005e = 0x7f07005e;
	public static final int viewId005a = 0x7f07005a;
	public static final int viewId0038 = 0x7f070038;
	public static final int viewId004f = 0x7f07004f;
	public static final int viewId0069 = 0x7f070069;
	public static final int viewId0031 = 0x7f070031;
	public static final int viewId002b = 0x7f07002b;
	public static final int viewId002e = 0x7f07002e;
	/**
	 * The second framework id, 0x01020005, is the highest of the six and is declared well apart
	 * from androidViewId0004.
	 */
	public static final int androidViewId0005 = 0x01020005;
	public static final int viewId0088 = 0x7f070088;
	public static final int viewId0089 = 0x7f070089;
	public static final int viewId0085 = 0x7f070085;
	public static final int viewId0086 = 0x7f070086;
	public static final int viewId0077 = 0x7f070077;
	public static final int viewId008b = 0x7f07008b;
	public static final int viewId008c = 0x7f07008c;
	public static final int viewId0081 = 0x7f070081;
	public static final int viewId0003 = 0x7f070003;
	public static final int viewId0004 = 0x7f070004;
	public static final int viewId0001 = 0x7f070001;
	public static final int viewId0018 = 0x7f070018;
	public static final int viewId0087 = 0x7f070087;
	public static final int viewId0042 = 0x7f070042;
	public static final int viewId0072 = 0x7f070072;
	public static final int viewId0074 = 0x7f070074;
	public static final int viewId003c = 0x7f07003c;
	public static final int viewId005d = 0x7f07005d;
	public static final int viewId0082 = 0x7f070082;
	/**
	 * The remaining framework ids, 0x0001, 0x0003, 0x0002 and 0x0000, follow here, completing
	 * entries 0 to 5 with none repeated.
	 */
	public static final int androidViewId0001 = 0x01020001;
	public static final int androidViewId0003 = 0x01020003;
	public static final int androidViewId0002 = 0x01020002;
	public static final int androidViewId0000 = 0x01020000;
	public static final int viewId005b = 0x7f07005b;
	public static final int viewId0063 = 0x7f070063;
	public static final int viewId0064 = 0x7f070064;
	public static final int viewId0065 = 0x7f070065;
	public static final int viewId0066 = 0x7f070066;
	public static final int viewId002f = 0x7f07002f;
	public static final int viewId002d = 0x7f07002d;
	public static final int viewId0040 = 0x7f070040;
	public static final int viewId0026 = 0x7f070026;
	public static final int viewId0007 = 0x7f070007;
	public static final int viewId000b = 0x7f07000b;
	public static final int viewId000f = 0x7f07000f;
	public static final int viewId0006 = 0x7f070006;
	public static final int viewId0008 = 0x7f070008;
	/**
	 * This is the last id declared; by this point every entry from 0x0000 to 0x008c has appeared
	 * exactly once under the 0x7f07 prefix, so no two names share a value.
	 */
	public static final int viewId000a = 0x7f07000a;
}
