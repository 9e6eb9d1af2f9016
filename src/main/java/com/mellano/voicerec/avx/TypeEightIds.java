/*
 * Defines 15 ids of the form 0x7f08 plus an entry from 0x0000 to 0x000e, each used once. The 0x08
 * byte matches the class name's number, and declaration begins at entry 0x0008 rather than zero.
 */
package com.mellano.voicerec.avx;

public final class TypeEightIds {
	public static final int typeEightId0008 = 0x7f080008;
	public static final int typeEightId0009 = 0x7f080009;
	public static final int typeEightId000a = 0x7f08000a;
	public static final int typeEightId000b = 0x7f08000b;
	public static final int typeEightId000c = 0x7f08000c;
	/**
	 * Entry 0x0000 is the sixth declared; declaration order changes no value.
	 */
	public static final int typeEightId0000 = 0x7f080000;
	public static final int typeEightId0001 = 0x7f080001;
	public static final int typeEightId0004 = 0x7f080004;
	public static final int typeEightId0005 = 0x7f080005;
	public static final int typeEightId0002 = 0x7f080002;
	public static final int typeEightId0003 = 0x7f080003;
	public static final int typeEightId0006 = 0x7f080006;
	public static final int typeEightId0007 = 0x7f080007;
	public static final int typeEightId000d = 0x7f08000d;
	public static final int typeEightId000e = 0x7f08000e;
}
