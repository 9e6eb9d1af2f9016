/*
 * Stores saved places as rows of the Locations table through the EntryTable insert and query
 * helpers, and wraps the platform LocationManager for position work. waitForGpsFix registers this
 * object as a listener on every enabled provider, polls the fix field that onLocationChanged
 * fills, and always unregisters in finally. getLocation must run before findPlaces for results to
 * carry distances, because findPlaces measures from the current field. Place results are
 * PlaceResult objects passed around as Object, and the getters read either their CityGrid location
 * or, when that is null, their json.
 */
package com.mellano.voicerec;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.citygrid.CGLatLon;
import com.citygrid.content.places.search.CGPlacesSearch;
import com.citygrid.content.places.search.CGPlacesSearchLocation;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

// Position fixes, place searches, and the saved places: rows {_id, Entry (the name), EntryName, EntryDate,
// Latitude, Longitude}.
public class LocationFinder extends EntryTable implements LocationListener {
	Context context;
	/**
	 * Never cleared, so a fix from an earlier wait is reused later; only the since check in
	 * waitForGpsFix keeps a stale one from passing.
	 */
	Location fix;
	Location current;

	public LocationFinder(Context context) {
		super(context, "Locations", new String[] { "Entry", "EntryName", "EntryDate", "Latitude", "Longitude" });
		this.context = context;
	}

	/**
	 * Values fill the constructor's columns in order, so name goes to Entry and entry to
	 * EntryName.
	 */
	public long insertEntry(String name, String entry, String date, String latitude, String longitude) {
		return insert(new String[] { name, entry, date, latitude, longitude });
	}

	public String[] getEntryById(String id) {
		// Only the first matching row is used; an unknown id gives null.
		ArrayList rows = query("_id = ?", new String[] { id });
		return rows.isEmpty() ? null : (String[]) rows.get(0);
	}

	// The newest last known position of any provider.
	public static Location getLastLocation(Context context) {
		Location best = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// getProviders(true) lists only enabled providers, and the newest fix wins by time,
			// not by accuracy. A SecurityException keeps whatever was found before it, possibly
			// null.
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
			// Callbacks go to the main looper, and minimum time and distance of 0 ask for every
			// update.
			for (String p : lm.getProviders(true)) lm.requestLocationUpdates(p, 0, 0, this, Looper.getMainLooper());
			// Runs seconds * 2 + 1 checks with a 500 ms sleep after each, so seconds = 10 gives 21
			// checks over about 10.5 s.
			for (int i = 0; i <= seconds * 2; i++) {
				// A listener fix is preferred; until one arrives, the newest cached position is
				// tested, so an old cached fix passes if its time is after since.
				Location l = fix != null ? fix : getLastLocation(context);
				if (l != null && l.getTime() > since && l.getAccuracy() <= accuracy) return l;
				Thread.sleep(500);
			}
		} catch (Exception e) {
		} finally {
			// Runs on success, timeout and exception alike, so this object never stays registered;
			// an interrupt or permission error ends the wait with null.
			lm.removeUpdates(this);
		}
		return null;
	}

	// {latitude, longitude} of a fix within 100 m, or null.
	public double[] getLocationCoords(int seconds, long since) {
		// The accuracy limit is fixed at 100 m.
		Location l = waitForGpsFix(seconds, 100f, since);
		return l == null ? null : new double[] { l.getLatitude(), l.getLongitude() };
	}

	public float distanceFrom(Location from, double latitude, double longitude) {
		float[] result = new float[1];
		// A one-element array makes distanceBetween return only the distance in metres, without
		// bearings.
		Location.distanceBetween(from.getLatitude(), from.getLongitude(), latitude, longitude, result);
		return result[0];
	}

	public float bearingToPoint(Location from, double latitude, double longitude) {
		// Only latitude and longitude matter to bearingTo, so the provider name is left empty; the
		// result is in degrees east of true north.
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
			// Any failure, including a missing permission, is swallowed, so callers must check
			// isGpsEnabled again to know the outcome.
			Settings.Secure.putString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, (on ? "+" : "-") + LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
		}
	}

	// The last known position, kept for place distances.
	public Location getLocation() {
		// Overwritten on every call, possibly with null, which leaves later findPlaces results
		// without distances.
		current = getLastLocation(context);
		return current;
	}

	// Places matching what (and category) in city, at most limit (0: the service's page size); nearest first when nearby is set.
	public Object[] findPlaces(String city, String what, String category, boolean nearby, int limit) {
		CGPlacesSearch search = new CGPlacesSearch();
		// what and category are joined by a space and trimmed, so "pizza" with "" gives "pizza".
		search.setWhat((what + " " + category).trim());
		search.setWhere(city);
		if (limit > 0) search.setResultsPerPage(limit);
		CGPlacesSearchLocation[] found = search.search();
		PlaceResult[] results = new PlaceResult[found.length];
		for (int i = 0; i < found.length; i++) {
			results[i] = new PlaceResult();
			results[i].location = found[i];
			CGLatLon ll = found[i].getLatlon();
			// Distance stays unset when there is no current position or the place has no
			// coordinates.
			if (current != null && ll != null) results[i].distance = distanceFrom(current, ll.getLatitude(), ll.getLongitude());
		}
		// Sorts by distance in ascending order; Arrays.sort on objects is stable, so equal
		// distances keep the service's order.
		if (nearby) Arrays.sort(results, new Comparator() {
			public int compare(Object a, Object b) {
				return Float.compare(((PlaceResult) a).distance, ((PlaceResult) b).distance);
			}
		});
		return results;
	}

	public String getName(Object result) {
		PlaceResult place = (PlaceResult) result;
		// optString gives "" when the json has no name.
		return place.location != null ? place.location.getName() : place.json.optString("name");
	}

	// {number, label, label}
	public ArrayList getPhoneNumbers(Object result, String type) {
		PlaceResult place = (PlaceResult) result;
		ArrayList numbers = new ArrayList();
		// The null fallback keeps a missing number out of the list, so the result holds at most
		// one row, labelled "Main".
		String phone = place.location != null ? place.location.getPhone() : place.json.optString("formatted_phone_number", null);
		if (phone != null) numbers.add(new String[] { phone, "Main", "Main" });
		return numbers;
	}

	public String getWebsite(PlaceResult place) {
		return place.location != null ? place.location.getWebsite() : place.json.optString("website", null);
	}

	// "latitude,longitude", or null when the place has no position.
	public String getLatLon(PlaceResult place) {
		if (place.location != null) {
			CGLatLon ll = place.location.getLatlon();
			return ll == null ? null : ll.getLatitude() + "," + ll.getLongitude();
		}
		// Reads geometry.location; if either object is missing, the result is null. A missing lat
		// or lng reads as NaN.
		JSONObject at = place.json.optJSONObject("geometry") == null ? null : place.json.optJSONObject("geometry").optJSONObject("location");
		return at == null ? null : at.optDouble("lat") + "," + at.optDouble("lng");
	}

	// Details of a place found through the web place search: the place's own data is all there is.
	public JSONObject getGoogleDetailData(JSONObject place) {
		return place;
	}

	public void onLocationChanged(Location location) {
		// Only the latest fix is kept; waitForGpsFix polls it.
		fix = location;
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
