/*
 * Keeps notebooks and notes in static tables shared by every instance, and the constructor ignores
 * both protocols, unlike a Thrift client, which sends each call over them.
 */
package com.a.b.c;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.thrift.protocol.TProtocol;

import com.a.b.a.a_2;
import com.a.b.a.b_2;
import com.a.b.a.d;
import com.a.b.a.f;
import com.a.b.d.l;
import com.a.b.d.q;
import com.a.b.e.s;

// Stand-in for the note service's note store, kept in this process: per user a list of notebooks
// (a new user starts with one) and of notes, searched by notebook, active flag, quoted words and
// created: / -created: dates (yyyyMMdd'T'HHmmss).
public class co {
	static Hashtable notebooks = new Hashtable(), notes = new Hashtable();
	static int usn;

	public co(TProtocol in, TProtocol out) {
	}

	static synchronized Vector notebooks(String token) throws f {
		String user = s.user(token);
		Vector v = (Vector) notebooks.get(user);
		if (v == null) {
			q first = new q();
			first.guid = UUID.randomUUID().toString();
			first.name = user + "'s notebook";
			v = new Vector();
			v.add(first);
			notebooks.put(user, v);
			notes.put(user, new Vector());
		}
		return v;
	}

	static Vector notes(String token) throws f {
		notebooks(token);
		return (Vector) notes.get(s.user(token));
	}

	static l find(Vector v, String guid) throws b_2 {
		for (Object o : v) {
			if (((l) o).guid.equals(guid)) return (l) o;
		}
		throw new b_2(guid);
	}

	public synchronized m a(String token, i filter, int offset, int max) throws f {
		ArrayList found = new ArrayList();
		for (Object o : notes(token)) {
			l note = (l) o;
			if (note.active != filter.inactive && (filter.notebookGuid == null || filter.notebookGuid.equals(note.notebookGuid))
					&& (filter.words == null || matches(note, filter.words))) {
				l c = note.copy();
				c.content = null;
				found.add(c);
			}
		}
		final int sign = filter.ascending ? 1 : -1;
		Collections.sort(found, new Comparator() {
			public int compare(Object a, Object b) {
				return sign * Long.compare(((l) a).created, ((l) b).created);
			}
		});
		return new m(found.subList(Math.min(offset, found.size()), Math.min(offset + max, found.size())));
	}

	static boolean matches(l note, String words) throws f {
		Matcher t = Pattern.compile("(-?)(created:)?(\"[^\"]*\"|\\S+)").matcher(words);
		while (t.find()) {
			String w = t.group(3).replace("\"", "").toLowerCase();
			boolean hit;
			if (t.group(2) != null) {
				try {
					hit = note.created >= new SimpleDateFormat("yyyyMMdd'T'HHmmss").parse(w.toUpperCase()).getTime();
				} catch (Exception e) {
					throw new f(a_2.BAD_DATA_FORMAT);
				}
			} else {
				hit = (note.title + " " + note.content).toLowerCase().contains(w);
			}
			if (hit == t.group(1).length() > 0) return false;
		}
		return true;
	}

	public synchronized l a(String token, String guid, boolean withContent, boolean withResourcesData, boolean withRecognition, boolean withAlternateData) throws f, b_2 {
		l c = find(notes(token), guid).copy();
		if (!withContent) c.content = null;
		return c;
	}

	public synchronized l a(String token, l note) throws f, b_2 {
		l c = note.copy();
		if (c.notebookGuid == null) c.notebookGuid = ((q) notebooks(token).get(0)).guid;
		a(token, c.notebookGuid);
		c.guid = UUID.randomUUID().toString();
		if (c.created == 0) c.created = System.currentTimeMillis();
		notes(token).add(c);
		usn++;
		return c.copy();
	}

	public synchronized l c(String token, l note) throws f, b_2 {
		Vector v = notes(token);
		v.set(v.indexOf(find(v, note.guid)), note.copy());
		usn++;
		return note;
	}

	public synchronized List c(String token) throws f {
		return new ArrayList(notebooks(token));
	}

	public synchronized q a(String token, String guid) throws f, b_2 {
		for (Object o : notebooks(token)) {
			if (((q) o).guid.equals(guid)) return (q) o;
		}
		throw new b_2(guid);
	}

	public synchronized q a(String token, q notebook) throws f {
		if (notebook.name == null || notebook.name.trim().length() == 0) throw new f(a_2.BAD_DATA_FORMAT);
		notebook.guid = UUID.randomUUID().toString();
		notebooks(token).add(notebook);
		usn++;
		return notebook;
	}

	public synchronized int c(String token, String guid) throws f, d, b_2 {
		Vector v = notebooks(token);
		q notebook = a(token, guid);
		if (v.size() == 1) throw new f(a_2.LIMIT_REACHED);
		v.remove(notebook);
		for (Object o : new ArrayList(notes(token))) {
			if (guid.equals(((l) o).notebookGuid)) notes(token).remove(o);
		}
		return ++usn;
	}
}
