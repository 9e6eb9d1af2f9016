package com.citygrid;

import org.json.JSONObject;

// Stand-in for the places library's street address.
public class CGAddress {
	private final JSONObject data;

	public CGAddress(JSONObject data) {
		this.data = data;
	}

	private String s(String key) { return data.isNull(key) ? null : data.optString(key); }

	public String getStreet() { return s("street"); }

	public String getCity() { return s("city"); }

	public String getState() { return s("state"); }

	public String getZip() { return s("zip"); }
}
