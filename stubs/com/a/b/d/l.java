package com.a.b.d;

import java.util.Vector;

// Stand-in for the note service's note record.
public class l implements Cloneable {
	public String guid, title, content, notebookGuid;
	public long created;
	public boolean active = true;
	public n attributes;
	public Vector resources = new Vector();

	public String b() {
		return guid;
	}

	public void b(String title) {
		this.title = title;
	}

	public String h() {
		return content;
	}

	public void c(String content) {
		this.content = content;
	}

	public String e() {
		return notebookGuid;
	}

	public String F() {
		return notebookGuid;
	}

	public void d(String notebookGuid) {
		this.notebookGuid = notebookGuid;
	}

	public void a(long created) {
		this.created = created;
	}

	public long q() {
		return created;
	}

	public void i(boolean active) {
		this.active = active;
	}

	public boolean z() {
		return active;
	}

	public void a(n attributes) {
		this.attributes = attributes;
	}

	public void a(x resource) {
		resources.add(resource);
	}

	public l copy() {
		try {
			l c = (l) clone();
			c.resources = new Vector(resources);
			return c;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
