package standin;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

// Stand-in for the question-answering service that AnswerFetcher asks (direct_answer?question=):
// answers the questions listed in answers.txt and works out sums of two numbers, in the XML
// shape AnswerFetcher reads.
public class AnswerServer implements HttpHandler {
	Hashtable answers = new Hashtable();
	String base;

	// Reads stubs/standin/answers.txt from the working directory (the project root) and points
	// AnswerFetcher at this server through the system property answer.url.
	public static int start() throws Exception {
		AnswerServer server = new AnswerServer();
		BufferedReader in = new BufferedReader(new FileReader("stubs/standin/answers.txt"));
		String line;
		while ((line = in.readLine()) != null) {
			if (!line.startsWith("#")) server.answers.put(line.split("\\|")[0], line.split("\\|")[1]);
		}
		in.close();
		int port = Http.serve(server);
		server.base = "http://127.0.0.1:" + port + "/";
		System.setProperty("answer.url", server.base + "direct_answer");
		return port;
	}

	public void handle(HttpExchange ex) {
		try {
			String question = ((String) Http.form(ex.getRequestURI().getRawQuery()).get("question")).toLowerCase().replaceAll("[?!]|\\.$", "").replaceAll("\\s+", " ").trim();
			String answer = (String) answers.get(question);
			Matcher sum = Pattern.compile("(-?[0-9.]+) (plus|minus|times|divided by) (-?[0-9.]+)$").matcher(question);
			if (answer == null && sum.find()) {
				double a = Double.parseDouble(sum.group(1)), b = Double.parseDouble(sum.group(3));
				String op = sum.group(2);
				double r = op.equals("plus") ? a + b : op.equals("minus") ? a - b : op.equals("times") ? a * b : a / b;
				answer = r == Math.rint(r) ? Long.toString((long) r) : Double.toString(r);
			}
			boolean known = answer != null;
			Http.reply(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response understood=\"" + known + "\" answered=\"" + known + "\"><status>"
					+ (known ? "answered" : "not understood") + "</status>" + (known ? "<text_result>" + answer + "</text_result>" : "")
					+ "<tk_question_url>" + base + "question?q=" + URLEncoder.encode(question, "UTF-8") + "</tk_question_url></response>");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
