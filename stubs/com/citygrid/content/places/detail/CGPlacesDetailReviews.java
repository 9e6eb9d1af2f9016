package com.citygrid.content.places.detail;

import com.citygrid.CGBaseReview;

// Stand-in for the places library's review list of a place.
public class CGPlacesDetailReviews {
	private final CGBaseReview[] reviews;

	public CGPlacesDetailReviews(CGBaseReview[] reviews) {
		this.reviews = reviews;
	}

	public CGBaseReview[] getReviews() { return reviews; }
}
