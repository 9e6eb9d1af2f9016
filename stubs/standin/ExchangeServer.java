package standin;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

// Stand-in for an Exchange server's web service (https://<host>/ews/exchange.asmx) holding an
// empty mailbox and calendar: folder look-ups give the inbox or calendar, searches find nothing,
// look-ups and deletes of items find nothing, created appointments get a new id and sent mail is
// accepted. It serves HTTPS with a self-signed certificate made by the JDK's keytool, which the
// EWS library accepts; an account's server address 127.0.0.1:<port> points the app at it.
public class ExchangeServer implements HttpHandler {
	static final String ITEM_NOT_FOUND = "ResponseClass=\"Error\"><m:MessageText>The specified object was not found in the store.</m:MessageText><m:ResponseCode>ErrorItemNotFound</m:ResponseCode><m:DescriptiveLinkKey>0</m:DescriptiveLinkKey>";

	public static int start() throws Exception {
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

	public void handle(HttpExchange ex) {
		try {
			String request = Http.body(ex);
			Matcher m = Pattern.compile("Body>\\s*<(?:\\w+:)?(\\w+)").matcher(request);
			String op = m.find() ? m.group(1) : "";
			String messages = "";
			if (op.equals("GetFolder")) {
				Matcher id = Pattern.compile("FolderId Id=\"(\\w+)\"").matcher(request);
				String name = id.find() ? id.group(1) : "inbox";
				String type = name.equals("calendar") ? "t:CalendarFolder" : "t:Folder";
				messages = message(op, "ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode><m:Folders><" + type + "><t:FolderId Id=\"" + name
						+ "\" ChangeKey=\"1\"/><t:DisplayName>" + name.substring(0, 1).toUpperCase() + name.substring(1) + "</t:DisplayName></" + type + "></m:Folders>");
			} else if (op.equals("FindFolder") || op.equals("FindItem")) {
				String list = op.equals("FindFolder") ? "t:Folders" : "t:Items";
				messages = message(op, "ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode><m:RootFolder TotalItemsInView=\"0\" IncludesLastItemInRange=\"true\"><" + list + "/></m:RootFolder>");
			} else if (op.equals("CreateItem")) {
				String items = request.contains("CalendarItem") ? "<t:CalendarItem><t:ItemId Id=\"" + UUID.randomUUID() + "\" ChangeKey=\"1\"/></t:CalendarItem>" : "";
				messages = message(op, "ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode><m:Items>" + items + "</m:Items>");
			} else {
				Matcher ids = Pattern.compile("ItemId \\w*Id=").matcher(request);
				while (ids.find()) messages += message(op, ITEM_NOT_FOUND + "<m:Items/>");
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

	static String message(String op, String content) {
		return "<m:" + op + "ResponseMessage " + content + "</m:" + op + "ResponseMessage>";
	}
}
