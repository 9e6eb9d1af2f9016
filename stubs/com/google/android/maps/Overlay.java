package com.google.android.maps;

import android.graphics.Canvas;

// Stand-in for the maps add-on's overlay base: MapView draws each overlay on top of the map and passes taps to them.
public class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	// A tap on the map at point; true when this overlay handled it.
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
