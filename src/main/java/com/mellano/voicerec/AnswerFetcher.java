/*
 * Turns a recognised question into an answer by sending it to a remote answer service and reading
 * back its XML reply. fetchAnswer rewrites arithmetic symbols as words, trims a trailing verb,
 * URL-encodes the text, performs an HTTP GET and collects the body, then hands it to parseAnswer.
 * parseAnswer runs a SAX handler whose boolean flags track the current element and append its text
 * into one AnswerResult. An exception ends the work, and the result is returned as filled so far;
 * it starts with empty strings, false flags and empty lists.
 */
package com.mellano.voicerec;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Hashtable;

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

public class AnswerFetcher {
	ActivityMain activity;
	/** the answer service; the system property answer.url replaces it */
	static final String SERVICE_URL = "https://api.trueknowledge.com/direct_answer";

	public AnswerFetcher(ActivityMain activity) {
		this.activity = activity;
	}

	/**
	 * When it returns, the result is never null: a failed request gives the defaults rather than
	 * null.
	 */
	public AnswerResult fetchAnswer(String message) {
		// Spells out operators so the service receives words: "3+4" becomes "3 plus 4", and "3 +
		// 4" first becomes "3  plus  4" before the double-space pass collapses it to "3 plus 4".
		message = message.replace("+", " plus ").replace("*", " times ").replace("/", " divided by ").replace("-", " minus ").replace("  ", " ");
		// Drop a trailing verb from the question
		if (message.endsWith(" is") || message.endsWith(" are") || message.endsWith(" has") || message.endsWith(" does") ) {
			// Cuts at the last space, so only one trailing word goes: "the capital of France is"
			// becomes "the capital of France".
			message = message.substring(0,message.lastIndexOf(" "));
		}
		AnswerResult result = new AnswerResult();
		try {
			// URLEncoder uses form encoding, so spaces travel as "+" in the query string.
			String encodedMessage = URLEncoder.encode(message, "UTF-8");

			HttpClient httpclient = new DefaultHttpClient();
			HttpGet request = new HttpGet();
			// The account parameters and the encoded question are appended as a query string to
			// whichever base address is in effect.
			request.setURI(new URI(System.getProperty("answer.url", SERVICE_URL) + "?api_account_id=YOUR_ACCOUNT_ID&api_password=YOUR_API_PASSWORD&question=" + encodedMessage));

			HttpResponse response = httpclient.execute(request);

			// The body is decoded with the platform default charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	        String line = null;
	        StringBuffer xmlResponse = new StringBuffer("");
	        String lineSep = System.getProperty("line.separator");
	        // readLine strips line endings, so each line gets the platform separator back to keep
	        // the XML's line structure.
	        while ((line = reader.readLine()) != null) {
	        	xmlResponse.append(line + lineSep);
	        }
	        reader.close();
			// parseAnswer fills and returns the same object it is given.
			result = parseAnswer(xmlResponse.toString(), result);
			return result;

		} catch (ClientProtocolException e) {
		} catch (Exception e) {
		}
		// Reached only when the request or reading throws, before parsing starts, so the caller
		// gets the untouched defaults.
		return result;
	}
	
	/**
	 * Fills the given result and returns that same object. Fields are appended to, not reset, so a
	 * result that already holds text would have the new text concatenated onto it. A parse error
	 * stops the handler where it is, leaving earlier fields filled and later ones at their
	 * defaults.
	 */
	protected AnswerResult parseAnswer(String input, final AnswerResult result) {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// The handler compares localName only; namespace awareness is what makes the parser supply
		// it, so without it no element would match.
		spf.setNamespaceAware(true);
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Do not resolve external entities
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			xr.setContentHandler(new DefaultHandler() {
				// Each flag is true between the start and end tag of the element it names, and
				// most are set only when the enclosing element is already open, so text is routed
				// by its nesting.
				boolean inResponse = false;
				boolean inStatus = false;
				boolean inTextResult = false;
				boolean inStructuredResult = false;
				boolean inResult = false;
				boolean inObject = false;
				boolean inId = false;
				boolean inQuestionEntities = false;
				boolean inMetadata = false;
				boolean inQuestionUrl = false;
				// parameterName and resultIndex come from the open metadata element's attributes
				// and form the table key; both are reset when it closes.
				String parameterName = "";
				String resultIndex = null;
				// Tables for the current result and question_entities elements: a fresh one is
				// made when each opens and added to the matching list when it closes.
				Hashtable resultTable = null;
				Hashtable entitiesTable = null;
				// true when the next chunk continues the text of the same element
				boolean continuing = false;

				// SAX may split one element's text over several characters calls; while continuing
				// is true the chunk is appended to the value already under the key, otherwise it
				// replaces it. Chunks "Par" and "is" for one metadata element store "Paris", while
				// a second metadata element with the same key overwrites the first.
				private void store(Hashtable table, String key, String chars) {
					if (continuing && table.containsKey(key)) {
						table.put(key, table.get(key) + chars);
					} else {
						table.put(key, chars);
					}
				}

				@Override
				public void characters(char[] ch, int start, int length)
						throws SAXException {
					super.characters(ch, start, length);
					// Only one branch takes a chunk, checked in the order status, text_result,
					// structured_result, tk_question_url, and text outside a response element is
					// dropped.
					String chars = new String(ch, start, length);
					if (inResponse) {
						if (inStatus) {
							// The plain string fields use += rather than store, so split text
							// joins without needing the continuing flag.
							result.status += chars;
						} else if (inTextResult) {
							result.textResult += chars;
						} else if (inStructuredResult) {
							if (inResult && inObject) {
								if (inId) {
									// Ids of every result object are concatenated with no
									// separator, so two results with ids "a" and "b" give "ab".
									result.structuredResult += chars;
								}
								if (inMetadata) {
									if (resultIndex == null) {
										store(resultTable, parameterName, chars);
									} else {
										// With a result_index attribute the key gains a suffix:
										// parameter "name" with index "2" is stored as "name:2".
										store(resultTable, parameterName + ":" + resultIndex, chars);
									}
								}
							}
							if (inQuestionEntities && inObject) {
								if (inId) {
									// An entity's id is kept in its table under the fixed key
									// "id".
									store(entitiesTable, "id", chars);
								}
								if (inMetadata) {
									if (resultIndex == null) {
										store(entitiesTable, parameterName, chars);
									} else {
										store(entitiesTable, parameterName + ":" + resultIndex, chars);
									}
								}
							}
						} else if (inQuestionUrl) {
							result.questionUrl += chars;
						}

					}
					// Set after every chunk, so any further chunk before the next tag counts as a
					// continuation.
					continuing = true;
				}

				@Override
				public void endElement(String uri, String localName, String qName)
				throws SAXException {
					super.endElement(uri, localName, qName);
					// Any tag boundary ends the current text run.
					continuing = false;
					if (localName.equals("response")) {
						inResponse = false;
					} else if (localName.equals("status")) {
						inStatus = false;
					} else if (localName.equals("text_result")) {
						inTextResult = false;
					} else if (localName.equals("structured_result")) {
						inStructuredResult = false;
					} else if (localName.equals("result")) {
						inResult = false;
						// The finished table joins result.results; the next result element inside
						// structured_result starts a fresh one.
						result.results.add(resultTable);
					} else if (localName.equals("question_entities")) {
						inQuestionEntities = false;
						result.questionEntities.add(entitiesTable);
					} else if (localName.equals("object")) {
						inObject = false;
					} else if (localName.equals("id")) {
						inId = false;
					} else if (localName.equals("tk_question_url")) {
						inQuestionUrl = false;
					} else if (localName.equals("metadata")) {
						inMetadata = false;
						// Resetting here means the next metadata element's key is built only from
						// its own attributes.
						parameterName = "";
						resultIndex = null;
					}
				}
				@Override
				public void startDocument() throws SAXException {
					super.startDocument();
				}
				@Override
				public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
					super.startElement(uri, localName, qName, attributes);
					continuing = false;
					// Both understood and answered attributes are required: a missing one makes
					// getValue return null, the equals call throws, and parsing stops with the
					// flags still false.
					if (localName.equals("response")) {
						resultTable = new Hashtable();
						entitiesTable = new Hashtable();
						result.understood = (attributes.getValue("understood").equals("true"));
						result.answered = (attributes.getValue("answered").equals("true"));
						inResponse = true;
					} else if (localName.equals("status")) {
						if (inResponse) {
							inStatus = true;
						}
					} else if (localName.equals("text_result")) {
						if (inResponse) {
							inTextResult = true;
						}
					} else if (localName.equals("structured_result")) {
						if (inResponse) {
							inStructuredResult = true;
						}
					} else if (localName.equals("result")) {
						if (inStructuredResult) {
							inResult = true;
							resultTable = new Hashtable();
						}
					} else if (localName.equals("question_entities")) {
						if (inStructuredResult) {
							inQuestionEntities = true;
							entitiesTable = new Hashtable();
						}
					} else if (localName.equals("object")) {
						// object opens under either a result or a question_entities parent, and id
						// and metadata text is captured only inside it.
						if (inResult) {
							inObject = true;
						}
						if (inQuestionEntities) {
							inObject = true;
						}
					} else if (localName.equals("id")) {
						if (inObject) {
							inId = true;
						}
					} else if (localName.equals("tk_question_url")) {
						if (inResponse) {
							inQuestionUrl = true;
						}
					} else if (localName.equals("metadata")) {
						if (inResult) {
							// An attribute absent from the tag gives null; a null resultIndex
							// selects the unsuffixed key in characters.
							parameterName = attributes.getValue("parameter");
							resultIndex = attributes.getValue("result_index");
							inMetadata = true;
						}
						if (inQuestionEntities) {
							parameterName = attributes.getValue("parameter");
							resultIndex = attributes.getValue("result_index");
							inMetadata = true;
						}
					}
				}
			});
			// The text is turned into bytes and read back with the platform default charset in
			// both directions.
			ByteArrayInputStream stream = new ByteArrayInputStream(input.getBytes());
			Reader reader = new InputStreamReader(stream);
			xr.parse(new InputSource(reader));
		} catch (Exception e) {
		}
		// Returned whether or not parsing finished, holding everything stored up to any exception.
		return result;
	}

}
