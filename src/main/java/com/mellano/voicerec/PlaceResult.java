/*
 * Holds one search result in three public fields with no behaviour of its own, so callers read and
 * set them directly.
 */
package com.mellano.voicerec;

import com.citygrid.content.places.search.CGPlacesSearchLocation;

import org.json.JSONObject;

// One place found by a search: a CityGrid location, or the place's JSON from the places service,
// and its distance in metres.
public class PlaceResult {
	public CGPlacesSearchLocation location;
	public JSONObject json;
	public float distance;
}
