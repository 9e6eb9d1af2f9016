/*
 * Holds 24 integer ids. Each id is the prefix 0x7f01 followed by a 16-bit entry equal to the
 * name's hex suffix, so attrId000b is 0x7f01000b. Together they cover every entry from 0x0000 to
 * 0x0017 exactly once, though they are declared out of numeric order.
 */
package com.mellano.voicerec.avx;

/**
 * Each value is a compile-time constant that Java copies into every class that reads it, so a
 * changed number only takes effect there once those classes are recompiled.
 */
public final class AttrIds {
	public static final int attrId0004 = 0x7f010004;
	public static final int attrId000b = 0x7f01000b;
	public static final int attrId0005 = 0x7f010005;
	public static final int attrId000c = 0x7f01000c;
	public static final int attrId000f = 0x7f01000f;
	public static final int attrId000e = 0x7f01000e;
	public static final int attrId0010 = 0x7f010010;
	public static final int attrId000d = 0x7f01000d;
	public static final int attrId0011 = 0x7f010011;
	public static final int attrId0006 = 0x7f010006;
	public static final int attrId0007 = 0x7f010007;
	public static final int attrId0013 = 0x7f010013;
	public static final int attrId0012 = 0x7f010012;
	public static final int attrId0008 = 0x7f010008;
	public static final int attrId0009 = 0x7f010009;
	public static final int attrId000a = 0x7f01000a;
	public static final int attrId0014 = 0x7f010014;
	public static final int attrId0015 = 0x7f010015;
	public static final int attrId0016 = 0x7f010016;
	public static final int attrId0017 = 0x7f010017;
	public static final int attrId0000 = 0x7f010000;
	public static final int attrId0002 = 0x7f010002;
	public static final int attrId0003 = 0x7f010003;
	public static final int attrId0001 = 0x7f010001;
}
