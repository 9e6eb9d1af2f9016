package com.a.b.d;

// Stand-in for the note service's note attributes (author and place).
public class n {
	public String author;
	public double latitude, longitude;
	public boolean authorSet, latitudeSet, longitudeSet;

	public void a(String author) {
		this.author = author;
	}

	public void e(boolean set) {
		authorSet = set;
	}

	public void a(double latitude) {
		this.latitude = latitude;
	}

	public void b(boolean set) {
		latitudeSet = set;
	}

	public void b(double longitude) {
		this.longitude = longitude;
	}

	public void c(boolean set) {
		longitudeSet = set;
	}
}
