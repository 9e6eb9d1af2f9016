package com.citygrid;

// Stand-in for the places library's position.
public class CGLatLon {
	private final double latitude;
	private final double longitude;

	public CGLatLon(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() { return latitude; }

	public double getLongitude() { return longitude; }
}
