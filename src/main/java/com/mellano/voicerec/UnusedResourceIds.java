/*
 * Declares an empty final class with no fields and no methods.
 */
package com.mellano.voicerec;

public final class UnusedResourceIds {
}
