/*
 * Defines 15 ids from 0x7f0d0000 to 0x7f0d000e. Each entry appears once, but they are declared out
 * of order; the 0x0d byte is thirteen, the class name's number.
 */
package com.mellano.voicerec.avx;

public final class TypeThirteenIds {
	public static final int typeThirteenId0005 = 0x7f0d0005;
	/**
	 * Entry zero comes second; nothing in this class depends on declaration order.
	 */
	public static final int typeThirteenId0000 = 0x7f0d0000;
	public static final int typeThirteenId0006 = 0x7f0d0006;
	public static final int typeThirteenId0002 = 0x7f0d0002;
	public static final int typeThirteenId0004 = 0x7f0d0004;
	public static final int typeThirteenId0003 = 0x7f0d0003;
	public static final int typeThirteenId000d = 0x7f0d000d;
	public static final int typeThirteenId000e = 0x7f0d000e;
	public static final int typeThirteenId0009 = 0x7f0d0009;
	public static final int typeThirteenId000a = 0x7f0d000a;
	public static final int typeThirteenId000b = 0x7f0d000b;
	public static final int typeThirteenId0008 = 0x7f0d0008;
	public static final int typeThirteenId0007 = 0x7f0d0007;
	public static final int typeThirteenId0001 = 0x7f0d0001;
	public static final int typeThirteenId000c = 0x7f0d000c;
}
