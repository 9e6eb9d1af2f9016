/*
 * Plain mutable holder keyed by id, with no logic of its own; other code sets and reads its public
 * fields directly.
 */
package com.mellano.voicerec;

// Tracking state of one location reminder: tags is its reminder row, radius the last distance
// (m) and latitude the last average speed (m/s) the receiver saw.
public class LocationRecord {
	public String id;
	public String[] tags;
	public boolean active;
	public boolean notified;
	public long timestamp;
	public float radius;
	public double latitude;

	public LocationRecord(String id) {
		this.id = id;
	}
}
