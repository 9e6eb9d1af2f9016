/*
 * Lists 30 integer ids, each built as 0x7f03 followed by a 16-bit entry equal to the name's
 * suffix. They run 0x0000 through 0x001d in ascending order, with none skipped or repeated.
 */
package com.mellano.voicerec.avx;

/**
 * These static final ints are compile-time constants inlined into the classes that read them, so
 * editing one requires recompiling every class that uses it.
 */
public final class LayoutIds {
	public static final int layoutId0000 = 0x7f030000;
	public static final int layoutId0001 = 0x7f030001;
	public static final int layoutId0002 = 0x7f030002;
	public static final int layoutId0003 = 0x7f030003;
	public static final int layoutId0004 = 0x7f030004;
	public static final int layoutId0005 = 0x7f030005;
	public static final int layoutId0006 = 0x7f030006;
	public static final int layoutId0007 = 0x7f030007;
	public static final int layoutId0008 = 0x7f030008;
	public static final int layoutId0009 = 0x7f030009;
	public static final int layoutId000a = 0x7f03000a;
	public static final int layoutId000b = 0x7f03000b;
	public static final int layoutId000c = 0x7f03000c;
	public static final int layoutId000d = 0x7f03000d;
	public static final int layoutId000e = 0x7f03000e;
	public static final int layoutId000f = 0x7f03000f;
	public static final int layoutId0010 = 0x7f030010;
	public static final int layoutId0011 = 0x7f030011;
	public static final int layoutId0012 = 0x7f030012;
	public static final int layoutId0013 = 0x7f030013;
	public static final int layoutId0014 = 0x7f030014;
	public static final int layoutId0015 = 0x7f030015;
	public static final int layoutId0016 = 0x7f030016;
	public static final int layoutId0017 = 0x7f030017;
	public static final int layoutId0018 = 0x7f030018;
	public static final int layoutId0019 = 0x7f030019;
	public static final int layoutId001a = 0x7f03001a;
	public static final int layoutId001b = 0x7f03001b;
	public static final int layoutId001c = 0x7f03001c;
	/**
	 * 0x001d is 29, the highest entry; with entry 0 that makes the 30 constants.
	 */
	public static final int layoutId001d = 0x7f03001d;
}
