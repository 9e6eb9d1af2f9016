/*
 * Defines two ids, 0x7f050000 and 0x7f050001, whose 0x05 byte matches the class name.
 */
package com.mellano.voicerec.avx;

public final class TypeFiveIds {
	public static final int typeFiveId0000 = 0x7f050000;
	public static final int typeFiveId0001 = 0x7f050001;
}
