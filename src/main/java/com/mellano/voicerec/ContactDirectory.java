/*
 * Reads and writes the phone's contacts through the Android contacts provider. Every read goes
 * through query, which copies each cursor row into a String array in projection order. data,
 * findBy and the get methods narrow that read by contact id, MIME type or a value. Writes start in
 * dataRows, which builds one ContentValues per given field. updateContact, insertContactData and
 * addContact then turn those values into batch operations, and apply runs them in one applyBatch
 * call. apply maps any exception to null.
 */
package com.mellano.voicerec;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;

// The phone's contacts: lookups, details and changes through the contacts provider.
public class ContactDirectory {
	Context context;
	public ArrayList<String[]> twitterAliases = new ArrayList<String[]>();

	public ContactDirectory(Context context) {
		this.context = context;
	}

	public ContactDirectory(ContextHolder holder) {
		this(holder.service);
	}

	ContentResolver resolver() {
		return context.getContentResolver();
	}

	// Rows of the projection as text; a null uri and projection read {contact id, name, raw id} of all data rows.
	public ArrayList<String[]> query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// A null uri and a null projection fall back independently, so a caller can pass a
		// selection only and still get {contact id, name, raw id} rows.
		if (uri == null) uri = Data.CONTENT_URI;
		if (projection == null) projection = new String[] { Data.CONTACT_ID, Data.DISPLAY_NAME, Data.RAW_CONTACT_ID };
		ArrayList<String[]> rows = new ArrayList<String[]>();
		Cursor c = resolver().query(uri, projection, selection, args, order);
		// A null cursor from the resolver gives an empty list, not an error.
		if (c == null) return rows;
		while (c.moveToNext()) {
			String[] row = new String[projection.length];
			// Every column is read as text, so numeric columns such as TYPE arrive as strings like
			// "2", and callers compare them as strings.
			for (int i = 0; i < row.length; i++) row[i] = c.getString(i);
			rows.add(row);
		}
		c.close();
		return rows;
	}

	ArrayList<String[]> data(String contactId, String mimeType, String[] columns) {
		// The two placeholders take the contact id and then the MIME type, in that order.
		return query(Data.CONTENT_URI, columns, Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?", new String[] { contactId, mimeType }, null);
	}

	String first(ArrayList<String[]> rows) {
		// Returns the first column of the first row, or null when the query matched nothing.
		return rows.isEmpty() ? null : rows.get(0)[0];
	}

	// {contact id, name} of the contacts matching a data value.
	ArrayList<String[]> findBy(String mimeType, String column, String value) {
		// lower() on both sides makes the match case-insensitive. Otherwise it is exact, so
		// "555-1234" does not match a stored "5551234".
		return query(Data.CONTENT_URI, new String[] { Data.CONTACT_ID, Data.DISPLAY_NAME },
			Data.MIMETYPE + " = ? AND lower(" + column + ") = lower(?)", new String[] { mimeType, value }, null);
	}

	public ArrayList<String[]> findByNumber(String number) {
		return findBy(CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.NUMBER, number);
	}

	public ArrayList<String[]> findByEmail(String email) {
		return findBy(CommonDataKinds.Email.CONTENT_ITEM_TYPE, CommonDataKinds.Email.ADDRESS, email);
	}

	// {contact id, name, raw id} of the matching contacts, each once, by name.
	public ArrayList<String[]> queryContacts(String selection, String[] args) {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		ArrayList ids = new ArrayList();
		for (String[] r : query(null, null, selection, args, Data.DISPLAY_NAME)) {
			// A contact has one data row per detail. Because rows are sorted by display name, only
			// the first row per contact id is kept. The check scans the list, so the cost grows
			// with the square of the row count.
			if (ids.contains(r[0])) continue;
			ids.add(r[0]);
			rows.add(r);
		}
		return rows;
	}

	public String getDisplayName(String contactId) {
		return first(query(ContactsContract.Contacts.CONTENT_URI, new String[] { ContactsContract.Contacts.DISPLAY_NAME },
			ContactsContract.Contacts._ID + " = ?", new String[] { contactId }, null));
	}

	public String getContactId(String rawContactId) {
		return first(query(RawContacts.CONTENT_URI, new String[] { RawContacts.CONTACT_ID }, RawContacts._ID + " = ?", new String[] { rawContactId }, null));
	}

	public String getRawContactId(String contactId) {
		return first(query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID }, RawContacts.CONTACT_ID + " = ?", new String[] { contactId }, null));
	}

	// Tells observers of the contact that it changed.
	public void refreshContact(String contactId) {
		// The uri is the contact uri with the id appended, for example ".../contacts/42".
		resolver().notifyChange(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId), null);
	}

	// Records that the user just got in touch with the contact.
	public void markContacted(String contactId) {
		// The id must be numeric: Long.parseLong throws NumberFormatException otherwise.
		ContactsContract.Contacts.markAsContacted(resolver(), Long.parseLong(contactId));
	}

	static String phoneLabel(String type) {
		// Maps the phone TYPE codes 1, 2 and 3 to home, mobile and work. Every other code, and
		// null, becomes "other".
		return "1".equals(type) ? "home" : "2".equals(type) ? "mobile" : "3".equals(type) ? "work" : "other";
	}

	// {number, type, label}; type "" or "all" gives every number, "cell" the mobile ones.
	public ArrayList<String[]> getPhoneNumbers(String contactId, String type) {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		for (String[] r : data(contactId, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, new String[] { CommonDataKinds.Phone.NUMBER, CommonDataKinds.Phone.TYPE })) {
			String label = phoneLabel(r[1]);
			// "cell" is rewritten to "mobile" before the comparison. A type of "work" keeps rows
			// with code "3", and "other" keeps every row with an unmapped code.
			if (type == null || type.equals("") || type.equals("all") || label.equals(type.replace("cell", "mobile")))
				rows.add(new String[] { r[0], r[1], label });
		}
		return rows;
	}

	// {address, type}
	public ArrayList<String[]> getEmailAddresses(String contactId) {
		return data(contactId, CommonDataKinds.Email.CONTENT_ITEM_TYPE, new String[] { CommonDataKinds.Email.ADDRESS, CommonDataKinds.Email.TYPE });
	}

	// {street, po box, city, region, postcode, country, type}; a type code ("1" home, "2" work) keeps only those.
	public ArrayList<String[]> getAddresses(String contactId, String type) {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		for (String[] r : data(contactId, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, new String[] {
				CommonDataKinds.StructuredPostal.STREET, CommonDataKinds.StructuredPostal.POBOX, CommonDataKinds.StructuredPostal.CITY,
				CommonDataKinds.StructuredPostal.REGION, CommonDataKinds.StructuredPostal.POSTCODE, CommonDataKinds.StructuredPostal.COUNTRY,
				CommonDataKinds.StructuredPostal.TYPE })) {
			// type is compared with the raw TYPE code in column 6, so a caller passes "1" rather
			// than "home".
			if (type == null || type.equals("") || type.equals(r[6])) rows.add(r);
		}
		return rows;
	}

	// {contact id, street, po box, city, region, postcode, country}
	public ArrayList<String[]> findAddresses(String contactId, String type) {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		// Drops the type column and puts the contact id in front of each address.
		for (String[] r : getAddresses(contactId, type)) rows.add(new String[] { contactId, r[0], r[1], r[2], r[3], r[4], r[5] });
		return rows;
	}

	// {contact id, type, company, title}
	public ArrayList<String[]> getOrganizations(String contactId) {
		return data(contactId, CommonDataKinds.Organization.CONTENT_ITEM_TYPE, new String[] { Data.CONTACT_ID, CommonDataKinds.Organization.TYPE,
			CommonDataKinds.Organization.COMPANY, CommonDataKinds.Organization.TITLE });
	}

	public ArrayList<String[]> getNicknames(String contactId) {
		return data(contactId, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE, new String[] { CommonDataKinds.Nickname.NAME });
	}

	// Twitter names are IM handles with the custom protocol "Twitter".
	public ArrayList<String[]> getTwitterNames(String contactId) {
		// The custom protocol is matched literally in the selection, so only handles saved with
		// exactly "Twitter" are returned.
		return query(Data.CONTENT_URI, new String[] { CommonDataKinds.Im.DATA }, Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ? AND "
			+ CommonDataKinds.Im.CUSTOM_PROTOCOL + " = 'Twitter'", new String[] { contactId, CommonDataKinds.Im.CONTENT_ITEM_TYPE }, null);
	}

	// {start date} of the events of a type (3 = birthday).
	public ArrayList<String[]> getEvents(String contactId, int type) {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		for (String[] r : data(contactId, CommonDataKinds.Event.CONTENT_ITEM_TYPE, new String[] { CommonDataKinds.Event.START_DATE, CommonDataKinds.Event.TYPE }))
			if (String.valueOf(type).equals(r[1])) rows.add(new String[] { r[0] });
		return rows;
	}

	/**
	 * Puts the type in DATA2, the column these data kinds use for their type. It also appends the
	 * new values to rows and returns them, so the caller can add more columns.
	 */
	static ContentValues row(ArrayList rows, String mimeType, String type) {
		ContentValues cv = new ContentValues();
		cv.put(Data.MIMETYPE, mimeType);
		if (type != null) cv.put(Data.DATA2, type);
		rows.add(cv);
		return cv;
	}

	static boolean given(String s) {
		// Null, empty and "skip" all mean a field was not given, and no row is made for it.
		return s != null && !s.equals("") && !s.equals("skip");
	}

	// One data row per given value, in the order of updateContact's arguments after the raw id.
	static ArrayList dataRows(String[] v) {
		ArrayList rows = new ArrayList();
		if (given(v[0])) row(rows, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, null).put(CommonDataKinds.StructuredName.DISPLAY_NAME, v[0]);
		// Index 1 (home) gets type "1", index 2 (work) gets "3", and index 3 (cell) gets "2", so
		// each matches phoneLabel's codes.
		for (int i = 1; i <= 3; i++)
			if (given(v[i])) row(rows, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, i == 1 ? "1" : i == 2 ? "3" : "2").put(CommonDataKinds.Phone.NUMBER, v[i]);
		if (given(v[4])) row(rows, CommonDataKinds.Email.CONTENT_ITEM_TYPE, "1").put(CommonDataKinds.Email.ADDRESS, v[4]);
		// The location type alone makes no postal row: one of street, city, state, zip or country
		// must be given.
		if (given(v[6]) || given(v[7]) || given(v[8]) || given(v[9]) || given(v[10])) {
			// A numeric location type such as "2" is used as is. Anything else, such as "home",
			// falls back to "1".
			ContentValues cv = row(rows, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, given(v[5]) && v[5].matches("[0-9]+") ? v[5] : "1");
			String[] cols = { CommonDataKinds.StructuredPostal.STREET, CommonDataKinds.StructuredPostal.CITY, CommonDataKinds.StructuredPostal.REGION,
				CommonDataKinds.StructuredPostal.POSTCODE, CommonDataKinds.StructuredPostal.COUNTRY };
			// v[6] to v[10] map in order onto street, city, region, postcode and country. Blanks
			// are left out of the row.
			for (int i = 0; i < 5; i++) if (given(v[6 + i])) cv.put(cols[i], v[6 + i]);
		}
		if (given(v[11]) || given(v[12])) {
			ContentValues cv = row(rows, CommonDataKinds.Organization.CONTENT_ITEM_TYPE, null);
			if (given(v[11])) cv.put(CommonDataKinds.Organization.COMPANY, v[11]);
			if (given(v[12])) cv.put(CommonDataKinds.Organization.TITLE, v[12]);
		}
		if (given(v[13])) row(rows, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE, null).put(CommonDataKinds.Nickname.NAME, v[13]);
		if (given(v[14])) {
			ContentValues cv = row(rows, CommonDataKinds.Im.CONTENT_ITEM_TYPE, "3");
			cv.put(CommonDataKinds.Im.DATA, v[14]);
			cv.put(CommonDataKinds.Im.PROTOCOL, CommonDataKinds.Im.PROTOCOL_CUSTOM);
			cv.put(CommonDataKinds.Im.CUSTOM_PROTOCOL, "Twitter");
		}
		if (given(v[15])) row(rows, CommonDataKinds.Event.CONTENT_ITEM_TYPE, "3").put(CommonDataKinds.Event.START_DATE, v[15]);
		return rows;
	}

	ContentProviderResult[] apply(ArrayList<ContentProviderOperation> ops) {
		try {
			// Any exception becomes null, so callers cannot tell which operation failed or whether
			// any of them were applied.
			return resolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			return null;
		}
	}

	// Changes the existing rows of the given values; null on failure.
	public ContentProviderResult[] updateContact(String rawId, String fullName, String homePhone, String workPhone, String cellPhone, String email,
			String locationType, String street, String city, String state, String zip, String country, String company, String position,
			String nickname, String twitterName, String birthDate) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (Object o : dataRows(new String[] { fullName, homePhone, workPhone, cellPhone, email, locationType, street, city, state, zip, country,
				company, position, nickname, twitterName, birthDate })) {
			ContentValues cv = (ContentValues) o;
			String type = cv.getAsString(Data.DATA2);
			// Each update targets rows of the same raw contact and MIME type. Typed rows also
			// match DATA2. For example, a home phone updates only phone rows with type "1", while
			// name, organization and nickname rows are untyped, so every row of that kind is
			// changed.
			String where = Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?" + (type == null ? "" : " AND " + Data.DATA2 + " = ?");
			String[] args = type == null ? new String[] { rawId, cv.getAsString(Data.MIMETYPE) } : new String[] { rawId, cv.getAsString(Data.MIMETYPE), type };
			// An update that matches no existing row changes nothing. It does not insert one,
			// which is what insertContactData is for.
			ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI).withSelection(where, args).withValues(cv).build());
		}
		return apply(ops);
	}

	// Adds rows of the given values to a raw contact; null on failure.
	public ContentProviderResult[] insertContactData(String rawId, String fullName, String homePhone, String workPhone, String cellPhone, String email,
			String locationType, String street, String city, String state, String zip, String country, String company, String position,
			String nickname, String twitterName, String birthDate) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (Object o : dataRows(new String[] { fullName, homePhone, workPhone, cellPhone, email, locationType, street, city, state, zip, country,
				company, position, nickname, twitterName, birthDate }))
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValues((ContentValues) o).withValue(Data.RAW_CONTACT_ID, rawId).build());
		return apply(ops);
	}

	// Returns the new raw contact's uri, or null.
	public Uri addContact(String name, String homePhone, String workPhone, String cellPhone, String email, String street, String city, String state,
			String zip, String country, String company, String position, String nickname, String twitterName, String birthDate) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Operation 0 creates the raw contact with no account. Its result is what the data rows
		// refer back to.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null)
			.withValue(RawContacts.ACCOUNT_NAME, null).build());
		// No location type is passed, so any postal row gets type "1".
		for (Object o : dataRows(new String[] { name, homePhone, workPhone, cellPhone, email, null, street, city, state, zip, country, company,
				position, nickname, twitterName, birthDate }))
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValues((ContentValues) o).withValueBackReference(Data.RAW_CONTACT_ID, 0).build());
		ContentProviderResult[] results = apply(ops);
		// results[0] is the raw contact insert, so its uri identifies the new raw contact.
		return results == null ? null : results[0].uri;
	}

	public boolean deleteContact(String contactId) {
		// Deletes every raw contact joined to the contact id. Returns true if at least one row was
		// removed.
		return resolver().delete(RawContacts.CONTENT_URI, RawContacts.CONTACT_ID + " = ?", new String[] { contactId }) > 0;
	}
}
