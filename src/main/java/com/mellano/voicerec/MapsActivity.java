/*
 * Shows a map with a single MapInfoOverlay, picking one of three layouts from the device type and
 * ActivityMain's layout flags, and offers static helpers that act on the most recently created
 * instance. searchLocation clears currentPoint and, half a second later on the UI thread, turns on
 * my-location in the overlay and centers the map on currentPoint if it was set again meanwhile.
 * Key codes 8 and 10 zoom out and in.
 */
package com.mellano.voicerec;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.List;

public class MapsActivity extends MapActivity
{
	static MapsActivity instance;
	
    MapController mapController;
    MapView mapView;
    ActivityMain mainActivity;
    
	GeoPoint currentPoint;
	
	/**
	 * instance is set only in onCreate, so both static helpers need an activity to have been
	 * created first.
	 */
	public static GeoPoint getCurrentPoint() { return instance.currentPoint; }
	
	public static void searchLocation(String mapLocation)
	{
		// Clear the current point and update the map in the background
		instance.currentPoint = null;
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// Any exception in the delayed update is swallowed and the map is left as it
					// was.
					Thread.sleep(500);
					instance.runOnUiThread(new Runnable()
					{
						public void run()
						{
							// The overlay at index 0 is always the MapInfoOverlay, because
							// onCreate clears the list and adds only it.
							MapInfoOverlay overlay = (MapInfoOverlay) instance.mapView.getOverlays().get(0);
							if (!overlay.getMyLocationEnabled()) overlay.enableMyLocation();
							if (instance.currentPoint != null) instance.mapController.setCenter(instance.currentPoint);
						}
					});
				}
				catch (Exception e)
				{
					// Ignore errors and no update
				}
			}
		});
		thread.start();
	}
	
	protected boolean isRouteDisplayed() { return false; }

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		mainActivity = ActivityMain.instance;
		
		// Draw the map in the activity
		if (FormatUtils.isTablet(mainActivity))
		{
			// Tablets forced to a small or compact layout, or without a large screen, use mapview;
			// other tablets use mapview10, and phones use mapviewsmall.
			if ((ActivityMain.forceSmallLayout || ActivityMain.forceCompactLayout) ||
				!ActivityMain.largeScreen)
			{
				// 7" Tablet - traditional type
				setContentView(R.layout.mapview);
				mapView = (MapView) findViewById(R.id.mapview);
			}
			else
			{
				// 10" Tablet - 7" in a 10" window so create layout that way
				setContentView(R.layout.mapview10);
				mapView = (MapView) findViewById(R.id.mapview10);
			}
		}
		else
		{
			// Phone - traditional type
			setContentView(R.layout.mapviewsmall);
			mapView = (MapView) findViewById(R.id.mapviewsmall);
		}

		// Add a widget to display zoom controls (flashy + and - buttons)
		LinearLayout zoomLayout = (LinearLayout) findViewById(R.id.zoomview);
		zoomLayout.addView(
			mapView.getZoomControls(),
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
		);
		mapView.displayZoomControls(true);

		// Register an overlay (a class that displays pop up info when screen is touched)
		mapController = mapView.getController();
		MapInfoOverlay overlay = new MapInfoOverlay(this);
		List<Overlay> overlays = mapView.getOverlays();
		overlays.clear();
		overlays.add(overlay);

		// Set the initial zoom level
		mapController.setZoom(15);
		mapView.invalidate();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		MapController controller = mapView.getController();
		switch (keyCode)
		{
		case 8:  // '1' key
			controller.zoomOut();
			break;  
		case 10: // '3' key
			controller.zoomIn();
			break;  
		}
		// The default handler still runs for every key, including the two zoom keys.
		return(super.onKeyDown(keyCode, event));
	}
}
