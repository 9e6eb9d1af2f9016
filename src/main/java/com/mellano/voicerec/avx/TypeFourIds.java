/*
 * Defines 27 ids, 0x7f040000 through 0x7f04001a, in ascending order. The 0x04 byte matches the
 * class name and each suffix gives the entry index, so typeFourId0010 is entry 16.
 */
package com.mellano.voicerec.avx;

/**
 * These static final ints are compile-time constants, so a reader keeps the old number until it is
 * recompiled against a changed value.
 */
public final class TypeFourIds {
	public static final int typeFourId0000 = 0x7f040000;
	public static final int typeFourId0001 = 0x7f040001;
	public static final int typeFourId0002 = 0x7f040002;
	public static final int typeFourId0003 = 0x7f040003;
	public static final int typeFourId0004 = 0x7f040004;
	public static final int typeFourId0005 = 0x7f040005;
	public static final int typeFourId0006 = 0x7f040006;
	public static final int typeFourId0007 = 0x7f040007;
	public static final int typeFourId0008 = 0x7f040008;
	public static final int typeFourId0009 = 0x7f040009;
	public static final int typeFourId000a = 0x7f04000a;
	public static final int typeFourId000b = 0x7f04000b;
	public static final int typeFourId000c = 0x7f04000c;
	public static final int typeFourId000d = 0x7f04000d;
	public static final int typeFourId000e = 0x7f04000e;
	public static final int typeFourId000f = 0x7f04000f;
	public static final int typeFourId0010 = 0x7f040010;
	public static final int typeFourId0011 = 0x7f040011;
	public static final int typeFourId0012 = 0x7f040012;
	public static final int typeFourId0013 = 0x7f040013;
	public static final int typeFourId0014 = 0x7f040014;
	public static final int typeFourId0015 = 0x7f040015;
	public static final int typeFourId0016 = 0x7f040016;
	public static final int typeFourId0017 = 0x7f040017;
	public static final int typeFourId0018 = 0x7f040018;
	public static final int typeFourId0019 = 0x7f040019;
	/**
	 * 0x001a, or 26, is the last entry; with entry 0 that gives the 27 constants.
	 */
	public static final int typeFourId001a = 0x7f04001a;
}
