package com.google.ads;

// Stand-in for the ad library's ad type.
public interface Ad {
}
