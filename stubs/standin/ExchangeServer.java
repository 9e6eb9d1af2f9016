package standin;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

// Stand-in for an Exchange server's web service (https://<host>/ews/exchange.asmx) holding one
// mailbox, that of the address given to start(): its inbox holds the mail put in with deliver() and
// the mail sent through the server to that address; mail sent through it (new or a reply) is kept in
// Sent Items. Inbox searches (by time received), look-ups of messages and marking them read or
// unread answer from what it holds. The calendar stays empty: searches find nothing, created
// appointments get a new id but are not kept, deletes find nothing. It serves HTTPS with a
// self-signed certificate made by the JDK's keytool, which the EWS library accepts; an account's
// server address 127.0.0.1:<port> points the app at it.
public class ExchangeServer implements HttpHandler {
	static final String ITEM_NOT_FOUND = "ResponseClass=\"Error\"><m:MessageText>The specified object was not found in the store.</m:MessageText><m:ResponseCode>ErrorItemNotFound</m:ResponseCode><m:DescriptiveLinkKey>0</m:DescriptiveLinkKey>";
	static final String OK = "ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode>";
	static String owner;
	static final ArrayList<String[]> items = new ArrayList<String[]>(); // id, folder, received (UTC), read, from, to, subject, body

	public static int start(String address) throws Exception {
		owner = address;
		File keys = File.createTempFile("exchange", ".p12");
		keys.delete();
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keys.getPath(), "-storepass", "standin",
				"-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "2").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(keys), "standin".toCharArray());
		keys.delete();
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(store, "standin".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(factory.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/ews/exchange.asmx", new ExchangeServer());
		server.start();
		return server.getAddress().getPort();
	}

	// Mail arriving from outside: kept unread in the inbox, received now.
	public static synchronized void deliver(String from, String to, String subject, String body) {
		items.add(new String[] { UUID.randomUUID().toString(), "inbox", now(), "false", from, to, subject, body });
	}

	static String now() {
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		return utc.format(new Date());
	}

	/**
	 * No credentials are checked here, though a real Exchange server refuses requests without
	 * authentication; every item carries ChangeKey "1", which never changes on update as the
	 * server's change keys do.
	 */
	public void handle(HttpExchange ex) {
		try {
			String request = Http.body(ex);
			Matcher m = Pattern.compile("Body>\\s*<(?:\\w+:)?(\\w+)").matcher(request);
			String op = m.find() ? m.group(1) : "";
			String messages = "";
			synchronized (ExchangeServer.class) {
				if (op.equals("GetFolder")) {
					Matcher id = Pattern.compile("FolderId Id=\"(\\w+)\"").matcher(request);
					String name = id.find() ? id.group(1) : "inbox";
					String type = name.equals("calendar") ? "t:CalendarFolder" : "t:Folder";
					// The folder id given back is the distinguished name itself (inbox, calendar),
					// not an opaque id as the real server returns; FindItem relies on this to
					// match item[1] against the ParentFolderIds.
					messages = message(op, OK + "<m:Folders><" + type + "><t:FolderId Id=\"" + name + "\" ChangeKey=\"1\"/><t:DisplayName>"
							+ name.substring(0, 1).toUpperCase() + name.substring(1) + "</t:DisplayName></" + type + "></m:Folders>");
				} else if (op.equals("FindFolder") || op.equals("FindItem")) {
					String list = "", folder = op.equals("FindItem") ? text(request, "m:ParentFolderIds") : "", after = value(request, "Constant Value");
					int count = 0;
					for (String[] item : items)
						if (folder.contains("Id=\"" + item[1] + "\"") && (after == null || item[2].compareTo(after) > 0)) {
							// Found items are sent whole, body included, whereas real FindItem
							// results leave out the body; only the time-received restriction is
							// honoured here and paging is ignored.
							list += message(item);
							count++;
						}
					String tag = op.equals("FindFolder") ? "t:Folders" : "t:Items";
					messages = message(op, OK + "<m:RootFolder TotalItemsInView=\"" + count + "\" IncludesLastItemInRange=\"true\"><" + tag + ">" + list + "</" + tag + "></m:RootFolder>");
				} else if (op.equals("CreateItem") && request.contains("CalendarItem")) {
					messages = message(op, OK + "<m:Items><t:CalendarItem><t:ItemId Id=\"" + UUID.randomUUID() + "\" ChangeKey=\"1\"/></t:CalendarItem></m:Items>");
				} else if (op.equals("CreateItem")) {
					String[] original = find(value(request, "ReferenceItemId Id"));
					String to = original == null ? addresses(text(request, "t:ToRecipients")) : original[4]
							+ (request.contains("ReplyAllToItem") ? (", " + original[5]).replaceAll(", " + Pattern.quote(owner) + "(?=,|$)", "") : "");
					String subject = original == null ? text(request, "t:Subject") : "RE: " + original[6];
					String body = text(request, original == null ? "t:Body" : "t:NewBodyContent");
					items.add(new String[] { UUID.randomUUID().toString(), "sentitems", now(), "true", owner, to, subject, body });
					if ((", " + to + ", " + addresses(text(request, "t:CcRecipients")) + ",").contains(", " + owner + ",")) deliver(owner, to, subject, body);
					messages = message(op, OK + "<m:Items/>");
				} else {
					Matcher ids = Pattern.compile("ItemId \\w*Id=\"([^\"]*)\"").matcher(request);
					while (ids.find()) {
						String[] item = op.equals("DeleteItem") ? null : find(ids.group(1));
						// Only IsRead is applied from an update; other field changes are answered
						// with NoError but not stored, unlike the real server.
						if (item != null && op.equals("UpdateItem") && request.contains("<t:IsRead>")) item[3] = text(request, "t:IsRead");
						messages += message(op, item == null ? ITEM_NOT_FOUND + "<m:Items/>" : OK + "<m:Items>" + message(item) + "</m:Items>"
								+ (op.equals("UpdateItem") ? "<m:ConflictResults><t:Count>0</t:Count></m:ConflictResults>" : ""));
					}
				}
			}
			Http.reply(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Header>"
					+ "<h:ServerVersionInfo MajorVersion=\"14\" MinorVersion=\"0\" MajorBuildNumber=\"639\" MinorBuildNumber=\"21\" Version=\"Exchange2010\""
					+ " xmlns:h=\"http://schemas.microsoft.com/exchange/services/2006/types\"/></s:Header><s:Body><m:" + op + "Response"
					+ " xmlns:m=\"http://schemas.microsoft.com/exchange/services/2006/messages\" xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\">"
					+ "<m:ResponseMessages>" + messages + "</m:ResponseMessages></m:" + op + "Response></s:Body></s:Envelope>");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String[] find(String id) {
		for (String[] item : items)
			if (item[0].equals(id)) return item;
		return null;
	}

	// The unescaped text of the first element named tag (with its prefix), or "".
	static String text(String xml, String tag) {
		Matcher m = Pattern.compile("<" + tag + "(?: [^>]*)?>(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&") : "";
	}

	static String value(String xml, String attribute) {
		Matcher m = Pattern.compile(attribute + "=\"([^\"]*)\"").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	// The e-mail addresses of a recipient list, separated by ", ".
	static String addresses(String xml) {
		String list = "";
		for (Matcher m = Pattern.compile("EmailAddress>([^<]*)<").matcher(xml); m.find();) list += (list.isEmpty() ? "" : ", ") + m.group(1);
		return list;
	}

	static String mailbox(String address) {
		return "<t:Mailbox><t:Name>" + escape(address) + "</t:Name><t:EmailAddress>" + escape(address) + "</t:EmailAddress></t:Mailbox>";
	}

	static String message(String[] item) {
		String to = "";
		for (String address : item[5].split(", ")) if (!address.isEmpty()) to += mailbox(address);
		return "<t:Message><t:ItemId Id=\"" + item[0] + "\" ChangeKey=\"1\"/><t:Subject>" + escape(item[6]) + "</t:Subject><t:Body BodyType=\"Text\">" + escape(item[7])
				+ "</t:Body><t:DateTimeReceived>" + item[2] + "</t:DateTimeReceived><t:ToRecipients>" + to + "</t:ToRecipients><t:IsRead>" + item[3]
				+ "</t:IsRead><t:From>" + mailbox(item[4]) + "</t:From></t:Message>";
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String message(String op, String content) {
		return "<m:" + op + "ResponseMessage " + content + "</m:" + op + "ResponseMessage>";
	}
}
