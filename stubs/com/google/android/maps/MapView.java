package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the maps add-on's view: no tiles can be fetched, so it keeps the center, zoom
// and overlays and draws only the overlays.
public class MapView extends View {
	GeoPoint center;
	int zoom = 1;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private ZoomControls zoomControls;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() { return controller; }

	public List<Overlay> getOverlays() { return overlays; }

	public GeoPoint getMapCenter() { return center; }

	public View getZoomControls() {
		if (zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			zoomControls.setVisibility(GONE);
			zoomControls.setOnZoomInClickListener(new OnClickListener() {
				public void onClick(View v) { controller.zoomIn(); }
			});
			zoomControls.setOnZoomOutClickListener(new OnClickListener() {
				public void onClick(View v) { controller.zoomOut(); }
			});
		}
		return zoomControls;
	}

	public void displayZoomControls(boolean takeFocus) {
		getZoomControls().setVisibility(VISIBLE);
		if (takeFocus) zoomControls.requestFocus();
	}

	// The point under a tap (Web Mercator, 256 pixel tiles) goes to the overlays, the top one first.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A drag never pans the map here, unlike the add-on's MapView; only the finger's lift
		// counts, as a tap.
		if (event.getAction() != MotionEvent.ACTION_UP) return true;
		double world = 256 * Math.pow(2, zoom);
		double lat = center == null ? 0 : center.getLatitudeE6() / 1E6, lng = center == null ? 0 : center.getLongitudeE6() / 1E6;
		double x = (lng + 180) / 360 * world + event.getX() - getWidth() / 2;
		double y = (1 - Math.log(Math.tan(Math.toRadians(lat)) + 1 / Math.cos(Math.toRadians(lat))) / Math.PI) / 2 * world + event.getY() - getHeight() / 2;
		GeoPoint point = new GeoPoint((int) (Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world)))) * 1E6), (int) ((x / world * 360 - 180) * 1E6));
		for (int i = overlays.size() - 1; i >= 0; i--) if (overlays.get(i).onTap(point, this)) break;
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Overlays get only the shadow=false pass; the add-on draws each overlay twice, shadow
		// pass first.
		for (Overlay overlay : overlays) overlay.draw(canvas, this, false);
	}
}
