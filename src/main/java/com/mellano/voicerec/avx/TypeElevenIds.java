/*
 * Defines ten ids, 0x7f0b0000 through 0x7f0b0009, where the 0x0b byte is eleven and each name's
 * suffix is the low 16 bits.
 */
package com.mellano.voicerec.avx;

public final class TypeElevenIds {
	public static final int typeElevenId0000 = 0x7f0b0000;
	public static final int typeElevenId0001 = 0x7f0b0001;
	public static final int typeElevenId0002 = 0x7f0b0002;
	public static final int typeElevenId0004 = 0x7f0b0004;
	public static final int typeElevenId0005 = 0x7f0b0005;
	/**
	 * 0x0003 follows 0x0005 here; fields are reached by name, so order is free.
	 */
	public static final int typeElevenId0003 = 0x7f0b0003;
	public static final int typeElevenId0006 = 0x7f0b0006;
	public static final int typeElevenId0007 = 0x7f0b0007;
	public static final int typeElevenId0008 = 0x7f0b0008;
	public static final int typeElevenId0009 = 0x7f0b0009;
}
