package com.mellano.voicerec;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

// Position fixes, and the saved places: rows {_id, EntryName, Entry, EntryDate, Latitude, Longitude}.
public class LocationFinder extends EntryTable implements LocationListener {
	Context context;
	Location fix;

	public LocationFinder(Context context) {
		super(context, "Locations", new String[] { "EntryName", "Entry", "EntryDate", "Latitude", "Longitude" });
		this.context = context;
	}

	public long insertEntry(String name, String entry, String date, String latitude, String longitude) {
		return insert(new String[] { name, entry, date, latitude, longitude });
	}

	public String[] getEntryById(String id) {
		java.util.ArrayList rows = query("_id = ?", new String[] { id });
		return rows.isEmpty() ? null : (String[]) rows.get(0);
	}

	// The newest last known position of any provider.
	public static Location getLastLocation(Context context) {
		Location best = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String p : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(p);
				if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
			}
		} catch (SecurityException e) {
		}
		return best;
	}

	// Waits up to seconds for a fix newer than since and within accuracy metres; null if none came.
	public Location waitForGpsFix(int seconds, float accuracy, long since) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String p : lm.getProviders(true)) lm.requestLocationUpdates(p, 0, 0, this, Looper.getMainLooper());
			for (int i = 0; i <= seconds * 2; i++) {
				Location l = fix != null ? fix : getLastLocation(context);
				if (l != null && l.getTime() > since && l.getAccuracy() <= accuracy) return l;
				Thread.sleep(500);
			}
		} catch (Exception e) {
		} finally {
			lm.removeUpdates(this);
		}
		return null;
	}

	// {latitude, longitude} of a fix within 100 m, or null.
	public double[] getLocationCoords(int seconds, long since) {
		Location l = waitForGpsFix(seconds, 100f, since);
		return l == null ? null : new double[] { l.getLatitude(), l.getLongitude() };
	}

	public float distanceFrom(Location from, double latitude, double longitude) {
		float[] result = new float[1];
		Location.distanceBetween(from.getLatitude(), from.getLongitude(), latitude, longitude, result);
		return result[0];
	}

	public float bearingToPoint(Location from, double latitude, double longitude) {
		Location to = new Location("");
		to.setLatitude(latitude);
		to.setLongitude(longitude);
		return from.bearingTo(to);
	}

	public boolean isGpsEnabled() {
		return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	// Switching GPS needs the secure settings permission; without it nothing changes.
	public void ensureGpsSetting(boolean on) {
		if (isGpsEnabled() == on) return;
		try {
			Settings.Secure.putString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, (on ? "+" : "-") + LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
		}
	}

	public void onLocationChanged(Location location) {
		fix = location;
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
