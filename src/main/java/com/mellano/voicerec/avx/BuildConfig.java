package com.mellano.voicerec.avx;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
