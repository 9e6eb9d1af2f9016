package com.citygrid.content.places.search;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

// Stand-in for the places library's search request and its server: searches places.json.
// A place matches when every word of "what" is in its name, categories or tagline (a plural
// s is dropped) and "where" is empty or holds its city, state or zip.
public class CGPlacesSearch {
	private static JSONArray places;
	private String what = "";
	private String where = "";
	private int resultsPerPage = 20;

	public void setWhat(String what) { this.what = what == null ? "" : what; }

	public void setWhere(String where) { this.where = where == null ? "" : where; }

	public void setResultsPerPage(int count) { resultsPerPage = count; }

	public CGPlacesSearchLocation[] search() {
		synchronized (CGPlacesSearch.class) {
			if (places == null) {
				try {
					InputStream in = CGPlacesSearch.class.getResourceAsStream("/com/citygrid/places.json");
					places = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
					in.close();
				} catch (Exception e) {
					throw new RuntimeException("places.json", e);
				}
			}
		}
		ArrayList found = new ArrayList();
		String place = where.toLowerCase();
		for (int i = 0; i < places.length() && found.size() < resultsPerPage; i++) {
			JSONObject p = places.optJSONObject(i);
			JSONObject a = p.optJSONObject("address");
			String text = (p.optString("name") + " " + p.optString("categories") + " " + p.optString("tagline")).toLowerCase();
			boolean match = place.trim().equals("") || place.contains(a.optString("city").toLowerCase())
					|| place.contains(a.optString("zip")) || place.trim().equalsIgnoreCase(a.optString("state"));
			String[] words = what.toLowerCase().split("[^a-z0-9']+");
			for (int w = 0; w < words.length && match; w++) {
				String word = words[w].length() > 3 && words[w].endsWith("s") ? words[w].substring(0, words[w].length() - 1) : words[w];
				match = text.contains(word);
			}
			if (match) found.add(new CGPlacesSearchLocation(p));
		}
		return (CGPlacesSearchLocation[]) found.toArray(new CGPlacesSearchLocation[found.size()]);
	}
}
