/*
 * Defines two ids whose 0x0a byte, decimal ten, matches the class name.
 */
package com.mellano.voicerec.avx;

public final class TypeTenIds {
	public static final int typeTenId0000 = 0x7f0a0000;
	public static final int typeTenId0001 = 0x7f0a0001;
}
