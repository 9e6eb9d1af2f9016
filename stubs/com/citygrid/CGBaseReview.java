package com.citygrid;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

// Stand-in for the places library's review: rating 0-10, date from "yyyy-MM-dd".
public class CGBaseReview {
	private final JSONObject data;

	public CGBaseReview(JSONObject data) {
		this.data = data;
	}

	public int getRating() { return data.optInt("rating"); }

	public String getTitle() { return data.optString("title"); }

	public String getAuthor() { return data.optString("author"); }

	public String getText() { return data.optString("text"); }

	public Date getDate() {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(data.optString("date"));
		} catch (Exception e) {
			return null;
		}
	}
}
