package com.citygrid.content.places.detail;

import com.citygrid.CGBaseReview;

import org.json.JSONArray;
import org.json.JSONObject;

// Stand-in for the places library's detail record: opening hours and reviews from the place's
// entry in places.json.
public class CGPlacesDetailLocation {
	private final JSONObject data;

	public CGPlacesDetailLocation(JSONObject data) {
		this.data = data;
	}

	public String getBusinessHours() { return data.optString("hours"); }

	public CGPlacesDetailReviews getReviews() {
		JSONArray list = data.optJSONArray("reviews");
		if (list == null) return null;
		CGBaseReview[] reviews = new CGBaseReview[list.length()];
		for (int i = 0; i < reviews.length; i++) reviews[i] = new CGBaseReview(list.optJSONObject(i));
		return new CGPlacesDetailReviews(reviews);
	}
}
