/*
 * Public fields hold text as parsed, except the numeric timestamp. WeatherMode reads an entry with
 * a null date as the current conditions.
 */
package com.mellano.voicerec;

// Current conditions or one forecast day, as read from the weather service's XML.
public class WeatherEntry {
	public String type, query, elementName, date, description, iconUrl, weatherCode;
	public String observationRaw, observationTime, tempC, tempF, maxTempC, maxTempF, minTempC, minTempF;
	public String windMph, windKmph, windDegree, windDir16, windDirection;
	public String precipMm, humidity, visibility, pressure, cloudCover;
	public long timestamp;
}
