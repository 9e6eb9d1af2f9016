/*
 * Map overlay that shares its picked point with the activity through activity.currentPoint, which
 * both enableMyLocation and taps overwrite. draw paints a blue dot at the view centre only when
 * my-location is on and that point equals the map centre, as after a tap has recentred on it.
 */
package com.mellano.voicerec;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

// Marks the user's position on the map once my-location is enabled; a tap picks a point.
public class MapInfoOverlay extends Overlay {
	MapsActivity activity;
	boolean myLocation;

	public MapInfoOverlay(MapsActivity activity) {
		this.activity = activity;
	}

	public boolean getMyLocationEnabled() {
		return myLocation;
	}

	// Takes the last known position as the current point.
	public void enableMyLocation() {
		myLocation = true;
		Location l = LocationFinder.getLastLocation(activity);
		// GeoPoint takes microdegrees, so 51.5 becomes 51500000; the cast truncates toward zero.
		if (l != null) activity.currentPoint = new GeoPoint((int) (l.getLatitude() * 1E6), (int) (l.getLongitude() * 1E6));
	}

	// The tapped point is the one picked.
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		activity.currentPoint = p;
		mapView.getController().setCenter(p);
		// Returning true consumes the tap, so it goes no further.
		return true;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		GeoPoint p = activity.currentPoint;
		if (!myLocation || p == null || !p.equals(mapView.getMapCenter())) return;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLUE);
		canvas.drawCircle(mapView.getWidth() / 2, mapView.getHeight() / 2, 10, paint);
	}
}
