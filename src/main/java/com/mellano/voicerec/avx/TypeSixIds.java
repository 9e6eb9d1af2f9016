/*
 * Defines four ids, 0x7f060000 through 0x7f060003, whose 0x06 byte matches the class name's
 * number.
 */
package com.mellano.voicerec.avx;

public final class TypeSixIds {
	public static final int typeSixId0000 = 0x7f060000;
	public static final int typeSixId0001 = 0x7f060001;
	public static final int typeSixId0002 = 0x7f060002;
	public static final int typeSixId0003 = 0x7f060003;
}
