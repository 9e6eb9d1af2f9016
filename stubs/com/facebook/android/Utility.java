package com.facebook.android;

// Stand-in for the social network SDK's shared helpers: f is the shared image loader.
public class Utility {
	public static k f;
}
