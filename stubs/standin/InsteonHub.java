package standin;

import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

// Stand-in for the Insteon hub on the home network: records each command sent as
// /3?<command>=I=3, keeps the on level of each device, and answers /buffstatus.xml with the
// hub's buffer (the last command, its ACK and the device's reply). The app reaches it through
// the settings InsteonServerAddress (127.0.0.1) and InsteonServerPort (the port start() returns).
public class InsteonHub implements HttpHandler {
	static final String HUB_ID = "112233";
	public static Vector commands = new Vector();
	static Hashtable levels = new Hashtable();
	static String buffer = "";

	public static int start() throws Exception {
		return Http.serve(new InsteonHub());
	}

	public synchronized void handle(HttpExchange ex) {
		try {
			String query = ex.getRequestURI().getRawQuery();
			if (ex.getRequestURI().getPath().equals("/buffstatus.xml")) {
				Http.reply(ex, 200, "text/xml", "<response><BS>" + buffer + "</BS></response>");
			} else if (ex.getRequestURI().getPath().equals("/3") && query != null && query.endsWith("=I=3")) {
				String command = query.substring(0, query.length() - 4).toUpperCase();
				commands.add(command);
				// The buffer holds only the latest exchange here, while the hub's buffer
				// accumulates until cleared; a status reply (19) echoes 19 as cmd1, where a real
				// device sends its link database delta.
				buffer = command + "06";
				Matcher m = Pattern.compile("^0262([0-9A-F]{6})[0-9A-F]{2}([0-9A-F]{2})([0-9A-F]{2})").matcher(command);
				if (m.find()) {
					String device = m.group(1), cmd1 = m.group(2), cmd2 = m.group(3);
					if (cmd1.equals("11") || cmd1.equals("12")) levels.put(device, cmd2);
					if (cmd1.equals("13") || cmd1.equals("14")) levels.put(device, "00");
					if (cmd1.equals("19")) cmd2 = levels.containsKey(device) ? (String) levels.get(device) : "00";
					buffer += "0250" + device + HUB_ID + "2F" + cmd1 + cmd2;
				}
				Http.reply(ex, 200, "text/html", "");
			} else {
				Http.reply(ex, 404, "text/plain", "not found");
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
