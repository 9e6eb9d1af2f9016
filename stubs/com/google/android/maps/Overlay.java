package com.google.android.maps;

import android.graphics.Canvas;

// Stand-in for the maps add-on's overlay base: MapView draws each overlay on top of the map.
public class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
