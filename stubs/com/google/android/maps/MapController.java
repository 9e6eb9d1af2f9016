package com.google.android.maps;

// Stand-in for the maps add-on's controller: moves the center and zoom of its MapView.
public class MapController {
	private final MapView view;

	MapController(MapView view) {
		this.view = view;
	}

	public void setCenter(GeoPoint point) {
		view.center = point;
		view.invalidate();
	}

	// Zoom levels run from 1 to 21; returns the level set.
	public int setZoom(int level) {
		view.zoom = Math.max(1, Math.min(21, level));
		view.invalidate();
		return view.zoom;
	}

	public boolean zoomIn() {
		int old = view.zoom;
		return setZoom(old + 1) != old;
	}

	public boolean zoomOut() {
		int old = view.zoom;
		return setZoom(old - 1) != old;
	}
}
