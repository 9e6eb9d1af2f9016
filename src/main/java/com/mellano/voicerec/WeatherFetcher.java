/*
 * Fetches a weather forecast as XML over HTTP, for a named city or for the phone's position, and
 * turns it into a list of WeatherEntry objects kept in a static cache. fetchForecast checks the
 * cache, builds the request URL (calling getCurrentLocation when no city is given), reads the
 * whole response into a string and hands it to parseForecast. parseForecast fills the caller's
 * list through a SAX handler. The cache is shared by all instances, keyed on days plus city, and a
 * result is reused for 15 minutes. Failures are swallowed, and callers see null instead of an
 * empty list.
 */
package com.mellano.voicerec;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handles fetching of weather forecasts from
 * the internet.
 */
public class WeatherFetcher {

    /**
     * Constructor
     * 
     * @param activity The activity calling this class
     */
    public WeatherFetcher(ActivityMain activity) {
        this.activity = activity;
    }
    
    /**
     * Returns the weather forecast from the server.
     * 
     * @param days number of days to fetch the forecast for
     * @param city The name of the city to return the
     * forecast for.
     * If null or an empty string, then we query for the
     * forecast for the current location.
     * 
     * @return parsed weather data, or null if there is none
     */
    public ArrayList fetchForecast(String days, String city) {

        ArrayList forecast = null;
        // The key joins both strings with no separator: days "3" and city "Paris" give "3Paris". A
        // null city gives "3null", while an empty city gives "3", so the two current-location
        // cases are cached separately.
        String key = days + city;

        // load cached data

        forecast = (ArrayList)cache.get(key);

        if (forecast != null) {
            WeatherEntry entry;

            // fetchForecast itself stores only non-empty lists; an empty cached list still yields
            // null, matching the no-data result.
            if (forecast.size() == 0) {
                return null;
            }

            // Freshness is judged by the first entry alone. parseForecast stamps the fetch time on
            // entries it creates for a type element, and such an entry comes first when the
            // response opens with its request block.
            entry = (WeatherEntry)forecast.get(0);

            // if data is less than 15 minutes old
            // then return cached data, else discard cache

            if ((System.currentTimeMillis() - entry.timestamp) < 15 * 60 * 1000) {
                // 15 * 60 * 1000 is 900000 ms. An entry stamped 10 minutes ago (600000 ms) is
                // returned as is; one stamped 20 minutes ago is dropped, and the data is fetched
                // again.
                return forecast;
            } else {
                cache.remove(key);
            }

        }

        // create an empty ArrayList to hold the
        // forecast results
        forecast = new ArrayList();

        // Exceptions from building the URI, sending the request or reading the body are caught
        // below. In that case the list stays empty and the method returns null.
        try {

            // A new client is created for each fetch that misses the cache.
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet();

            // if no location provided, then use
            // the current location

            if (city == null || city.equals("")) {

                Location lastLocation;
                String lat;
                String lng;

                // if we don't have the current location,
                // then we can't fetch the forecast

                lastLocation = getCurrentLocation();
                // A null location returns null at once, and nothing is cached.
                if (lastLocation == null) {
                    return null;
                }

                // truncate the latitude and longitude
                // to their first 6 characters

                lat = Double.toString(lastLocation.getLatitude()).substring(0, 6);
                // Both coordinates are cut to six characters of Double.toString, with sign and
                // point counted: 51.507351 becomes "51.507" and -0.127758 becomes "-0.127". A
                // shorter string such as "1.5" makes substring throw, and the outer catch turns
                // that into a null result.
                lng = Double.toString(lastLocation.getLongitude()).substring(0, 6);

                // form the query for the current location

                // http://free.worldweatheronline.com/feed/weather.ashx?q=latitude,longitude&format=xml&num_of_days=x&key=key

                get.setURI(new URI(System.getProperty("weather.url", FEED_URL) + "?q=" + lat + "," + lng + "&format=xml&num_of_days=" + days + "&key=YOUR_API_KEY"));

            } else {

                String encoded;

                // Form encoding makes the city fit the query string; for example, "New York"
                // becomes "New+York".
                encoded = URLEncoder.encode(city, "UTF-8");

                // The base is the system property weather.url when set, else FEED_URL. days is
                // inserted as given.
                get.setURI(new URI(System.getProperty("weather.url", FEED_URL) + "?q=" + encoded + "&format=xml&num_of_days=" + days + "&key=YOUR_API_KEY"));

            } 

            // execute the HTTP GET request
            HttpResponse response = client.execute(get);
            // The whole body is read into memory before parsing. readLine strips each line ending,
            // and the loop appends the system line separator back.
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer buffer = new StringBuffer("");
            String line = "";
            String newline = System.getProperty("line.separator");

            while ((line = reader.readLine()) != null) {
                buffer.append(line + newline);
            }

            reader.close();

            // parseForecast appends into forecast directly; its return value is this same list, so
            // it is not kept.
            parseForecast(buffer.toString(), forecast);

            // cache the results
            if (forecast.size() > 0) {
                // Only non-empty results are cached, so an empty or failed reply is requested
                // again on the next call.
                cache.put(key, forecast);
            }

        } catch (ClientProtocolException e) {
        } catch (Exception e) {
        }


        // if the results list is empty
        // then set it to null

        if (forecast.size() == 0) {
            // Turning an empty list into null lets callers test for null alone to detect no data.
            forecast = null;
        }


        return forecast;
    }


    /**
     * Gets the current location of the phone.
     * 
     * @return Location object, corresponding
     * to the current location, or null if
     * the current location cannot be determined.
     */
    public Location getCurrentLocation() {

        LocationManager locationManager;
        List providers;
        Location location;

        // get list of available location providers

        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // getAllProviders also lists disabled providers; getLastKnownLocation returns null for
        // those, and the loop moves on.
        providers = locationManager.getAllProviders();

        // use the first provider that can give us a location

        for (Iterator i = providers.iterator(); i.hasNext(); ) {
            // The first provider in list order with a stored position wins, whatever its age or
            // accuracy.
            String provider = (String)i.next();
            location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            }
        }

        // in case a position is not available, then wait for a fix

        activity.showMessage("Please wait while I determine our location", Toast.LENGTH_SHORT);

        // create instance of LocationFinder
        if (locationFinder == null) {
            // The finder is created once per WeatherFetcher and reused by later calls.
            locationFinder = new LocationFinder(activity);
        }

        // wait for a fix
        location = locationFinder.waitForGpsFix(30, 5000f, 0);

        // If waitForGpsFix returns null, every provider's last known position is checked again,
        // since one may have been stored during the wait.
        if (location == null) {

            // if location still not available, then retry
            // the last known position of every provider

            for (Iterator i = locationManager.getAllProviders().iterator(); i.hasNext(); ) {
                String provider = (String)i.next();
                location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }

        }

        // return a null value if we could not determine the current position
        return location;
    }

    /**
     * Parses xml with a SAX handler and appends WeatherEntry objects to forecast, returning that
     * same list. A type element inside data starts an entry; the request fields and the
     * current_condition fields that follow fill it. Each weather element starts another entry for
     * its own day. Any parse error silently ends the parse, and entries already added stay in the
     * list.
     */
    protected ArrayList parseForecast(String xml, final ArrayList forecast) {

        SAXParserFactory factory;
        SAXParser parser;
        XMLReader reader;

        factory = SAXParserFactory.newInstance();
        // Namespace awareness makes the parser report localName, which every element test in the
        // handler matches on.
        factory.setNamespaceAware(true);

        try {

            parser = factory.newSAXParser();
            reader = parser.getXMLReader();

            // The anonymous handler holds all parse state in its own fields, so each call starts
            // with every flag false and no current entry.
            reader.setContentHandler(new DefaultHandler() {

                // Receives text for whichever entry was created last, until the next type or
                // weather element replaces it.
                WeatherEntry currentEntry;
                // Each flag marks being inside the matching element. startElement sets a flag only
                // when the enclosing section allows that field; endElement clears it by name
                // alone, without checking nesting.
                boolean inData = false;
                boolean inRequest = false;
                boolean inType = false;
                boolean inQuery = false;
                boolean inCurrentCondition = false;
                boolean inWeather = false;

                boolean inObservationTime = false;
                boolean inTempC = false;
                boolean inTempF = false;
                boolean inWeatherCode = false;
                boolean inIconUrl = false;
                boolean inDescription = false;
                boolean inWindMph = false;
                boolean inWindKmph = false;
                boolean inWindDegree = false;
                boolean inWindDir16 = false;
                boolean inPrecipMm = false;
                boolean inHumidity = false;
                boolean inVisibility = false;
                boolean inPressure = false;
                boolean inCloudCover = false;

                boolean inDate = false;
                boolean inMaxTempC = false;
                boolean inMaxTempF = false;
                boolean inMinTempC = false;
                boolean inMinTempF = false;
                boolean inWindDirection = false;

                @Override
                public void characters(char[] ch, int start, int length) throws SAXException {
                    super.characters(ch, start, length);

                    // Text is stored only while inData is set and some field flag is on; text
                    // between elements is dropped.
                    String value = new String(ch, start, length);

                    if (inData) {

                        // The else-if chain stores the text in the first field whose flag is set,
                        // so if flags overlap, the earlier branch wins.
                        if (inObservationTime) {

                            // reformat the time as "hh:mm aa"
                            Date date;
                            String formatted;

                            currentEntry.observationRaw = value;
                            
                            // The text is read with pattern hh:mm aa and then shifted by
                            // getTimezoneOffset, which is in minutes and positive west of UTC,
                            // divided by 60 into hours. For example, with offset -120, "10:15 AM"
                            // gains 2 hours and is stored as "12:15 PM".
                            date = FormatUtils.parseDate(value, "hh:mm aa");
                            // adjust for timezone offset
                            date.setHours(date.getHours() - (date.getTimezoneOffset()/60));
                            formatted = FormatUtils.formatDate(date, "hh:mm aa");
                            
                            currentEntry.observationTime = formatted;

                        } else if (inType) {
                            // type and query text from the request block land on the entry that
                            // was created when type started.
                            currentEntry.type = value;
                        } else if (inQuery) {
                            currentEntry.query = value;
                        } else if (inTempC) {
                            currentEntry.tempC = value;
                        } else if (inTempF) {
                            currentEntry.tempF = value;
                        } else if (inWeatherCode) {
                            currentEntry.weatherCode = value;
                        } else if (inIconUrl) {
                            currentEntry.iconUrl = value;
                        } else if (inDescription) {
                            currentEntry.description = value;
                        } else if (inWindMph) {
                            currentEntry.windMph = value;
                        } else if (inWindKmph) {
                            currentEntry.windKmph = value;
                        } else if (inWindDegree) {
                            currentEntry.windDegree = value;
                        } else if (inWindDir16) {
                            currentEntry.windDir16 = value;
                        } else if (inPrecipMm) {
                            currentEntry.precipMm = value;
                        } else if (inHumidity) {
                            currentEntry.humidity = value;
                        } else if (inVisibility) {
                            currentEntry.visibility = value;
                        } else if (inPressure) {
                            currentEntry.pressure = value;
                        } else if (inCloudCover) {
                            currentEntry.cloudCover = value;


                        } else if (inDate) {
                            // These fields get flags only inside a weather element, so they fill
                            // the per-day entries.
                            currentEntry.date = value;
                        } else if (inMaxTempC) {
                            currentEntry.maxTempC = value;

                        } else if (inMaxTempF) {
                            currentEntry.maxTempF = value;
                        } else if (inMinTempC) {
                            currentEntry.minTempC = value;
                        } else if (inMinTempF) {
                            currentEntry.minTempF = value;
                        } else if (inWindDirection) {
                            currentEntry.windDirection = value;
                        }
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    super.endElement(uri, localName, qName);

                    // Closing data also stops characters from storing anything, even if a field
                    // flag is still on.
                    if (localName.equals("data")) {
                        inData = false;
                    } else if (localName.equals("type")) {
                        inType = false;
                    } else if (localName.equals("query")) {
                        inQuery = false;
                    } else if (localName.equals("current_condition")) {
                        inCurrentCondition = false;
                    } else if (localName.equals("weather")) {
                        // Closing current_condition or weather stops nested fields from setting
                        // flags until the next section opens; currentEntry itself stays assigned.
                        inWeather = false;
                    } else if (localName.equals("observation_time")) {
                        inObservationTime = false;
                    } else if (localName.equals("temp_C")) {
                        inTempC = false;
                    } else if (localName.equals("temp_F")) {
                        inTempF = false;
                    } else if (localName.equals("weatherCode")) {
                        inWeatherCode = false;
                    } else if (localName.equals("weatherIconUrl")) {
                        inIconUrl = false;
                    } else if (localName.equals("weatherDesc")) {
                        inDescription = false;
                    } else if (localName.equals("windspeedMiles")) {
                        inWindMph = false;
                    } else if (localName.equals("windspeedKmph")) {
                        inWindKmph = false;
                    } else if (localName.equals("winddirDegree")) {
                        inWindDegree = false;
                    } else if (localName.equals("winddir16Point")) {
                        inWindDir16 = false;
                    } else if (localName.equals("precipMM")) {
                        inPrecipMm = false;
                    } else if (localName.equals("humidity")) {
                        inHumidity = false;
                    } else if (localName.equals("visibility")) {
                        inVisibility = false;
                    } else if (localName.equals("pressure")) {
                        inPressure = false;
                    } else if (localName.equals("cloudcover")) {
                        inCloudCover = false;

                    } else if (localName.equals("date")) {
                        inDate = false;
                    } else if (localName.equals("tempMaxC")) {
                        inMaxTempC = false;
                    } else if (localName.equals("tempMaxF")) {
                        inMaxTempF = false;
                    } else if (localName.equals("tempMinC")) {
                        inMinTempC = false;
                    } else if (localName.equals("tempMinF")) {
                        inMinTempF = false;
                    } else if (localName.equals("winddirection")) {
                        inWindDirection = false;
                    }
                }

                @Override
                public void startDocument() throws SAXException {
                    super.startDocument();
                }

                // Sets an element's flag only when its enclosing section is open, and creates
                // entries for type and weather; unmatched elements are ignored.
                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

                    super.startElement(uri, localName, qName, attributes);

                    // All later branches depend on inData or on a section flag that can only be
                    // set inside data, so nothing is recorded before a data element opens.
                    if (localName.equals("data")) {

                        inData = true;

                    } else if (localName.equals("error")) {

                        // error elements are ignored

                    } else if (localName.equals("request")) {

                        if (inData) {
                            inRequest = true;
                        }

                    } else if (localName.equals("type")) {

                        if (inData) {
                            inType = true;

                            // start a new entry stamped with the fetch time

                            currentEntry = new WeatherEntry();
                            // Only entries created here carry a timestamp; fetchForecast reads it
                            // from the first entry to judge cache age.
                            currentEntry.timestamp = System.currentTimeMillis();

                            forecast.add(currentEntry);

                        }

                    } else if (localName.equals("query")) {

                        if (inData) {
                            inQuery = true;
                        }

                    } else if (localName.equals("current_condition")) {

                        if (inData) {
                            // current_condition does not start an entry; it names and fills the
                            // entry made by the preceding type element, so request data and
                            // current conditions share one WeatherEntry. Without an earlier type,
                            // currentEntry is null, the access throws, and the outer catch ends
                            // the parse.
                            currentEntry.elementName = localName;
                            inCurrentCondition = true;
                        }

                    } else if (localName.equals("weather")) {

                        if (inData) {
                            // Each weather element adds a fresh entry for one forecast day; no
                            // timestamp is set on it here.
                            currentEntry = new WeatherEntry();
                            currentEntry.elementName = localName;
                            forecast.add(currentEntry);

                            inWeather = true;
                        }

                    } else if (localName.equals("observation_time")) {

                        if (inCurrentCondition) {
                            inObservationTime = true;
                        }

                    } else if (localName.equals("temp_C")) {

                        if (inCurrentCondition) {
                            inTempC = true;
                        }

                    } else if (localName.equals("temp_F")) {

                        if (inCurrentCondition) {
                            inTempF = true;
                        }

                    } else if (localName.equals("weatherCode")) {

                        // Fields found in both sections accept either section flag, so they fill
                        // whichever entry is open: the current-condition entry or the current
                        // day's entry.
                        if (inCurrentCondition || inWeather) {
                            inWeatherCode = true;
                        }

                    } else if (localName.equals("weatherIconUrl")) {

                        if (inCurrentCondition || inWeather) {
                            inIconUrl = true;
                        }

                    } else if (localName.equals("weatherDesc")) {

                        if (inCurrentCondition || inWeather) {
                            inDescription = true;
                        }

                    } else if (localName.equals("windspeedMiles")) {

                        if (inCurrentCondition || inWeather) {
                            inWindMph = true;
                        }

                    } else if (localName.equals("windspeedKmph")) {

                        if (inCurrentCondition || inWeather) {
                            inWindKmph = true;
                        }

                    } else if (localName.equals("winddirDegree")) {

                        if (inCurrentCondition || inWeather) {
                            inWindDegree = true;
                        }

                    } else if (localName.equals("winddir16Point")) {

                        if (inCurrentCondition || inWeather) {
                            inWindDir16 = true;
                        }

                    } else if (localName.equals("precipMM")) {

                        if (inCurrentCondition || inWeather) {
                            inPrecipMm = true;
                        }

                    } else if (localName.equals("humidity")) {

                        // humidity, visibility, pressure and cloudcover are taken only from
                        // current_condition; the same names inside weather get no flag.
                        if (inCurrentCondition) {
                            inHumidity = true;
                        }

                    } else if (localName.equals("visibility")) {

                        if (inCurrentCondition) {
                            inVisibility = true;
                        }

                    } else if (localName.equals("pressure")) {

                        if (inCurrentCondition) {
                            inPressure = true;
                        }

                    } else if (localName.equals("cloudcover")) {

                        if (inCurrentCondition) {
                            inCloudCover = true;
                        }

                    } else if (localName.equals("date")) {

                        // date, the min and max temperatures and winddirection are taken only
                        // inside weather.
                        if (inWeather) {
                            inDate = true;
                        }

                    } else if (localName.equals("tempMaxC")) {

                        if (inWeather) {
                            inMaxTempC = true;
                        }

                    } else if (localName.equals("tempMaxF")) {

                        if (inWeather) {
                            inMaxTempF = true;
                        }

                    } else if (localName.equals("tempMinC")) {

                        if (inWeather) {
                            inMinTempC = true;
                        }

                    } else if (localName.equals("tempMinF")) {

                        if (inWeather) {
                            inMinTempF = true;
                        }

                    } else if (localName.equals("winddirection")) {

                        if (inWeather) {
                            inWindDirection = true;
                        }

                    }
                }
            });

            // external entities are never resolved
            reader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Every referenced DTD or external entity reads as empty text, so no file or
                    // network source is opened for it.
                    return new InputSource(new StringReader(""));
                }
            });

            // getBytes and InputStreamReader both use the platform default charset, so the text is
            // decoded with the same charset it was encoded with.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes());
            InputStreamReader stream = new InputStreamReader(inputStream);

            InputSource source = new InputSource(stream);

            // parse runs the handler callbacks before it returns; once it returns or throws,
            // forecast holds every entry added so far.
            reader.parse(source);

        } catch (Exception e) {
        }

        // Returns the list that was passed in, not a copy.
        return forecast;
    }

    /** reference to activity calling this class */
    ActivityMain activity;
    /** location finder when determining the current position */
    private LocationFinder locationFinder;
    /** cached weather entries */
    static Hashtable cache = new Hashtable();
    /** the forecast feed; the system property weather.url replaces it */
    static final String FEED_URL = "http://free.worldweatheronline.com/feed/weather.ashx";

}
