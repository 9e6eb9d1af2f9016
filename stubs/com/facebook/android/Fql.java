package com.facebook.android;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Stand-in for the social server's query language: runs SELECT fields FROM table WHERE ...
// ORDER BY field [DESC] LIMIT n over the Graph's tables, with AND, OR, NOT, IN (list or
// sub-select), comparisons, + and -, dotted paths into nested objects and the functions
// now(), me(), strpos() and lower().
class Fql {
	private static final Pattern TOKEN = Pattern.compile(
			"\\s*('(?:[^'\\\\]|\\\\.|'')*'|\\d+(?:\\.\\d+)?|[A-Za-z_][A-Za-z0-9_.]*|<=|>=|!=|<>|\\S)");
	private final Graph graph;
	private final ArrayList t = new ArrayList();
	private int p;

	Fql(Graph graph, String query) {
		this.graph = graph;
		Matcher m = TOKEN.matcher(query);
		while (m.find()) t.add(m.group(1));
	}

	private String tok(int i) {
		return i < t.size() ? (String) t.get(i) : "";
	}

	private boolean is(String word) {
		return tok(p).equalsIgnoreCase(word);
	}

	// Moves past the current clause: stops at a comma, FROM, WHERE, ORDER, LIMIT or an
	// unmatched ")".
	private void skip() {
		for (int depth = 0; p < t.size(); p++) {
			if (depth == 0 && (is(",") || is("from") || is("where") || is("order") || is("limit") || is(")"))) return;
			if (is("(")) depth++;
			if (is(")")) depth--;
		}
	}

	JSONArray select() throws JSONException {
		p++;
		ArrayList names = new ArrayList();
		ArrayList starts = new ArrayList();
		while (true) {
			starts.add(p);
			names.add(tok(p + 1).equals("(") ? "anon" : tok(p));
			skip();
			if (!is(",")) break;
			p++;
		}
		p++;
		ArrayList rows = new ArrayList(graph.table(tok(p++)));
		// A query with no WHERE keeps every row here, while the FQL service refused queries
		// without an indexable WHERE.
		if (is("where")) {
			int where = ++p;
			for (Iterator i = rows.iterator(); i.hasNext();) {
				p = where;
				if (!truth(or((JSONObject) i.next()))) i.remove();
			}
			p = where;
			skip();
		}
		if (is("order")) {
			p += 2;
			final String key = tok(p++);
			final int sign = is("desc") ? -1 : 1;
			if (is("desc") || is("asc")) p++;
			Collections.sort(rows, new Comparator() {
				public int compare(Object a, Object b) {
					return sign * order(((JSONObject) a).opt(key), ((JSONObject) b).opt(key));
				}
			});
		}
		int limit = rows.size();
		if (is("limit")) {
			limit = Math.min(limit, Integer.parseInt(tok(p + 1)));
			p += 2;
		}
		JSONArray result = new JSONArray();
		int end = p;
		for (int r = 0; r < limit; r++) {
			JSONObject row = (JSONObject) rows.get(r);
			if (names.get(0).equals("*")) {
				result.put(row);
				continue;
			}
			JSONObject out = new JSONObject();
			for (int f = 0; f < names.size(); f++) {
				p = ((Integer) starts.get(f)).intValue();
				Object v = sum(row);
				out.put((String) names.get(f), v == null ? JSONObject.NULL : v);
			}
			result.put(out);
		}
		p = end;
		return result;
	}

	private Object or(JSONObject row) throws JSONException {
		Object v = and(row);
		while (is("or")) {
			p++;
			boolean w = truth(and(row));
			v = Boolean.valueOf(truth(v) || w);
		}
		return v;
	}

	private Object and(JSONObject row) throws JSONException {
		Object v = not(row);
		while (is("and")) {
			p++;
			boolean w = truth(not(row));
			v = Boolean.valueOf(truth(v) && w);
		}
		return v;
	}

	private Object not(JSONObject row) throws JSONException {
		if (!is("not")) return compare(row);
		p++;
		return Boolean.valueOf(!truth(compare(row)));
	}

	private Object compare(JSONObject row) throws JSONException {
		Object a = sum(row);
		boolean negate = is("not");
		if (negate) p++;
		if (is("in")) {
			p += 2;
			ArrayList set = new ArrayList();
			if (is("select")) {
				JSONArray sub = select();
				for (int i = 0; i < sub.length(); i++) {
					JSONObject o = sub.getJSONObject(i);
					set.add(text(o.opt((String) o.keys().next())));
				}
			} else {
				while (!is(")")) {
					set.add(text(sum(row)));
					if (is(",")) p++;
				}
			}
			p++;
			boolean found = false;
			for (Iterator i = values(a).iterator(); i.hasNext();) found |= set.contains(text(i.next()));
			return Boolean.valueOf(found != negate);
		}
		String op = tok(p);
		if (!(op.equals("=") || op.equals("!=") || op.equals("<>") || op.equals("<") || op.equals(">")
				|| op.equals("<=") || op.equals(">="))) return a;
		p++;
		Object b = sum(row);
		for (Iterator i = values(a).iterator(); i.hasNext();) {
			Object x = i.next();
			if (x == null || b == null) continue;
			int c = order(x, b);
			if (op.equals("=") ? c == 0 : op.equals("<") ? c < 0 : op.equals(">") ? c > 0
					: op.equals("<=") ? c <= 0 : op.equals(">=") ? c >= 0 : c != 0) return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	private Object sum(JSONObject row) throws JSONException {
		Object a = primary(row);
		while (is("+") || is("-")) {
			boolean plus = is("+");
			p++;
			double b = number(primary(row));
			a = Long.valueOf((long) (plus ? number(a) + b : number(a) - b));
		}
		return a;
	}

	private Object primary(JSONObject row) throws JSONException {
		String s = tok(p++);
		if (s.equals("(")) {
			Object v = or(row);
			p++;
			return v;
		}
		if (s.startsWith("'")) return s.substring(1, s.length() - 1).replace("''", "'").replaceAll("\\\\(.)", "$1");
		if (Character.isDigit(s.charAt(0))) return s.indexOf('.') < 0 ? (Object) Long.valueOf(s) : (Object) Double.valueOf(s);
		if (!is("(")) {
			Object v = row;
			String[] path = s.split("\\.");
			for (int i = 0; i < path.length; i++) v = field(v, path[i]);
			return v;
		}
		p++;
		ArrayList args = new ArrayList();
		while (!is(")")) {
			args.add(or(row));
			if (is(",")) p++;
		}
		p++;
		s = s.toLowerCase();
		if (s.equals("now")) return Long.valueOf(Graph.now());
		if (s.equals("me")) return graph.me;
		String a = args.isEmpty() ? null : text(args.get(0));
		if (a == null) return null;
		if (s.equals("lower")) return a.toLowerCase();
		if (s.equals("strpos")) return Long.valueOf(a.indexOf(text(args.get(1))));
		// Only now, me, lower and strpos are known here, so other FQL functions such as upper or
		// strlen end in this exception.
		throw new JSONException("Unknown function " + s);
	}

	// A field of an object, or of each object in an array (giving a list).
	private static Object field(Object v, String name) {
		if (v instanceof JSONObject) return ((JSONObject) v).opt(name);
		if (!(v instanceof JSONArray || v instanceof Collection)) return null;
		ArrayList list = new ArrayList();
		for (Iterator i = values(v).iterator(); i.hasNext();) list.add(field(i.next(), name));
		return list;
	}

	private static Collection values(Object v) {
		if (v instanceof Collection) return (Collection) v;
		ArrayList list = new ArrayList();
		if (v instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) v).length(); i++) list.add(((JSONArray) v).opt(i));
		} else {
			list.add(v);
		}
		return list;
	}

	private static boolean truth(Object v) {
		if (v instanceof Boolean) return ((Boolean) v).booleanValue();
		if (v instanceof Number) return ((Number) v).doubleValue() != 0;
		return v != null && v != JSONObject.NULL;
	}

	private static String text(Object v) {
		if (v == null || v == JSONObject.NULL) return null;
		if (v instanceof Number && ((Number) v).doubleValue() == ((Number) v).longValue()) return Long.toString(((Number) v).longValue());
		return v.toString();
	}

	private static double number(Object v) {
		try {
			return Double.parseDouble(text(v));
		} catch (Exception e) {
			return 0;
		}
	}

	// Numbers (or numeric text) compare by value, other values as text; nulls sort first.
	private static int order(Object a, Object b) {
		String x = text(a);
		String y = text(b);
		if (x == null || y == null) return x == null ? (y == null ? 0 : -1) : 1;
		try {
			return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
		} catch (NumberFormatException e) {
			return x.compareTo(y);
		}
	}
}
