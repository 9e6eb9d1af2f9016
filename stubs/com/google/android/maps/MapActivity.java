package com.google.android.maps;

import android.app.Activity;

// Stand-in for the maps add-on's activity base.
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
