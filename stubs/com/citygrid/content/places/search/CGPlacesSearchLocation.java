package com.citygrid.content.places.search;

import com.citygrid.CGAddress;
import com.citygrid.CGLatLon;
import com.citygrid.content.places.detail.CGPlacesDetailLocation;

import org.json.JSONObject;

// Stand-in for the places library's search hit: one entry of places.json. Rating is 0-10.
public class CGPlacesSearchLocation {
	private final JSONObject data;

	CGPlacesSearchLocation(JSONObject data) {
		this.data = data;
	}

	private String s(String key) { return data.isNull(key) ? null : data.optString(key); }

	public String getName() { return s("name"); }

	public String getPhone() { return s("phone"); }

	public String getWebsite() { return s("website"); }

	public String getTagline() { return s("tagline"); }

	public String getOffers() { return s("offers"); }

	public boolean isHasOffers() { return getOffers() != null; }

	public int getRating() { return data.optInt("rating"); }

	public CGAddress getAddress() { return new CGAddress(data.optJSONObject("address")); }

	public CGLatLon getLatlon() {
		return data.has("lat") ? new CGLatLon(data.optDouble("lat"), data.optDouble("lon")) : null;
	}

	// The detail request: hours and reviews of this place.
	public CGPlacesDetailLocation placesDetailLocation() {
		return new CGPlacesDetailLocation(data);
	}
}
