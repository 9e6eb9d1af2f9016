/*
 * Stores mail account settings in one SQLite table and uses them to send mail, reply to an Inbox
 * message, and flag messages as read. It connects over IMAP, over POP3 with SMTP, or through an
 * ExchangeClient. Rows come back from queryAccounts as 20-element String arrays whose indexes
 * follow the column order, and every other method reads account details by those indexes. Six
 * settings columns hold one value per profile as "|"-separated "profileId:value" tokens: reads
 * pick the current profile's value, and updateAccount merges a new value into only that profile's
 * token. Account writes refresh the linked activity and call startScreenWatcher on the linked
 * service, and status and errors go to whichever of the activity, service or
 * BackgroundService.instance is present, otherwise to the Android debug log.
 */
package com.mellano.voicerec;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Each instance has one of activity, service or context set, depending on the constructor used,
 * and that choice decides where refreshes, logs and spoken status go.
 */
public class AccountDatabase extends SQLiteOpenHelper {
	// setting up our database
	static final String tableName = "EmailAccounts";
	/**
	 * The projection in queryAccounts lists these columns in this declaration order, so _id is
	 * index 0 and OwnerFullName index 19 in every row array the class hands out.
	 */
	static final String idColumn = "_id";
	static final String accountNameColumn = "AccountName";
	static final String emailAddressColumn = "EmailAddress";
	static final String passwordColumn = "Password";
	static final String typeColumn = "Type";
	static final String usernameColumn = "Username";
	static final String serverAddressColumn = "ServerAddress";
	static final String securityTypeColumn = "SecurityType";
	static final String portColumn = "Port";
	static final String accountTypeColumn = "AccountType";
	static final String ogServerAddressColumn = "OGServerAddress";
	static final String ogSecurityTypeColumn = "OGSecurityType";
	static final String ogPortColumn = "OGPort";
	/**
	 * ReadMode through CheckEveryPOP (row indexes 13 to 18) hold per-profile values as
	 * "|"-separated "profileId:value" tokens, decoded by decodeFieldValue and merged by
	 * replaceTokenValue.
	 */
	static final String readModeColumn = "ReadMode";
	static final String sendModeColumn = "SendMode";
	static final String contactRqdColumn = "ContactRqd";
	static final String markReadColumn = "MarkRead";
	static final String enabledColumn = "Enabled";
	static final String checkEveryPopColumn = "CheckEveryPOP";
	static final String ownerFullNameColumn = "OwnerFullName";
	// link to main activity for displaying results
	ActivityMain activity = null;
	// link to background service for displaying results
	BackgroundService service = null;
	// used for finding out if profile switching is enabled
	SettingsStore settings = null;
	// Context to use
	Context context;

	/**
	 * Reading all rows makes sure the table exists through queryAccounts' fallback. Rows still
	 * pointing at the POP Gmail server are then rewritten, and only this constructor runs that
	 * repair.
	 */
	public AccountDatabase(ActivityMain contextIn) {
		super(contextIn, SettingsStore.DATABASE_NAME, null, SettingsStore.DATABASE_VERSION);
		activity = contextIn;
		queryAccounts("_id >= 0", null);
		fixGmailServer();
	} // end constructor with ActivityMain link

	/**
	 * The holder's service serves both as the SQLite context and as the target for refreshes and
	 * spoken logs. The _id = 0 query only makes sure the table exists, and its result is
	 * discarded.
	 */
	public AccountDatabase(ContextHolder contextIn) {
		super(contextIn.service, SettingsStore.DATABASE_NAME, null, SettingsStore.DATABASE_VERSION);
		service = contextIn.service;
		queryAccounts("_id = 0", null);
	} // end constructor with a ContextHolder

	/**
	 * Only this constructor sets context, which the settings lookups fall back to when no other
	 * source supplies settings.
	 */
	public AccountDatabase(Context contextIn) {
		super(contextIn, SettingsStore.DATABASE_NAME, null, SettingsStore.DATABASE_VERSION);
		context = contextIn;
		queryAccounts("_id = 0", null);
	} // end constructor

	/**
	 * Returns inputValue with the current profile's token replaced by newToken, keeping every
	 * other profile's token and dropping tokens that start with "null" or end with ":null". With
	 * profile "2", "1:Yes|2:No" and "Maybe" give "1:Yes|2:Maybe". With profile "3", the token is
	 * appended instead, giving "1:Yes|2:No|3:Maybe". Without a current profile the first token is
	 * replaced outright, so "Yes|1:No" and "No" give "No|1:No".
	 */
	private String replaceTokenValue(String inputValue, String newToken) {
		// a null new value keeps the existing value
		if (newToken == null)
			return inputValue;
		// get a refernece to the settings object
		if (settings == null) {
			// The settings reference is cached in the field, so the lookup runs once per instance.
			// When both an activity and a running BackgroundService exist,
			// BackgroundService.settings overwrites the activity's.
			if (activity != null)
				settings = activity.settings;
			if (BackgroundService.instance != null)
				settings = BackgroundService.settings;
			// Reached only when neither source gave settings, and it uses the context field set by
			// the Context constructor.
			if (settings == null)
				settings = new SettingsStore(context);
		} // end if we need to get a reference to the settings object

		// get a reference to the current profile id
		String currentProfile = settings.loadCurrentProfileID();

		StringBuffer resultsBuf = new StringBuffer();
		String singleToken = "";
		boolean replacedToken = false;

		// if profile switching is not enabled then build a clean token that
		// has no profile id in it
		if (currentProfile == null)
			resultsBuf.append(newToken);

		// StringTokenizer treats consecutive delimiters as one, so "a||b" yields two tokens and no
		// empty token is ever copied into the result.
		StringTokenizer st = new StringTokenizer(inputValue, "|");
		// if profile switching is not enabled then
		// skip the first token since the new token replaces it
		if ((currentProfile == null) && (st.hasMoreTokens()))
			st.nextToken();

		// process the rest of the tokens
		while (st.hasMoreTokens()) {
			singleToken = st.nextToken();

			// ignore tokens that have value of null
			if ((singleToken.startsWith("null")) || (singleToken.endsWith(":null")))
				continue;

			// if there is going to be more tokens then add
			// a token delimiter if we are beyond the first token
			if (resultsBuf.length() > 0)
				resultsBuf.append("|");

			// if profile switching is not enabled then add the token
			// as a single token with no profile id in it
			if (currentProfile == null) {
				// Without profiles the remaining tokens are copied verbatim, including ones that
				// carry some profile's prefix.
				resultsBuf.append(singleToken);
				continue;
			} // end if we are not using profiles

			// if we found the token for this profile id
			if (singleToken.startsWith(currentProfile + ":")) {
				// The match includes the trailing colon, so profile "1" does not claim a token
				// such as "11:No".
				replacedToken = true;
				// then store the new token
				resultsBuf.append(currentProfile + ":" + newToken);
			} else {
				// this is a token for a profile other than the current one
				// so add it to the results
				resultsBuf.append(singleToken);
			} // end if/else
		} // end if there are still tokens to process

		// if we did not get to replace the token
		// and we are using profile switching then add the new token
		// to the end
		if ((replacedToken == false) && (currentProfile != null)) {
			// The separator is added only when something precedes it, so an empty input with
			// profile "3" gives just "3:Maybe".
			if (resultsBuf.length() > 0)
				resultsBuf.append("|");
			resultsBuf.append(currentProfile + ":" + newToken);
		}// end if we did not find a previous token

		return resultsBuf.toString();
	}// end replaceTokenValue

	/**
	 * Returns the text between the first "<" and the first ">" of the address's string form, so
	 * "Name <user@host>" gives "user@host". A bare address, or one whose brackets are missing or
	 * out of order, comes back whole.
	 */
	private static String extractAddress(Address fromAddress) {
		String returnedAddress = "";

		// get the address as a string
		returnedAddress = fromAddress.toString();
		// if the email address is wrapepd in angle brackets then
		// extract the email part out
		int openTagPos = returnedAddress.indexOf("<");
		int closeTagPos = returnedAddress.indexOf(">");
		if ((openTagPos >= 0) && (closeTagPos > openTagPos))
			returnedAddress = returnedAddress.substring(openTagPos + 1, closeTagPos);

		return returnedAddress;
	}// end extractAddress

	/**
	 * For a multipart body, returns the first part whose content type contains text/plain,
	 * case-insensitively, or an empty string if there is none; nested multiparts are not searched.
	 * Other content is converted with toString. On any exception the failure is logged and
	 * whatever was appended so far, normally nothing, is returned.
	 */
	private String getMessageText(Message currentMessage) {
		StringBuffer msgBuffer = new StringBuffer();
		try {
			Object messageContent = currentMessage.getContent();
			if (messageContent instanceof Multipart) {
				Multipart multiPartContent = (Multipart) messageContent;
				// loop through all of the body parts in search of the
				// text/plain part
				int bodyPartCount = multiPartContent.getCount();
				String bodyPartContentType = "";
				for (int i = 0; i < bodyPartCount; i++) {
					bodyPartContentType = multiPartContent.getBodyPart(i).getContentType();
					if ((bodyPartContentType != null) && (bodyPartContentType.toLowerCase().contains("text/plain"))) {
						msgBuffer.append(multiPartContent.getBodyPart(i).getContent().toString());
						break;
					} // end if we found the text/plain body part
				} // end looping through all of the body parts
			} else {
				msgBuffer.append(messageContent.toString());
			} // emd of if/else
		} catch (Exception e) {
			logInfo("I encountered a problem accessing the text of the message");
		}

		return msgBuffer.toString();
	}// end getMessageText

	/**
	 * Returns the trimmed text before the first "<", so "Name <user@host>" gives "Name" and
	 * "<user@host>" gives an empty string. Without a "<" the whole address string is returned.
	 */
	private static String getAddressName(Address fromAddress) {
		String returnedName = "";

		// get the name as a string
		returnedName = fromAddress.toString();
		// if there is a name wrapepd in angle brackets then
		// extract the name Name
		int openTagPos = returnedName.indexOf("<");
		if (openTagPos >= 0) {
			returnedName = returnedName.substring(0, openTagPos).trim();
		} else {
			returnedName = fromAddress.toString();
		} // end if/else we found the email address in the string

		return returnedName;
	}// end getAddressName

	/**
	 * Picks the current profile's value out of a "|"-separated token list. The first token is the
	 * default, used when no token carries the current profile or that profile's value is the text
	 * null. With profile "2", "Yes|2:No" gives "No" and "Yes|2:null" gives "Yes"; with profile
	 * "3", "Yes|2:No" gives "Yes". Without a current profile the first token is returned as
	 * stored, prefix included. Null and empty input come back unchanged.
	 */
	private String decodeFieldValue(String valueIn) {
		String returnedValue = valueIn;

		// return the input unchanged if there is no value to decode
		if ((valueIn == null) || (valueIn.equals("")))
			return returnedValue;

		// there is no default value yet
		returnedValue = null;

		// get a refernece to the settings object
		if (settings == null) {
			// Unlike replaceTokenValue this is an else-if chain, so the activity's settings are
			// used whenever an activity is linked.
			if (activity != null)
				settings = activity.settings;
			else if (BackgroundService.instance != null)
				settings = BackgroundService.settings;
			else
				settings = new SettingsStore(context);
		} // end if we need to get a reference to the settings object

		// get a reference to the current profile id
		String currentProfile = settings.loadCurrentProfileID();

		String singleToken = "";
		StringTokenizer st = new StringTokenizer(valueIn, "|");
		// process the tokens
		while (st.hasMoreTokens()) {
			singleToken = st.nextToken();
			// if there was no default value
			// then store this token as our default value
			if (returnedValue == null) {
				returnedValue = singleToken;
			}// end if we found our default value

			// if there is not current profile
			// then found the first token is what we want
			if (currentProfile == null) {
				returnedValue = singleToken;
				break;
			} // end if there is a current profile

			// if the token starts with the current profile then
			// parse out this profile's field value and stop processing tokens
			if (singleToken.startsWith(currentProfile + ":")) {
				// The value is everything after the first colon, so values containing colons
				// survive whole: "2:a:b" yields "a:b".
				int delimitorPosition = singleToken.indexOf(":");
				String tokenValue = singleToken.substring(delimitorPosition + 1);
				// if the token value is the string null then keep the
				// default value
				if (!tokenValue.equals("null"))
					returnedValue = tokenValue;
				break;
			}// end ifd this token is for the current profile

		} // end looping through all the tokens

		return returnedValue;
	}// end decodeFieldValue

	/**
	 * String counterpart of extractAddress: "Name <user@host>" gives "user@host", and text without
	 * a well-ordered bracket pair is returned unchanged.
	 */
	private static String extractEmailFromString(String inputString) {
		String returnedAddress = inputString;

		// if the email address is wrapepd in angle brackets then
		// extract the email part out
		int openTagPos = returnedAddress.indexOf("<");
		int closeTagPos = returnedAddress.indexOf(">");
		if ((openTagPos >= 0) && (closeTagPos > openTagPos))
			returnedAddress = returnedAddress.substring(openTagPos + 1, closeTagPos);

		return returnedAddress;
	}// end extractEmailFromString

	/**
	 * Returns the trimmed text before the first "<", or the whole input when there is none, so a
	 * plain full name passes through untouched.
	 */
	private static String getNameFromString(String inputString) {
		String returnedName = "";

		// if there is a name wrapepd in angle brackets then
		// extract the name Name
		int openTagPos = inputString.indexOf("<");
		if (openTagPos >= 0) {
			returnedName = inputString.substring(0, openTagPos).trim();
		} else {
			returnedName = inputString;
		} // end if/else we found the email address in the string

		return returnedName;
	}// end getNameFromString

	/**
	 * Deletes the row with the given _id and returns the number of rows removed. That is 0 when no
	 * row matches, or -1, without touching the database, when accountID is null. Being
	 * synchronized, it runs exclusively with the other synchronized write and query methods on
	 * this instance.
	 */
	public synchronized int deleteAccount(String accountID) {
		ContentValues updatedValues = new ContentValues();
		int rowsDeleted = -1;
		SQLiteDatabase writableDatabase = null;

		// if there is an account id
		if (accountID != null) {
			String whereClause = idColumn + "=?";
			String[] whereArgs = { accountID };
			// create an writable database
			writableDatabase = DatabaseOpener.openWritable(this);
			// delete the record
			rowsDeleted = writableDatabase.delete(tableName, whereClause, whereArgs);
			// close the database
			closeDatabase(writableDatabase);
			// refresh the UI
			if (activity != null)
				activity.refresh();
			// notify the background service of the change
			if (service != null)
				service.startScreenWatcher();
		} // end if there is an account id

		return rowsDeleted;
	}// end deleteAccount

	/**
	 * Updates only the columns whose argument is non-null. The six per-profile columns are first
	 * merged into the stored token lists, so a value changes the current profile's entry and
	 * leaves other profiles alone. Returns the number of rows updated, or -1 when accountID is
	 * null.
	 */
	public synchronized int updateAccount(String accountID, String accountName, String emailAddress, String password,
			String type, String username, String serverAddress, String securityType, String port, String accountType,
			String ogServerAddress, String ogSecurityType, String ogPort, String readMode, String sendMode,
			String contactRqd, String markRead, String enabled, String checkEveryPOP, String ownerFullName) {

		// raw=true returns the stored token lists undecoded, which replaceTokenValue needs in
		// order to keep other profiles' entries. For a null id the query argument becomes the text
		// "null" and finds nothing.
		ArrayList<String[]> existingAccount = queryAccounts(idColumn + " = ?",
				new String[] { String.valueOf(accountID) }, true);
		// if the account actually exists
		if (existingAccount.size() > 0) {
			// merge the supplied values into the existing per-profile values
			String existingNotification = "";

			// Indexes 13 to 18 are ReadMode, SendMode, ContactRqd, MarkRead, Enabled and
			// CheckEveryPOP, in the order of the arguments merged below. A null argument makes
			// replaceTokenValue return the stored text, so that column is rewritten with its
			// current value rather than skipped.
			existingNotification = (String) existingAccount.get(0)[13];
			readMode = replaceTokenValue(existingNotification, readMode);

			existingNotification = (String) existingAccount.get(0)[14];
			sendMode = replaceTokenValue(existingNotification, sendMode);

			existingNotification = (String) existingAccount.get(0)[15];
			contactRqd = replaceTokenValue(existingNotification, contactRqd);

			existingNotification = (String) existingAccount.get(0)[16];
			markRead = replaceTokenValue(existingNotification, markRead);

			existingNotification = (String) existingAccount.get(0)[17];
			enabled = replaceTokenValue(existingNotification, enabled);

			existingNotification = (String) existingAccount.get(0)[18];
			checkEveryPOP = replaceTokenValue(existingNotification, checkEveryPOP);

		} // end if the account exists

		// When the account was not found, the per-profile values stay exactly as passed, but the
		// update below then matches no row.
		ContentValues newValues = new ContentValues();
		SQLiteDatabase writableDatabase = null;
		int rowsAffected = -1;
		if (accountName != null)
			newValues.put(accountNameColumn, accountName);
		if (emailAddress != null)
			newValues.put(emailAddressColumn, emailAddress);
		if (password != null)
			newValues.put(passwordColumn, password);
		if (type != null)
			newValues.put(typeColumn, type);
		if (username != null)
			newValues.put(usernameColumn, username);
		if (serverAddress != null)
			newValues.put(serverAddressColumn, serverAddress);
		if (securityType != null)
			newValues.put(securityTypeColumn, securityType);
		if (port != null)
			newValues.put(portColumn, port);
		if (accountType != null)
			newValues.put(accountTypeColumn, accountType);
		if (ogServerAddress != null)
			newValues.put(ogServerAddressColumn, ogServerAddress);
		if (ogSecurityType != null)
			newValues.put(ogSecurityTypeColumn, ogSecurityType);
		if (ogPort != null)
			newValues.put(ogPortColumn, ogPort);
		if (readMode != null)
			newValues.put(readModeColumn, readMode);
		if (sendMode != null)
			newValues.put(sendModeColumn, sendMode);
		if (contactRqd != null)
			newValues.put(contactRqdColumn, contactRqd);
		if (markRead != null)
			newValues.put(markReadColumn, markRead);
		if (enabled != null)
			newValues.put(enabledColumn, enabled);
		if (checkEveryPOP != null)
			newValues.put(checkEveryPopColumn, checkEveryPOP);
		if (ownerFullName != null)
			newValues.put(ownerFullNameColumn, ownerFullName);

		// if there is an account id
		if (accountID != null) {
			String whereClause = idColumn + "=?";
			String[] whereArgs = { accountID };
			// create an writable database
			writableDatabase = DatabaseOpener.openWritable(this);
			// update the record
			rowsAffected = writableDatabase.update(tableName, newValues, whereClause, whereArgs);
			// close the database
			closeDatabase(writableDatabase);
			// refresh the UI
			if (activity != null)
				activity.refresh();
			// notify the background service of the change
			if (service != null)
				service.startScreenWatcher();
		} // end if there is an account id

		return rowsAffected;
	}// end updateAccount

	/**
	 * Inserts a new row from the non-null arguments and returns its _id, or -1 if opening the
	 * database or the insert fails. Per-profile values are stored exactly as passed, with no
	 * profile prefix, so decodeFieldValue treats each as the default for every profile.
	 */
	public synchronized long insertAccount(String accountName, String emailAddress, String password, String type,
			String username, String serverAddress, String securityType, String port, String accountType,
			String ogServerAddress, String ogSecurityType, String ogPort, String readMode, String sendMode,
			String contactRqd, String markRead, String enabled, String checkEveryPOP, String ownerFullName) {

		ContentValues newValues = new ContentValues();
		if (accountName != null)
			newValues.put(accountNameColumn, accountName);
		if (emailAddress != null)
			newValues.put(emailAddressColumn, emailAddress);
		if (password != null)
			newValues.put(passwordColumn, password);
		if (type != null)
			newValues.put(typeColumn, type);
		if (username != null)
			newValues.put(usernameColumn, username);
		if (serverAddress != null)
			newValues.put(serverAddressColumn, serverAddress);
		if (securityType != null)
			newValues.put(securityTypeColumn, securityType);
		if (port != null)
			newValues.put(portColumn, port);
		if (accountType != null)
			newValues.put(accountTypeColumn, accountType);
		if (ogServerAddress != null)
			newValues.put(ogServerAddressColumn, ogServerAddress);
		if (ogSecurityType != null)
			newValues.put(ogSecurityTypeColumn, ogSecurityType);
		if (ogPort != null)
			newValues.put(ogPortColumn, ogPort);
		if (readMode != null)
			newValues.put(readModeColumn, readMode);
		if (sendMode != null)
			newValues.put(sendModeColumn, sendMode);
		if (contactRqd != null)
			newValues.put(contactRqdColumn, contactRqd);
		if (markRead != null)
			newValues.put(markReadColumn, markRead);
		if (enabled != null)
			newValues.put(enabledColumn, enabled);
		if (checkEveryPOP != null)
			newValues.put(checkEveryPopColumn, checkEveryPOP);
		if (ownerFullName != null)
			newValues.put(ownerFullNameColumn, ownerFullName);

		long rowID = -1;
		SQLiteDatabase writableDatabase = null;
		try {
			// create an writable database
			writableDatabase = DatabaseOpener.openWritable(this);
			// idColumn is the null-column hack: if every argument is null, the row is inserted
			// with _id NULL, which SQLite replaces with a new rowid.
			rowID = writableDatabase.insert(tableName, idColumn, newValues);
			// close the database
			closeDatabase(writableDatabase);
			// refresh the UI
			if (activity != null)
				activity.refresh();
			// notify the background service of the change
			if (service != null)
				service.startScreenWatcher();
		} catch (Exception e) {
			// Failures are reported rather than thrown, so callers see only the -1 return.
			reportException(e);
		} // end try/catch inserting the account

		return rowID;
	} // end insertAccount

	/**
	 * Convenience form that always decodes the per-profile columns for the current profile.
	 */
	public ArrayList<String[]> queryAccounts(String whereClause, String[] wereArgs) {
		return queryAccounts(whereClause, wereArgs, false);
	} // end queryAccounts (without parameters)

	/**
	 * Returns every distinct row matching whereClause, ordered by account name, as 20-element
	 * arrays indexed like the column list; a null whereClause selects all rows. If the query
	 * throws, for example because the table does not exist yet, the table is created through
	 * onCreate and an empty list is returned. That is why the constructors and ensureTableExists
	 * call this to set up the schema.
	 */
	public synchronized ArrayList<String[]> queryAccounts(String whereClause, String[] wereArgs, boolean raw) {
		SQLiteDatabase readableDatabase = null;
		ArrayList<String[]> accountList = new ArrayList<String[]>();
		Cursor accountCursor;

		// create an readable database
		readableDatabase = DatabaseOpener.openReadable(this);

		try {
			// This projection order fixes the array indexes every caller relies on. Adding or
			// moving a column means updating the copying below and every index used on accountRow
			// in the other methods.
			accountCursor = readableDatabase.query(true, tableName, new String[] { idColumn, accountNameColumn,
					emailAddressColumn, passwordColumn, typeColumn, usernameColumn, serverAddressColumn,
					securityTypeColumn, portColumn, accountTypeColumn, ogServerAddressColumn, ogSecurityTypeColumn,
					ogPortColumn, readModeColumn, sendModeColumn, contactRqdColumn, markReadColumn, enabledColumn,
					checkEveryPopColumn, ownerFullNameColumn }, whereClause, wereArgs, null, null, accountNameColumn,
					null);
		} catch (Exception err) {
			// The readable handle is closed before a writable one is opened for the CREATE TABLE,
			// and that handle is closed again before the empty list returns.
			closeDatabase(readableDatabase);
			readableDatabase = DatabaseOpener.openWritable(this);
			onCreate(readableDatabase);
			closeDatabase(readableDatabase);
			return accountList;
		} // end try/catch missing table

		String[] nextAccount = null;
		// if there is something in the results then process them
		if (accountCursor.moveToFirst()) {
			while (accountCursor.isAfterLast() == false) {
				// Sized to match the 20 projected columns.
				nextAccount = new String[20];

				// get the record ID
				nextAccount[0] = accountCursor.getString(0);
				// get the account name
				nextAccount[1] = accountCursor.getString(1);
				// get the emailAddress
				nextAccount[2] = accountCursor.getString(2);
				// get the password
				nextAccount[3] = accountCursor.getString(3);
				// get the type
				nextAccount[4] = accountCursor.getString(4);
				// get the username
				nextAccount[5] = accountCursor.getString(5);
				// get the serverAddress
				nextAccount[6] = accountCursor.getString(6);
				// get the securityType
				nextAccount[7] = accountCursor.getString(7);
				// get the port
				nextAccount[8] = accountCursor.getString(8);
				// get the accountType
				nextAccount[9] = accountCursor.getString(9);
				// get the ogServerAddress
				nextAccount[10] = accountCursor.getString(10);
				// get the ogSecurityType
				nextAccount[11] = accountCursor.getString(11);
				// get the ogPort
				nextAccount[12] = accountCursor.getString(12);
				// get the readMode
				nextAccount[13] = accountCursor.getString(13);
				// get the sendMode
				nextAccount[14] = accountCursor.getString(14);
				// get the contactRqd
				nextAccount[15] = accountCursor.getString(15);
				// get the markRead
				nextAccount[16] = accountCursor.getString(16);
				// get the enabled
				nextAccount[17] = accountCursor.getString(17);
				// get the checkEveryPOP
				nextAccount[18] = accountCursor.getString(18);
				// get the ownerFullName
				nextAccount[19] = accountCursor.getString(19);

				// decode the values in the extra field from the account
				if (!raw) {
					// Decoding replaces each token list with the current profile's value, so
					// callers compare plain strings such as "Yes", "No" or "On".
					nextAccount[13] = decodeFieldValue(nextAccount[13]);
					nextAccount[14] = decodeFieldValue(nextAccount[14]);
					nextAccount[15] = decodeFieldValue(nextAccount[15]);
					nextAccount[16] = decodeFieldValue(nextAccount[16]);
					nextAccount[17] = decodeFieldValue(nextAccount[17]);
					nextAccount[18] = decodeFieldValue(nextAccount[18]);
				} // end if we want to decode the field values

				accountList.add(nextAccount);

				accountCursor.moveToNext();
			} // end looping through cursor

			// close the cursor
			accountCursor.close();
			accountCursor = null;
		}// end if there is somethign in the cursor
		else {// nothing in cursor
			accountCursor.close();
			accountCursor = null;
		} // end if/else we found somethig in the curosr

		closeDatabase(readableDatabase);

		return accountList;
	}// end queryAccounts

	/**
	 * In one UPDATE, rewrites Gmail rows that still point at pop.gmail.com so they use
	 * imap.gmail.com on port 993, with OGSecurityType set to TLS. Rows already changed no longer
	 * match, so running it again changes nothing. Any failure, including a missing table, is
	 * swallowed.
	 */
	public void fixGmailServer() {
		try {
			// build the updated values.
			// this is only needed on account types of Gmail
			// where the AccountType is still Gmail but the
			// ServerAddress is pop.gmail.com
			ContentValues newValues = new ContentValues();
			newValues.put(serverAddressColumn, "imap.gmail.com");
			newValues.put(portColumn, "993");
			newValues.put(ogSecurityTypeColumn, "TLS");

			// get a writable database
			SQLiteDatabase writableDatabase = DatabaseOpener.openWritable(this);
			// update the record
			writableDatabase.update(tableName, newValues,
					accountTypeColumn + " = 'Gmail' AND " + serverAddressColumn + " = 'pop.gmail.com'", null);
			// close the database
			closeDatabase(writableDatabase);
		} // end try to fix the gmail server
		catch (Exception e) { // failed to fix Gmail server
			// failures are ignored
		} // end catch

	}// end fixGmailServer

	/**
	 * Exceptions, including the NullPointerException from a null handle, are swallowed, so cleanup
	 * paths can call this unconditionally.
	 */
	public void closeDatabase(SQLiteDatabase databaseID) {
		try {
			databaseID.close();
		} catch (Exception err) {
		} // end try to close db
	}// end closeDatabase

	/**
	 * Routes the exception to every linked target. When BackgroundService.instance is null, the
	 * message goes to the Android debug log under the tag bullet, or a fixed placeholder does when
	 * the message is null or blank. With both service and instance set, the exception is logged by
	 * each.
	 */
	public void reportException(Exception e) {
		if (activity != null)
			activity.logException(e);
		if (service != null)
			service.logException(e);
		if (BackgroundService.instance != null)
			BackgroundService.instance.logException(e);
		else
			if ((e.getMessage() != null) && (! e.getMessage().equals("")))
				Log.d("bullet", e.getMessage());
			else
				Log.d("bullet", "Exception message was null or blank");
		return;
	}// end reportException

	/**
	 * Shows the message on the activity and speaks it through the service and the running
	 * BackgroundService, passing messageTypeForTTS to each. With no running instance it falls back
	 * to the debug log, writing "blank" for an empty message.
	 */
	public void reportStatus(String statusMessage, int messageTypeForTTS) {
		if (activity != null)
			activity.showMessage(statusMessage, messageTypeForTTS);
		if (service != null)
			service.speakTextWithType(statusMessage, messageTypeForTTS);
		if (BackgroundService.instance != null)
			BackgroundService.instance.speakTextWithType(statusMessage, messageTypeForTTS);
		else
			if (statusMessage.equals(""))
				Log.d("bullet","blank");
			else 
				Log.d("bullet",statusMessage);
		return;
	}// end reportStatus

	/**
	 * Replies to one Inbox message, identified by its message number, from the given account. The
	 * reply holds bodyText followed by the original's plain text and goes to the original senders;
	 * when replyAll is "true" it also copies every other original recipient. The original is then
	 * flagged ANSWERED. Returns true only after every fetched message was replied to; Exchange
	 * accounts are handed to ExchangeClient and always return false.
	 */
	public boolean replyToMessage(String messageAccountid, String messageid, String emailSubject, String replyAll,
			String bodyText) {
		boolean success = false;

		// first get all of the connection details for the account
		String[] accountRow = getAccount(messageAccountid);
		if (accountRow == null)
			return false;
		// smtpFromName holds the EmailAddress column and smtpFromAddress the OwnerFullName column.
		// Below they supply the address and the display name of the reply's sender respectively.
		String smtpFromName = accountRow[2];
		String smtpFromAddress = accountRow[19];
		// ServerAddress, SecurityType and Port (indexes 6 to 8) describe the incoming server.
		// OGServerAddress, OGSecurityType and OGPort (10 to 12) are used for the outgoing SMTP
		// connection.
		String smtpServerFromAddress = accountRow[6];
		String smtpUserName = accountRow[5];
		String smtpPassword = accountRow[3];
		String accountType = accountRow[4];
		String inheritedPopSecurityType;
		inheritedPopSecurityType = accountRow[7];
		String securityType;
		securityType = accountRow[11];

		// if this is an exchange account
		// use the exchange specific client for replying
		if (accountType.equals("EXCHANGE")) {
			logInfo("using " + smtpUserName + " on (" + accountRow[6] + ")");
			// create an connect to the ExchangeClient
			ExchangeClient insideClient = new ExchangeClient(activity);
			insideClient.connect(accountRow);
			// invoke the ExchangeClient to send the reply
			insideClient.replyToMessage(messageid, replyAll.equals("true"), bodyText);
			// the exchange path does not report success
			return false;
		} // end if this is an Exchange client
		else {
			logInfo("using " + smtpUserName + " on (" + accountRow[10] + ") on port " + accountRow[12]);
		}// end if/else

		// Both parses run outside the try, so a non-numeric message id or Port throws
		// NumberFormatException to the caller.
		int iMessageID = Integer.parseInt(messageid);
		Session messageSession = null;
		Folder inbox = null;
		Store messageStore = null;
		int receivePortNumber = Integer.parseInt(accountRow[8]);

		// handle the message as a POP or IMAP server
		Properties messageProps;
		//non exchange based servers
		try {
			messageProps = new Properties();
			// IMAP accounts put the SMTP settings into this same session, while POP3 accounts
			// build a separate SMTP session later when sending.
			if (accountType.equals("IMAP")) {
				messageProps.setProperty("mail.store.protocol", "imaps");
				// The incoming security setting alone decides whether the store uses an SSL socket
				// factory on the Port column. Fallback false keeps it from retrying over a plain
				// socket when the SSL connection fails.
				if (!inheritedPopSecurityType.equals("None")) {
					messageProps.setProperty("mail.imap.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
					messageProps.setProperty("mail.imap.socketFactory.fallback", "false");
					messageProps.setProperty("mail.imap.socketFactory.port", accountRow[8]);
				} // end if there is an inheritedPopSecurityType specified
				// Any outgoing security type other than None turns on SMTP authentication, and TLS
				// additionally enables STARTTLS.
				if (!securityType.equals("None")) {
					messageProps.setProperty("mail.smtp.auth", "true");
				} // end if we need to secure this connection

				// set the TLS security protocol and starttls connection type
				if (securityType.equals("TLS")) {
					messageProps.setProperty("mail.smtp.starttls.enable", "true");
				} // end if we need to beable to use TLS

				// set up the smtp
				messageProps.setProperty("mail.smtp.host", accountRow[10]);
				messageSession = Session.getDefaultInstance(messageProps, null);
				messageSession.getTransport("smtps");

			} else if (accountType.equals("POP3")) {
				messageProps.setProperty("mail.store.protocol", "pop3");
				if (!inheritedPopSecurityType.equals("None")) {
					messageProps.setProperty("mail.pop3.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
					messageProps.setProperty("mail.pop3.socketFactory.fallback", "false");
					messageProps.setProperty("mail.pop3.port", accountRow[8]);
					messageProps.setProperty("mail.pop3.socketFactory.port", accountRow[8]);
					messageProps.setProperty("mail.pop3.host", smtpServerFromAddress);
				} // end if there is an inheritedPopSecurityType specified
				messageSession = Session.getDefaultInstance(messageProps, null);
			} // end if

			// get a connection to the server
			messageStore = null;
			// IMAP first tries the protocol's default port and retries with the Port column only
			// if that connection throws.
			if (accountType.equals("IMAP")) {
				messageStore = messageSession.getStore("imaps");
				// try without the port first, then with the configured port
				try {
					messageStore.connect(smtpServerFromAddress, smtpUserName, smtpPassword);
				} catch (Exception e) {
					messageStore.connect(smtpServerFromAddress, receivePortNumber, smtpUserName, smtpPassword);
				}
			} else if (accountType.equals("POP3")) {
				messageStore = messageSession.getStore("pop3");
				// A Port of 0 connects without a port argument. A failed connection on an explicit
				// port is reported and ends the reply with false before any catch block runs.
				if (receivePortNumber == 0) {
					messageStore.connect(smtpServerFromAddress, smtpUserName, smtpPassword);
				} else {
					try {
						messageStore.connect(smtpServerFromAddress, receivePortNumber, smtpUserName, smtpPassword);
					} catch (MessagingException e2) {
						logInfo(e2.getMessage());
						reportException(e2);
						// return the failure
						return false;
					} // end try to connect with the port number
				} // end connecting to the store
			} // end is we are connection up a POP or IMAP

			// see if I can open the inbox.
			inbox = messageStore.getFolder("Inbox");
			inbox.open(Folder.READ_WRITE);
			Message[] messages = null;
			int maxAttempts = 10;
			int attemptCount = 0;

			// Fetches the single message numbered iMessageID, retrying up to 10 times one second
			// apart, so a persistent failure costs about ten seconds before the reply is
			// abandoned.
			while (messages == null) {
				if (attemptCount >= maxAttempts)
					break;
				attemptCount++;
				try {
					// get a reference to the current message
					messages = inbox.getMessages(iMessageID, iMessageID);
				} catch (Exception e) {
					// wait a second before retrying
					try {
						Thread.sleep(1000);
					} catch (Exception e2) {
					}
				} // end try/catch opening the inbox
			} // end loop that try to open messages

			if (messages == null) {
				reportStatus("Failed to acces original message. Reply was not sent", 5);
			} // end if the messages is null
			else {
				// now send the reply to all of the messages
				Message reply;
				Transport transport;
				for (Message message : messages) {
					// create a reply message
					reply = (MimeMessage) message.reply(false);
					String fullFromAddress = extractEmailFromString(smtpFromName);
					String fullFromName = getNameFromString(smtpFromAddress);

					reply.setFrom(new InternetAddress(fullFromAddress, fullFromName));
					StringBuffer msgBuffer = new StringBuffer();
					msgBuffer.append(bodyText);
					// The original's plain text follows the new body after a CRLF, with no quoting
					// prefix.
					msgBuffer.append("\r\n");
					msgBuffer.append(getMessageText((MimeMessage) message));
					reply.setText(msgBuffer.toString());

					// get a lost of all of the current message recipients
					ArrayList<Address> myMessageRecipients = new ArrayList<Address>();

					// Seeding the list with the addresses reply() already set keeps the loops
					// below from adding those addresses a second time.
					for (Address nextAddress : reply.getAllRecipients()) {
						myMessageRecipients.add(nextAddress);
					}

					// The own-address checks compare bare addresses with String.equals, so they
					// are case-sensitive.
					String myEmailAddress = extractEmailFromString(smtpFromName);
					// add the original from addresses to the To field on this reply
					for (Address nextAddress : message.getFrom()) {

						if (!myMessageRecipients.contains(nextAddress)) {
							// get the Address information
							String workingAddress = extractAddress(nextAddress);
							// if this is not my own email address
							if (!workingAddress.equals(myEmailAddress)) {
								// add the recipient
								reply.addRecipient(RecipientType.TO,
										new InternetAddress(workingAddress, getAddressName(nextAddress)));
							} // end is we are not replying to ourself
							// Recorded even when it is the account's own address, so the reply-all
							// pass below cannot add it as a CC.
							myMessageRecipients.add(nextAddress);
						} // end if we need to consider adding this sender to the
							// recipients
					} // end loop to add the from addresses to the recepients

					// replyAll must be the literal "true"; any other value, including "True",
					// sends to the senders only.
					if (replyAll.equals("true")) {
						// add the original TO & CC of the sender to the CC on the
						// reply
						for (Address nextAddress : message.getAllRecipients()) {
							// if we never added this address then add a CC
							// for it
							if (!myMessageRecipients.contains(nextAddress)) {
								// get the Address information
								String workingAddress = extractAddress(nextAddress);
								// if this is not my own email address
								if (!workingAddress.equals(myEmailAddress)) {
									// add the recipient
									reply.addRecipient(RecipientType.CC,
											new InternetAddress(workingAddress, getAddressName(nextAddress)));
								} // end is we are not replying to ourself
							} // end if this message has not been handled yet
						} // end loop through all of the recipients
					} // if we want to reply all

					// get a transport to send on
					if (!securityType.equals("None"))
						transport = messageSession.getTransport("smtps");
					else
						transport = messageSession.getTransport("smtp");

					// The POP3 session carries no SMTP settings, so a second session is built from
					// the OG columns and its transport replaces the one just chosen.
					if (accountType.equals("POP3")) {
						// if we need to build secure STMP parameters
						// for when processing POP3 files
						Properties transportProps = new Properties();

						if (!securityType.equals("None")) {
							transportProps.setProperty("mail.smtp.auth", "true");
							transportProps.setProperty("mail.smtp.socketFactory.class",
									"javax.net.ssl.SSLSocketFactory");
							transportProps.setProperty("mail.smtp.socketFactory.fallback", "false");
							transportProps.setProperty("mail.smtp.port", accountRow[12]);
							transportProps.setProperty("mail.smtp.socketFactory.port",
									accountRow[12]);
						} // end if we need to fiddle with these things in POP3
						if (securityType.equals("TLS"))
							transportProps.setProperty("mail.smtp.starttls.enable", "true");
						transportProps.setProperty("mail.smtp.host", accountRow[10]);

						Session transportSession = Session.getInstance(transportProps);

						// get a transport to send on
						if (!securityType.equals("None"))
							transport = transportSession.getTransport("smtps");
						else
							transport = transportSession.getTransport("smtp");
					} // end if we an a POP3 account
					// send the message
					transport.connect(accountRow[10], Integer.parseInt(accountRow[12]), smtpUserName,
							smtpPassword);
					// Delivery uses the To and Cc lists assembled above, so the envelope matches
					// the reply's headers.
					transport.sendMessage(reply, reply.getAllRecipients());
					// Each message gets its own SMTP connection, and the ANSWERED flag is set only
					// after its send succeeded, since a send failure jumps to the catch blocks.
					transport.close();

					// mark the current message as ansewred
					message.setFlag(Flags.Flag.ANSWERED, true);

				} // end loop through the messages in the inbox at my pop3 server

				// we must have succeeded to have gotten this far
				logInfo("reply sent");
				// Set only after the loop, so a failure partway through leaves success false even
				// if earlier replies went out.
				success = true;
			} // end if/else we found the messages
			// close(false) does not expunge. The references are nulled afterwards, so the cleanup
			// after the catch blocks acts only when an exception skipped this point.
			try {
				inbox.close(false);
			} catch (Exception e) {
			} // try to release the close

			try {
				messageStore.close();
			} catch (Exception e) {
			} // end try to release the close
			inbox = null;
			messageStore = null;
		} catch (MessagingException e) {
			// These specific failures are only logged through logInfo; only the catch-all below
			// announces the failure with reportStatus.
			logInfo("Failed to reply to email via account:" + accountRow[1] + " with server:" + accountRow[10]
					+ ". Messaging Exception");
			reportException(e);
		} catch (IndexOutOfBoundsException e) {
			logInfo("Failed to reply to email via account:" + accountRow[1] + " with server:" + accountRow[10]
					+ ". Index out of bounds Exception");
			reportException(e);
		} catch (IllegalStateException e) {
			logInfo("Failed to reply to email via account:" + accountRow[1] + " with server:" + accountRow[10]
					+ ". Illegal state Exception");
			reportException(e);
		} catch (Exception e) {
			reportStatus("Failed to reply to email via account:" + accountRow[1] + " with server:" + accountRow[10], 5);
			reportException(e);
		} // end catch

		// After a successful run both references are null, so these calls throw
		// NullPointerException and are ignored; they release the connection only when an exception
		// bypassed the closes above.
		try {
			inbox.close(false);
		} catch (Exception e) {
		} // end try to release the close

		try {
			messageStore.close();
		} catch (Exception e) {
		} // end try to release the close

		return success;
	} // end replyToMessage

	/**
	 * Changes the seen state of one Inbox message by message number and returns true once the flag
	 * was applied on an IMAP or POP3 store. It stops with false when the account is missing or its
	 * MarkRead value for the current profile is "No". The flag is set to !toReadState, so true
	 * clears SEEN and false sets it, and ExchangeClient.markRead receives the same negated value.
	 * Exchange accounts always return false.
	 */
	public boolean setMessageRead(String messageAccountid, String messageid, boolean toReadState) {
		boolean success = false;

		// first get all of the connection details for the account
		String[] accountRow = getAccount(messageAccountid);
		if (accountRow == null)
			return false;
		// if we are not allowed to mark this account as read then skip out now
		if (accountRow[16].equals("No"))
			return false;
		String accountType = accountRow[4];
		String smtpUserName = accountRow[5];
		String smtpPassword = accountRow[3];
		String smtpServerFromAddress = accountRow[6];
		String inheritedPopSecurityType = accountRow[7];

		// if this is an exchange account
		// use the exchange specific client for flagging the message
		if (accountType.equals("EXCHANGE")) {
			// When both an activity and a service are linked, the service is the one handed to the
			// client.
			ExchangeClient insideClient = null;
			if (activity != null)
				insideClient = new ExchangeClient(activity);
			if (service != null)
				insideClient = new ExchangeClient(service);

			// invoke the ExchangeClient to perform the mark reading work
			insideClient.connect(accountRow);
			insideClient.markRead(messageid, !toReadState);
		} // end if this is an Exchange client
		else {// non-exchange accounts

			// Parsed outside the try, so a non-numeric message id or Port throws
			// NumberFormatException to the caller.
			int iMessageID = Integer.parseInt(messageid);
			Session messageSession = null;
			Folder inbox = null;
			Store messageStore = null;
			int receivePortNumber = Integer.parseInt(accountRow[8]);

			// handle the message as a POP or IMAP server
			try {
				Properties messageProps = new Properties();
				if (accountType.equals("IMAP")) {
					messageProps.setProperty("mail.store.protocol", "imaps");
					if (!inheritedPopSecurityType.equals("None")) {
						messageProps.setProperty("mail.imap.socketFactory.class",
								"javax.net.ssl.SSLSocketFactory");
						messageProps.setProperty("mail.imap.socketFactory.fallback", "false");
						messageProps.setProperty("mail.imap.socketFactory.port", accountRow[8]);
					} // end if there is an inheritedPopSecurityType specified
				} else if (accountType.equals("POP3")) {
					messageProps.setProperty("mail.store.protocol", "pop3");
					if (!inheritedPopSecurityType.equals("None")) {
						messageProps.setProperty("mail.pop3.socketFactory.class",
								"javax.net.ssl.SSLSocketFactory");
						messageProps.setProperty("mail.pop3.socketFactory.fallback", "false");
						messageProps.setProperty("mail.pop3.port", accountRow[8]);
						messageProps.setProperty("mail.pop3.socketFactory.port", accountRow[8]);
						messageProps.setProperty("mail.pop3.host", smtpServerFromAddress);
					} // end if there is an inheritedPopSecurityType specified
				} // end if
				messageSession = Session.getDefaultInstance(messageProps, null);

				// get a connection to the server
				messageStore = null;
				if (accountType.equals("IMAP")) {
					messageStore = messageSession.getStore("imaps");
					// try without the port first, then with the configured port
					try {
						messageStore.connect(smtpServerFromAddress, smtpUserName, smtpPassword);
					} catch (Exception e) {
						messageStore.connect(smtpServerFromAddress, receivePortNumber, smtpUserName,
								smtpPassword);
					} // end try to connect to a server
				} else if (accountType.equals("POP3")) {
					messageStore = messageSession.getStore("pop3");
					if (receivePortNumber != 0)
						messageStore.connect(smtpServerFromAddress, receivePortNumber, smtpUserName,
								smtpPassword);
					else
						messageStore.connect(smtpServerFromAddress, smtpUserName, smtpPassword);
				} // end connecting to the store

				// see if I can open the inbox.
				inbox = messageStore.getFolder("Inbox");
				inbox.open(Folder.READ_WRITE);
				logInfo("Inbox opened for Flagging messages");

				Message[] messages = null;
				int maxAttempts = 10;
				int attemptCount = 0;

				// Unlike in replyToMessage, each failed fetch closes and reopens the Inbox before
				// the next of up to 10 attempts. If the reopen throws, the loop ends in the catch
				// blocks below.
				while (messages == null) {
					if (attemptCount >= maxAttempts)
						break;
					attemptCount++;
					try {
						// get a reference to the current message
						messages = inbox.getMessages(iMessageID, iMessageID);
					} catch (Exception e) {
						// reopen the inbox after a short pause and retry
						try {
							inbox.close(false);
						} catch (Exception e2) {
						}

						try {
							Thread.sleep(1000);
						} catch (Exception e2) {
						}

						inbox.open(Folder.READ_WRITE);
					} // end try/catch opening the inbox
				} // end loop that try to open messages

				// if we have some messages
				if (messages != null) {
					logInfo("Flagging " + Integer.toString(messages.length) + " messages");
					for (Message message : messages) {
						// set the seen flag on the current message
						message.setFlag(Flags.Flag.SEEN, !toReadState);
					} // end loop through the messages in the inbox at my pop3
						// server

					// if we have gotten this far then we must have been
					// successful
					success = true;
				} // end if we have some messages to process
				else {
					// Announced with status type 5, the same type used for failures in
					// replyToMessage and sendEmail.
					reportStatus("Attempt to flag message as read has failed", 5);
				}

				// close the inbox without the deleted messages
				try {
					// close(false) leaves the mailbox unexpunged. Nulling the references
					// afterwards turns the cleanup after the catch blocks into ignored failures on
					// this path.
					inbox.close(false);
				} catch (Exception e) {
				} // end try to release the close

				// close the connection to the store
				try {
					messageStore.close();
				} catch (Exception e) {
				} // end try to release the close

				inbox = null;
				messageStore = null;
			} catch (MessagingException e) {
				logInfo(
						"Failed to flag message number " + Integer.toString(iMessageID) + ". Messaging Exception");
				reportException(e);
			} catch (IndexOutOfBoundsException e) {
				logInfo("Failed to flag message number " + Integer.toString(iMessageID)
						+ ". Index out of bounds Exception");
				reportException(e);
			} catch (IllegalStateException e) {
				logInfo(
						"Failed to flag message number " + Integer.toString(iMessageID) + ". Illegal state Exception");
				reportException(e);
			}

			// close the inbox without the deleted messages
			try {
				// Releases the inbox and store only when a caught exception skipped the closes
				// above; on success these calls fail on null and are ignored.
				inbox.close(false);
			} catch (Exception e) {
			} // end try to release the close

			// close the connection to the store
			try {
				messageStore.close();
			} catch (Exception e) {
			} // end try to release the close
		}// end if/else

		return success;
	} // end setMessageRead

	/**
	 * Writes "On" or "Off" straight into the Enabled column, replacing any per-profile token list,
	 * so the value then applies to every profile. Returns true only when exactly one row changed.
	 * A missing id gives false, and a database failure gives false after being reported.
	 */
	public boolean setAccountEnabled(String accountid, boolean enableAccount) {
		boolean success = false;
		int updatedRecords = 0;

		try {
			String enabledState = "Off";
			if (enableAccount)
				enabledState = "On";

			// create an writable database
			SQLiteDatabase writableDatabase = DatabaseOpener.openWritable(this);
			// build the content values
			ContentValues newValues = new ContentValues();
			newValues.put(enabledColumn, enabledState);
			// update the email record
			updatedRecords = writableDatabase.update(tableName, newValues, idColumn + "=?",
					new String[] { String.valueOf(accountid) });
			// close the database
			closeDatabase(writableDatabase);
			// refresh the UI
			if (activity != null)
				activity.refresh();
			// notify the background service of the change
			if (service != null)
				service.startScreenWatcher();
		} catch (Exception err) {
			reportException(err);
		} // end try/catch update

		// if we updated just one record
		if (updatedRecords == 1)
			success = true;

		return success;
	}// end setAccountEnabled

	/**
	 * Sends a plain-text message from the account to the given To and Cc lists and returns true
	 * once the SMTP transport accepted it. Each recipient is reduced to its bare address, so
	 * display names are dropped. Exchange accounts go through ExchangeClient and always return
	 * false. For account types other than IMAP and POP3 the transport stays null, and the attempt
	 * ends in the catch with a spoken failure.
	 */
	public boolean sendEmail(String accountID, String[] toAddresses, String[] ccAddresses, String subjectIn,
			String bodyTextIn) {
		boolean success = false;

		// first get all of the connection information for the account
		String[] accountRow = getAccount(accountID);
		if (accountRow == null)
			return false;
		// The sender uses EmailAddress as its address and OwnerFullName as its display name. SMTP
		// goes to OGServerAddress and OGPort with the account's username and password.
		String fromAddress = accountRow[2];
		String fromName = accountRow[19];
		String accountUsername = accountRow[5];
		String accountPassword = accountRow[3];
		String accountType = accountRow[4];
		String accountSecurityType = accountRow[11];
		Transport mySMTPClient;

		// if this is an exchange account
		// use the exchange specific client for sending email
		if (accountType.equals("EXCHANGE")) {
			logInfo("using " + accountUsername + " on (" + accountRow[6] + ")");
			// create an connect to the ExchangeClient
			ExchangeClient insideClient = new ExchangeClient(activity);
			insideClient.connect(accountRow);

			// convert the to/cc array into ArrayLists using only the email part
			// in the strings
			ArrayList<String> toAddressesList = new ArrayList<String>();
			ArrayList<String> ccAddressesList = new ArrayList<String>();
			for (String nextTOAddresses : toAddresses)
				toAddressesList.add(extractEmailFromString(nextTOAddresses));
			for (String nextCCAddresses : ccAddresses)
				ccAddressesList.add(extractEmailFromString(nextCCAddresses));

			insideClient.sendEmail(toAddressesList, ccAddressesList, subjectIn, bodyTextIn);
			// the exchange path does not report success
			return false;
		} // end if this is an Exchange client
		else {
			logInfo("using " + accountUsername + " on (" + accountRow[10] + ") on port " + accountRow[12]);
		}// end if/else

		/* non-exchange accounts */
		try {
			Session mailSession = null;

			Properties smtpProps = new Properties();
			// IMAP accounts get a session from Session.getDefaultInstance and POP3 accounts a
			// fresh one from Session.getInstance. Both enable auth unless OGSecurityType is None
			// and STARTTLS when it is TLS, and POP3 also sets an SSL socket factory on OGPort when
			// it is not None.
			if (accountType.equals("IMAP")) {
				smtpProps.setProperty("mail.store.protocol", "imaps");
				if (!accountSecurityType.equals("None")) {
					smtpProps.setProperty("mail.smtp.auth", "true");
				} // end if we need to secure this connection

				// if we need to use TLS then handle it
				if (accountSecurityType.equals("TLS")) {
					smtpProps.setProperty("mail.smtp.starttls.enable", "true");
				} // end if we need to beable to use TLS

				// set up the smtp
				smtpProps.setProperty("mail.smtp.host", accountRow[10]);
				mailSession = Session.getDefaultInstance(smtpProps, null);
				if (!accountSecurityType.equals("None"))
					mySMTPClient = mailSession.getTransport("smtps");
				else
					mySMTPClient = mailSession.getTransport("smtp");
			} // end if smtp needs to be open up
			else if (accountType.equals("POP3")) {
				// if we need to build secure STMP parameters
				// for when processing POP3 files
				Properties transportProps = new Properties();

				if (!accountSecurityType.equals("None")) {
					transportProps.setProperty("mail.smtp.auth", "true");
					transportProps.setProperty("mail.smtp.socketFactory.class",
							"javax.net.ssl.SSLSocketFactory");
					transportProps.setProperty("mail.smtp.socketFactory.fallback", "false");
					transportProps.setProperty("mail.smtp.port", accountRow[12]);
					transportProps.setProperty("mail.smtp.socketFactory.port", accountRow[12]);
				} // end if we need to fiddle with these things in POP3
				if (accountSecurityType.equals("TLS"))
					transportProps.setProperty("mail.smtp.starttls.enable", "true");
				transportProps.setProperty("mail.smtp.host", accountRow[10]);
				mailSession = Session.getInstance(transportProps);

				// get a transport to send on
				if (!accountSecurityType.equals("None"))
					mySMTPClient = mailSession.getTransport("smtps");
				else
					mySMTPClient = mailSession.getTransport("smtp");
			} else
				// we aren't doing IMAP or POP3
				mySMTPClient = null;

			MimeMessage myMessage = new MimeMessage(mailSession);
			myMessage.setFrom(new InternetAddress(fromAddress, fromName));
			// put the subject and the body into the message
			myMessage.setSubject(subjectIn);
			myMessage.setContent(bodyTextIn, "text/plain");

			// add the TO recipients
			for (String nextTOAddresses : toAddresses) {
				// Only the extracted address is parsed, and a malformed entry throws
				// AddressException, which aborts the whole send through the catch below.
				myMessage.addRecipient(RecipientType.TO, new InternetAddress(extractEmailFromString(nextTOAddresses)));
			}
			for (String nextCCAddresses : ccAddresses) {
				myMessage.addRecipient(RecipientType.CC, new InternetAddress(extractEmailFromString(nextCCAddresses)));
			}

			for (Address toAddresss : myMessage.getAllRecipients()) {
			} // walks the recipient list without doing any per-address work

			// Integer.parseInt runs inside the try here, so a bad OGPort is reported like any
			// other send failure.
			mySMTPClient.connect(accountRow[10], Integer.parseInt(accountRow[12]), accountUsername, accountPassword);
			mySMTPClient.sendMessage(myMessage, myMessage.getAllRecipients());

			mySMTPClient.close();
			logInfo("sent");

			// we must have succeeded to have sent to the
			// ListedRecipients and recipients
			success = true;

		} catch (Exception e) {
			reportStatus("Failed to send email via account:" + accountRow[1] + " with server:" + accountRow[10], 5);
			reportException(e);
		} // end catch

		return success;
	} // end sendEmail

	/**
	 * Drops the accounts table, lets queryAccounts recreate it through its failure path, then
	 * inserts one IMAP placeholder row and logs its new _id. Every existing account is lost.
	 */
	public void resetDatabase() {

		logInfo("Dropping table");
		SQLiteDatabase writableDatabase = DatabaseOpener.openWritable(this);
		writableDatabase.execSQL("DROP TABLE IF EXISTS " + tableName);
		writableDatabase.close();

		logInfo("Recreating table");
		// The SELECT fails on the missing table, so queryAccounts calls onCreate; this step must
		// come before the insert.
		queryAccounts("_id >= 0", null);

		// insert another
		long recID = insertAccount("Test Account", "test@test.com", "", // password
				"IMAP", "", // username
				"", // serverAddress
				"", // securityType
				"", // port
				"", // accountType
				"", // ogServerAddress
				"", // ogSecurityType
				"", // ogPort
				"", // readMode
				"", // sendMode
				"", // contactRqd
				"", // markRead
				"", // enabled
				"", // checkEveryPOP
				"" // ownerFullName
		);

		logInfo("rowID=" + Long.toString(recID));

	} // end resetDatabase

	/**
	 * Logs to the activity and speaks the text through the service. A running BackgroundService
	 * speaks it prefixed with "EMAIL:", and without one the text goes to the debug log under the
	 * tag bullet, with "blank" for an empty message.
	 */
	public void logInfo(String infoMessage) {
		if (activity != null)
			activity.logMessage(infoMessage);
		if (service != null)
			service.speakText(infoMessage);
		if (BackgroundService.instance != null)
			BackgroundService.instance.speakText("EMAIL:" + infoMessage);
		else
			if (infoMessage.equals(""))
				Log.d("bullet","blank");
			else
				Log.d("bullet",infoMessage);
		return;

	}// end logInfo

	/**
	 * Creates the table with its columns in the order queryAccounts projects them. Every value is
	 * TEXT, including the ports, which is why callers parse them with Integer.parseInt. _id is
	 * INTEGER PRIMARY KEY, so SQLite assigns it on insert. A failure, such as the table already
	 * existing, is ignored.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// use the database supplied to us
		SQLiteDatabase writableDatabase = db;

		try {
			writableDatabase.execSQL("CREATE TABLE " + tableName + " (" + idColumn + " INTEGER PRIMARY KEY , "
					+ accountNameColumn + " TEXT, " + emailAddressColumn + " TEXT, " + passwordColumn + " TEXT, "
					+ typeColumn + " TEXT, " + usernameColumn + " TEXT, " + serverAddressColumn + " TEXT, "
					+ securityTypeColumn + " TEXT, " + portColumn + " TEXT, " + accountTypeColumn + " TEXT, "
					+ ogServerAddressColumn + " TEXT, " + ogSecurityTypeColumn + " TEXT, " + ogPortColumn + " TEXT, "
					+ readModeColumn + " TEXT, " + sendModeColumn + " TEXT, " + contactRqdColumn + " TEXT, "
					+ markReadColumn + " TEXT, " + enabledColumn + " TEXT, " + checkEveryPopColumn + " TEXT, "
					+ ownerFullNameColumn + " TEXT)");
		} catch (Exception err) {
			// the table could not be created
		} // end try to create the accounts table
	} // end onCreate

	/**
	 * A change of database version leaves the existing table and its data as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Relies on queryAccounts creating the table when its query fails; the rows read are
	 * discarded.
	 */
	public void ensureTableExists() {
		// querying creates the table if it is missing
		queryAccounts("_id >= 0", null);
	}// end ensureTableExists

	/**
	 * Does nothing; every operation here opens and closes its own database handle, so nothing is
	 * held between calls.
	 */
	public void release() {
		return;
	}// end release

	/**
	 * Returns the _id of the first account, in account-name order, whose SendMode for the current
	 * profile decodes to "Yes", or null when none does.
	 */
	public String findDefaultAccount() {
		String returnValue = null;
		ArrayList<String[]> accounts = queryAccounts(null, null);

		for (String[] nextAccount : accounts) {
			if (nextAccount[14].equals("Yes")) {
				returnValue = nextAccount[0];
				break;
			}
		} // end loop through accounts

		return returnValue;
	}// end findDefaultAccount

	/**
	 * Sets SendMode to "No" for the current profile only, through updateAccount's token merge, so
	 * other profiles keep their own default account. The "No" is the 14th value after the id,
	 * which is the sendMode parameter.
	 */
	public void clearDefaultAccount() {
		// get the current account
		String currentAccount = findDefaultAccount();
		if (currentAccount == null)
			return;

		updateAccount(currentAccount, null, null, null, null, null, null, null, null, null, null, null, null, null, "No",
				null, null, null, null, null);

		return;
	}// end clearDefaultAccount

	/**
	 * Returns the decoded row for the id, or null unless exactly one row matches.
	 */
	public String[] getAccount(String accountID) {
		String[] returnedRow = null;

		ArrayList<String[]> selectedAccountos = queryAccounts(idColumn + "=?",
				new String[] { String.valueOf(accountID) });

		if (selectedAccountos.size() == 1)
			returnedRow = (String[]) selectedAccountos.get(0);

		return returnedRow;
	}// end getAccount

	/**
	 * The WHERE compares the stored column text, so only rows whose Enabled is exactly "On" count,
	 * and a per-profile token list such as "1:On" does not match.
	 */
	public int countEnabledAccounts() {
		int accountCount = 0;

		ArrayList<String[]> accounts = queryAccounts(enabledColumn + " = 'On'", null);
		accountCount = accounts.size();

		return accountCount;
	}// end countEnabledAccounts

	/**
	 * Returns the current profile's decoded Enabled value for the account, or "Off" when the id
	 * does not match exactly one row.
	 */
	public String getEnabledState(String accountID) {
		String returnValue = "Off";
		ArrayList<String[]> selectedAccountos = queryAccounts(idColumn + "=?",
				new String[] { String.valueOf(accountID) });
		if (selectedAccountos.size() == 1) {
			String[] returnedRow = (String[]) selectedAccountos.get(0);
			returnValue = returnedRow[17];
		}

		return returnValue;
	}// end getEnabledState
}// end AccountDatabase
