package standin;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

// Stand-in for the weather feed that WeatherFetcher reads (weather.ashx?q=<city>|<lat>,<lng>
// &format=xml&num_of_days=<n>): answers from the cities in weather.txt (the nearest one for a
// position), in the feed's XML shape, with the days dated from today.
public class WeatherServer implements HttpHandler {
	static final String[] POINTS = { "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW" };
	Vector cities = new Vector();
	String base;

	// Reads stubs/standin/weather.txt from the working directory (the project root) and points
	// WeatherFetcher at this server through the system property weather.url.
	public static int start() throws Exception {
		WeatherServer server = new WeatherServer();
		BufferedReader in = new BufferedReader(new FileReader("stubs/standin/weather.txt"));
		String line;
		while ((line = in.readLine()) != null) {
			if (!line.startsWith("#")) server.cities.add(line.split("\\|"));
		}
		in.close();
		int port = Http.serve(server);
		server.base = "http://127.0.0.1:" + port + "/";
		System.setProperty("weather.url", server.base + "feed/weather.ashx");
		return port;
	}

	public void handle(HttpExchange ex) {
		try {
			Hashtable form = Http.form(ex.getRequestURI().getRawQuery());
			// No API key is asked for, while the real feed refuses requests without its key
			// parameter; a query that isn't lat,lng is matched, case ignored, on its text before
			// the first comma against city names only.
			String q = ((String) form.get("q")).trim();
			String[] city = null;
			String type = "City";
			if (q.matches("-?[0-9.]+,-?[0-9.]+")) {
				type = "LatLon";
				double lat = Double.parseDouble(q.split(",")[0]), lng = Double.parseDouble(q.split(",")[1]), best = Double.MAX_VALUE;
				for (Object o : cities) {
					String[] c = (String[]) o;
					double d = Math.pow(lat - Double.parseDouble(c[1]), 2) + Math.pow(lng - Double.parseDouble(c[2]), 2);
					if (d < best) {
						best = d;
						city = c;
					}
				}
			} else {
				for (Object o : cities) {
					if (((String[]) o)[0].equalsIgnoreCase(q.split(",")[0].trim())) city = (String[]) o;
				}
			}
			StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data>");
			if (city == null) {
				xml.append("<error><msg>Unable to find any matching weather location to the query submitted!</msg></error>");
			} else {
				xml.append("<request><type>" + type + "</type><query>" + city[0] + "</query></request>");
				String[] now = city[3].split(",");
				SimpleDateFormat time = new SimpleDateFormat("hh:mm aa", Locale.US);
				time.setTimeZone(TimeZone.getTimeZone("UTC"));
				xml.append("<current_condition><observation_time>" + time.format(new Date()) + "</observation_time>");
				xml.append(element("temp_C", now[0]) + element("temp_F", fahrenheit(now[0])) + sky(now[1], now[2]) + wind(now[3], now[4]));
				xml.append(element("precipMM", now[9]) + element("humidity", now[5]) + element("visibility", now[6]) + element("pressure", now[7])
						+ element("cloudcover", now[8]) + "</current_condition>");
				String[] days = city[4].split(";");
				int count = Integer.parseInt((String) form.get("num_of_days"));
				for (int i = 0; i < count; i++) {
					String[] day = days[i % days.length].split(",");
					String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + i * 86400000L));
					xml.append("<weather>" + element("date", date) + element("tempMaxC", day[0]) + element("tempMaxF", fahrenheit(day[0]))
							+ element("tempMinC", day[1]) + element("tempMinF", fahrenheit(day[1])) + wind(day[4], day[5])
							+ element("winddirection", point(day[5])) + sky(day[2], day[3]) + element("precipMM", day[6]) + "</weather>");
				}
			}
			Http.reply(ex, 200, "text/xml", xml.append("</data>").toString());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String element(String name, String value) {
		return "<" + name + ">" + value + "</" + name + ">";
	}

	static String fahrenheit(String celsius) {
		return Long.toString(Math.round(Integer.parseInt(celsius) * 9 / 5.0 + 32));
	}

	static String point(String degrees) {
		return POINTS[(int) Math.round(Integer.parseInt(degrees) / 22.5) % 16];
	}

	static String wind(String kmph, String degrees) {
		return element("windspeedMiles", Long.toString(Math.round(Integer.parseInt(kmph) / 1.609))) + element("windspeedKmph", kmph)
				+ element("winddirDegree", degrees) + element("winddir16Point", point(degrees));
	}

	String sky(String code, String description) {
		return element("weatherCode", code) + element("weatherIconUrl", base + "icons/" + code + ".png") + element("weatherDesc", description);
	}
}
