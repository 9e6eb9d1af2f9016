/*
 * Defines three ids, 0x7f090000 to 0x7f090002, whose 0x09 byte matches the class name.
 */
package com.mellano.voicerec.avx;

public final class TypeNineIds {
	public static final int typeNineId0000 = 0x7f090000;
	public static final int typeNineId0001 = 0x7f090001;
	public static final int typeNineId0002 = 0x7f090002;
}
