package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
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

	public int getZoomLevel() { return zoom; }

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

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : overlays) overlay.draw(canvas, this, false);
	}
}
