/*
 * Defines 45 ids with the prefix 0x7f0c, where 0x0c is twelve, and entries covering 0x0000 through
 * 0x002c with each used once. Declaration order is scattered, for example 0x0014 first and 0x0011
 * last. Readers refer to fields by name, so the order affects no value.
 */
package com.mellano.voicerec.avx;

/**
 * Each field is a compile-time constant inlined where it is used; changing one without rebuilding
 * those classes leaves them with the old number.
 */
public final class TypeTwelveIds {
	public static final int typeTwelveId0014 = 0x7f0c0014;
	public static final int typeTwelveId0015 = 0x7f0c0015;
	public static final int typeTwelveId0016 = 0x7f0c0016;
	public static final int typeTwelveId0006 = 0x7f0c0006;
	public static final int typeTwelveId000c = 0x7f0c000c;
	public static final int typeTwelveId0007 = 0x7f0c0007;
	public static final int typeTwelveId0000 = 0x7f0c0000;
	public static final int typeTwelveId0008 = 0x7f0c0008;
	public static final int typeTwelveId000a = 0x7f0c000a;
	public static final int typeTwelveId000b = 0x7f0c000b;
	public static final int typeTwelveId0009 = 0x7f0c0009;
	public static final int typeTwelveId0001 = 0x7f0c0001;
	/**
	 * 0x0021 and 0x0022 appear before the small entries 0x0002 to 0x0005. The suffix still equals
	 * the low 16 bits, so 0x7f0c0021 is entry 33.
	 */
	public static final int typeTwelveId0021 = 0x7f0c0021;
	public static final int typeTwelveId0022 = 0x7f0c0022;
	public static final int typeTwelveId0002 = 0x7f0c0002;
	public static final int typeTwelveId0004 = 0x7f0c0004;
	public static final int typeTwelveId0005 = 0x7f0c0005;
	public static final int typeTwelveId0003 = 0x7f0c0003;
	public static final int typeTwelveId000d = 0x7f0c000d;
	public static final int typeTwelveId000e = 0x7f0c000e;
	public static final int typeTwelveId000f = 0x7f0c000f;
	public static final int typeTwelveId0024 = 0x7f0c0024;
	public static final int typeTwelveId0026 = 0x7f0c0026;
	public static final int typeTwelveId0023 = 0x7f0c0023;
	public static final int typeTwelveId0025 = 0x7f0c0025;
	public static final int typeTwelveId0029 = 0x7f0c0029;
	public static final int typeTwelveId002a = 0x7f0c002a;
	public static final int typeTwelveId0017 = 0x7f0c0017;
	public static final int typeTwelveId002b = 0x7f0c002b;
	public static final int typeTwelveId0028 = 0x7f0c0028;
	public static final int typeTwelveId002c = 0x7f0c002c;
	public static final int typeTwelveId0027 = 0x7f0c0027;
	public static final int typeTwelveId0020 = 0x7f0c0020;
	public static final int typeTwelveId001c = 0x7f0c001c;
	public static final int typeTwelveId001b = 0x7f0c001b;
	public static final int typeTwelveId001f = 0x7f0c001f;
	public static final int typeTwelveId001d = 0x7f0c001d;
	public static final int typeTwelveId001e = 0x7f0c001e;
	public static final int typeTwelveId0018 = 0x7f0c0018;
	public static final int typeTwelveId0019 = 0x7f0c0019;
	public static final int typeTwelveId001a = 0x7f0c001a;
	public static final int typeTwelveId0013 = 0x7f0c0013;
	public static final int typeTwelveId0012 = 0x7f0c0012;
	public static final int typeTwelveId0010 = 0x7f0c0010;
	/**
	 * Entry 0x0011 closes the list; the highest entry, 0x002c or 44, appears earlier.
	 */
	public static final int typeTwelveId0011 = 0x7f0c0011;
}
