/*
 * Declares a final class with no fields, methods or other members.
 */
package com.mellano.voicerec.avx;

public final class EmptyHolder {
}
