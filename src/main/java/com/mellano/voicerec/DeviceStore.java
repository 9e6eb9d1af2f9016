/*
 * Keeps a local SQLite table of devices (server address, device id, description, type and four
 * free-text parameters) and sends HTTP requests to those devices. Each read and write opens its
 * own handle through DatabaseOpener and closes it before returning, and the insert, update, delete
 * and query methods are synchronized on the store. All reads go through queryDevices, which the
 * finder methods feed with a WHERE clause; a failing query creates the table and returns an empty
 * list, which is why every constructor runs a query straight away. Device commands and queries
 * share sendHttpRequest, which builds the URL, sets the process-wide authenticator and retries
 * failed reads. Errors and messages go to whichever of the activity, the service or the running
 * BackgroundService instance is present.
 */
package com.mellano.voicerec;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class DeviceStore  extends SQLiteOpenHelper {
	/**
	 * Column names below are used both in the CREATE statement and in queries, and queryDevices
	 * reads its result by position in the order _id, ServerAddress, DeviceID, Description,
	 * DeviceType, Param1 to Param4.
	 */
	static final String tableName = "Devices";
	static final String idColumn = "_id";
	static final String serverAddressColumn = "ServerAddress";
	static final String deviceIdColumn = "DeviceID";
	static final String descriptionColumn = "Description";
	static final String deviceTypeColumn = "DeviceType";	
	static final String param1Column = "Param1";
	static final String param2Column = "Param2";
	static final String param3Column = "Param3";	
	static final String param4Column = "Param4";	
	/**
	 * Lookup tables for decodeKey: a character's position in decodeKeys picks the character at the
	 * same position in decodeValues, so both strings must keep the same length and order.
	 */
	static String decodeKeys = 	  "ABCDEFGHIJKLMNOP";
	static String decodeValues =  "6E2A195D7F3B084C";	
   
    /**
     * Which of these is set depends on the constructor that ran: the Context constructor sets
     * neither, the ActivityMain one sets activity, the ContextHolder one sets service. Logging
     * checks each for null.
     */
    ActivityMain activity;
    BackgroundService service;
    
    public DeviceStore(Context context) {
        super(context, SettingsStore.DATABASE_NAME, null, SettingsStore.DATABASE_VERSION);
    	// The query's result is discarded; it runs so that a missing table makes queryDevices fall
    	// into its create-table path.
    	queryDevices("_id = 0",null);
    }

    public DeviceStore(ActivityMain context) {
    	super(context, SettingsStore.DATABASE_NAME, null, SettingsStore.DATABASE_VERSION);
    	activity = context;   	
    	// Unlike the other constructors this reads every row, not just _id 0, and still discards
    	// the result.
    	queryDevices("_id >= 0",null);
    }

    public DeviceStore(ContextHolder context) {
    	super(context.service, SettingsStore.DATABASE_NAME, null, SettingsStore.DATABASE_VERSION);
    	service = context.service;
    	queryDevices("_id = 0",null);
    }

    public static String decodeKey(String value) {
    	//first character is looked up in the key table, the rest is a 1-based position in the value table
    	String decryptedValue = "";
  	    // If the remainder is not a number, or the number is outside 1 to the length of
  	    // decodeValues, the exception is swallowed and only the one character from the first
  	    // lookup is returned.
  	    int index = decodeKeys.indexOf(value.substring(0,1));
		decryptedValue = decryptedValue + decodeValues.substring(index,index+1);
		try
	  	    {
			int multiplier = Integer.parseInt(value.substring(1));
			decryptedValue = decryptedValue + decodeValues.substring(multiplier-1,multiplier);
	  	    }
		catch (Exception e) {

	  	    }
		return decryptedValue;
    }

    /**
     * Only non-null arguments become columns in the update, so passing null leaves that column
     * unchanged. Returns the number of rows changed, or -1 when tempId is null, in which case no
     * database is opened.
     */
    public synchronized int updateDevice(String tempId, String tempServerAddress, String tempDeviceId,
    		                            String tempDescription, String tempDeviceType,
    		                            String tempParam1, String tempParam2,
    		                            String tempParam3, String tempParam4) {
        ContentValues values = new ContentValues();
        // Assign values for each row.
        // If don't want to update the value, don't assign values
        if (tempServerAddress != null)
        	values.put("ServerAddress", tempServerAddress);        
        
        if (tempDeviceId != null)
        	values.put("DeviceID", tempDeviceId);        
        
        if (tempDescription != null)
        	values.put("Description", tempDescription);

        if (tempDeviceType != null)
        	values.put("DeviceType", tempDeviceType);
        
        if (tempParam1 != null)
        	values.put("Param1", tempParam1); 
        
        if (tempParam2 != null)
        	values.put("Param2", tempParam2);

        if (tempParam3 != null)
        	values.put("Param3", tempParam3);

        if (tempParam4 != null)
        	values.put("Param4", tempParam4);
        
        // -1 marks "no id given", distinct from 0, which db.update returns when no row has that
        // _id.
        int success = -1;
        if (tempId != null)
        {
        	String[] wherePart = {tempId};
        	SQLiteDatabase db = DatabaseOpener.openWritable(this);
        	success = db.update(tableName, values, "_id=?", wherePart);
        	closeDatabase(db);   
        }
        return success;
    }

    /**
     * Unlike updateDevice, null arguments are left out of the row, so those columns are stored as
     * NULL. Returns the new row id, or -1 if the insert failed or threw.
     */
    public synchronized long insertDevice(String tempServerAddress, String tempDeviceId,
                                              String tempDescription, String tempDeviceType, 
                                              String tempParam1, String tempParam2,
                                              String tempParam3, String tempParam4)
    {        
        ContentValues values = new ContentValues();
        if (tempServerAddress != null)
        	values.put("ServerAddress", tempServerAddress);        
        
        if (tempDeviceId != null)
        	values.put("DeviceID", tempDeviceId);        
        
        if (tempDescription != null)
        	values.put("Description", tempDescription);

        if (tempDeviceType != null)
        	values.put("DeviceType", tempDeviceType);

        // For an EZIO40 device, missing Param1 to Param3 get four colon-separated entries each,
        // one per relay; Param4 gets no default. Explicit values passed by the caller are kept.
        if (tempDeviceType != null && tempDeviceType.equals("EZIO40"))
        {
            // set default parameters for EZIO40
            if (tempParam1 == null)
                tempParam1 = "Relay 1:Relay 2:Relay 3:Relay 4";
            if (tempParam2 == null)
                tempParam2 = "On:On:On:On";
            if (tempParam3 == null)
                tempParam3 = "0:0:0:0";
        }
        if (tempParam1 != null)
        	values.put("Param1", tempParam1); 
        
        if (tempParam2 != null)
        	values.put("Param2", tempParam2);

        if (tempParam3 != null)
        	values.put("Param3", tempParam3);

        if (tempParam4 != null)
        	values.put("Param4", tempParam4);
        
		long success = -1;
		try {
			SQLiteDatabase db = DatabaseOpener.openWritable(this);
			// Save the new record once all the values are assigned.
			success = db.insert(tableName, idColumn, values);
            closeDatabase(db);
		}
		catch (Exception e) {
			// The exception is only logged; the caller sees -1.
			logError(e);
		}
      return success;
    }
    
    /**
     * Returns the number of rows deleted (0 or 1 for a primary key), or -1 when tempId is null
     * without opening the database.
     */
    public synchronized int deleteDevice(String tempId) {
        ContentValues values = new ContentValues();
        int success = -1;
        if (tempId != null)
        {
        	String[] wherePart = {tempId};
        	SQLiteDatabase db = DatabaseOpener.openWritable(this);
        	success = db.delete(tableName, "_id=?", wherePart);
        	closeDatabase(db);   
        }
        return success;    	
    }
    
	/**
	 * Returns one String[9] per row in the column order listed in the query, sorted by DeviceType
	 * and with duplicate rows removed by the distinct flag. where and whereArgs go straight to
	 * SQLite, so a null where returns every row.
	 */
	public synchronized ArrayList queryDevices(String where, String[] whereArgs) {
		ArrayList lists= new ArrayList();
		SQLiteDatabase db = DatabaseOpener.openReadable(this);  
    	Cursor c;
		try {
			// return all results ordered by device type
			c = db.query(true, tableName, new String[]{idColumn,serverAddressColumn,deviceIdColumn, 
                descriptionColumn, deviceTypeColumn, param1Column,param2Column,param3Column,param4Column}, 
                where, whereArgs, null, null, deviceTypeColumn, null);
		}
    	catch (Exception E) {
			// A failing query is taken to mean the table is missing: the readable handle is
			// closed, a writable one runs onCreate, and the caller gets an empty list rather than
			// an exception.
			closeDatabase(db);
			db = DatabaseOpener.openWritable(this);
			onCreate(db);
			closeDatabase(db);
			return lists;
    	}
	
		if (c.moveToFirst())
		{
			while (!c.isAfterLast())
			{
		    	// Each getString returns null for a NULL column, so array entries may be null.
		    	String[]  listItem = {c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), 
                         c.getString(5), c.getString(6), c.getString(7), c.getString(8)};
		    	// add to list
		    	lists.add(listItem);
		    	// get next message record
		    	c.moveToNext();
			}
			c.close();
            closeDatabase(db);
			return lists;
		}
		c.close();
        closeDatabase(db);
		return lists;	
	}

	 /**
	  * Accepts ids separated by commas or semicolons and returns their rows. Example: ";3;5,;7"
	  * becomes ",3,5,,7", loses its leading comma to "3,5,,7", the empty part is skipped, and the
	  * query is "_id IN (?,?,?)" with arguments 3, 5 and 7. Null, empty or separator-only input
	  * returns an empty list without a query.
	  */
	 public ArrayList findDevicesByIds(String aDevices)
	    {
	    	if (aDevices == null)
	    		aDevices = "";
	    	aDevices = aDevices.replace(";", ",");
	    	if (aDevices.startsWith(","))
	    		aDevices = aDevices.substring(1);
	    	if (aDevices.endsWith(","))
	    		aDevices = aDevices.substring(0,aDevices.length()-1);
	    	if (aDevices.equals(""))
	    		return new ArrayList();
	    	ArrayList<String> idArgs = new ArrayList<String>();
	    	StringBuilder placeholders = new StringBuilder();
	    	for (String part : aDevices.split(","))
	    	{
	    		String id = part.trim();
	    		if (id.equals(""))
	    			continue;
	    		if (placeholders.length() > 0)
	    			placeholders.append(",");
	    		placeholders.append("?");
	    		idArgs.add(id);
	    	}
	    	// Still needed after the empty check above, since input such as ",," survives the
	    	// trimming but yields no ids.
	    	if (idArgs.isEmpty())
	    		return new ArrayList();
	    	String where = DeviceStore.idColumn + " IN (" + placeholders.toString() + ")";
    		ArrayList retList = queryDevices(where, idArgs.toArray(new String[0]));		
    		return retList;
	    }
	 
	 /**
	  * The caller's selection is joined to the type filter with AND and no parentheses, so a
	  * selection containing OR is combined under SQL precedence. selectionArgs must match only the
	  * placeholders in selection, since the type test adds none.
	  */
	 public ArrayList findZoneDevices(String selection, String[] selectionArgs) {
		 if (selection == null)
			 selection = "";
		 if (!selection.equals(""))
			 selection = selection + " AND ";
		 return queryDevices(selection + deviceTypeColumn + " = 'Zone'", selectionArgs);
	 }

	 public ArrayList findSceneDevices(String selection, String[] selectionArgs) {
		 if (selection == null)
			 selection = "";
		 if (!selection.equals(""))
			 selection = selection + " AND ";
		 return queryDevices(selection + deviceTypeColumn + " = 'Scene'", selectionArgs);
	 }
	 
	 public ArrayList findNonZoneSceneDevices(String selection, String[] selectionArgs) {
		 if (selection == null)
			 selection = "";
		 if (!selection.equals(""))
			 selection = selection + " AND ";
		 // Rows whose DeviceType is NULL are not returned, because NOT IN on NULL is not true in
		 // SQL.
		 return queryDevices(selection + deviceTypeColumn + " NOT IN ('Zone','Scene')", selectionArgs);
	 }

	 public ArrayList findNonSceneDevices(String selection, String[] selectionArgs) {
		 if (selection == null)
			 selection = "";
		 if (!selection.equals(""))
			 selection = selection + " AND ";
		 return queryDevices(selection + deviceTypeColumn + " NOT IN ('Scene')", selectionArgs);
	 }

    
    /**
     * Close failures are ignored so cleanup never masks the result already computed.
     */
    public void closeDatabase(SQLiteDatabase aDatabase)
    {
    	try {
    		aDatabase.close();
    	}
    	catch (Exception e)
    	{
    		//do nothing
    	}
    }
    
    /**
     * An exception can reach several sinks: the activity, this store's service and the running
     * BackgroundService instance may all log it. Only when no instance is running does it go to
     * the Android debug log.
     */
    public void logError(Exception ex)
    {
        if (activity != null)
        	activity.logException(ex);
        if (service != null)
        	service.logException(ex);
        if (BackgroundService.instance != null)
        	BackgroundService.instance.logException(ex);
        else
            Log.d("bullet", ex.getMessage());
    }

    /**
     * Messages sent to the service are spoken rather than written; the running instance speaks
     * them with an "INSTA:" prefix.
     */
    public void logInfo(String aMessage)
    {
        if (activity != null)
        	activity.logMessage(aMessage);
        if (service != null)
        	service.speakText(aMessage);
        if (BackgroundService.instance != null)
        	BackgroundService.instance.speakText("INSTA:"+aMessage);
        else
            Log.d("bullet", aMessage);
    }

	/**
	 * The CREATE runs on the db argument, which its opener closes. A failing CREATE, such as when
	 * the table already exists, is swallowed.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE " + tableName + " (" +
					"_id INTEGER PRIMARY KEY , " + 
				   serverAddressColumn + " TEXT, " +
				   deviceIdColumn + " TEXT, " +
				   descriptionColumn + " TEXT, " +
		           deviceTypeColumn + " TEXT, " +
				   param1Column + " TEXT, " +
		           param2Column + " TEXT, " +
				   param3Column + " TEXT, " + 
		           param4Column + " TEXT)");
		}
		catch (Exception e) {
		}  
}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// only one schema version exists
	}
	
	
	/**
	 * Kept for callers that expect the table to exist afterwards, because queryDevices creates it
	 * on failure.
	 */
	public void queryAllDevices() {
		// runs a query over all rows; the result is not used
		queryDevices("_id >= 0", null);
	}
	
	public void release() {
   		return;		
	}
	
	/**
	 * Commands and queries differ only in the type prefix passed to sendHttpRequest.
	 */
	public String sendDeviceCommand(String devAddress, String deviceId, String command)
	{
		return sendHttpRequest("0262", devAddress, deviceId, command);
	}
	
	public String sendDeviceQuery(String devAddress, String deviceId, String command)
	{
		return sendHttpRequest("0263", devAddress, deviceId, command);
	}
	
	public String sendHttpRequest(String aType, String devAddress, String deviceId, String command)
	{
		// Dots are removed from the device id, so "1A.2B.3C" is sent as "1A2B3C".
		String paramValue = deviceId.replace(".","");
		String unifyUser = "";
        String unifyPasswd = "";
        if (devAddress.contains("@"))
        {
        	String tempParam = devAddress.substring(devAddress.indexOf("@")+1);
        	devAddress = devAddress.substring(0,devAddress.indexOf("@"));
        	unifyUser = tempParam.substring(0,tempParam.indexOf("|"));
        	unifyPasswd = tempParam.substring(tempParam.indexOf("|")+1);
        }

        final String httpUser = unifyUser;
        final String httpPassword = unifyPasswd;        
        URL url = null;
        String urlName = "";
		try {
			// Authenticator.setDefault is process-wide, so this replaces the authenticator for
			// every URL connection in the app; clearing it when there is no user stops earlier
			// credentials from being reused.
			if (httpUser.equals(""))
				Authenticator.setDefault(null);
			else
				Authenticator.setDefault(new Authenticator() {
				    @Override
				    protected PasswordAuthentication getPasswordAuthentication() {
				    
				        return new PasswordAuthentication(httpUser,httpPassword.toCharArray());   
				    }
				});        
	        
	        // The request string is host, then "/3?", then the type prefix, the dotless device id,
	        // the command and the fixed suffix "=I=3".
	        urlName = "http://" + devAddress + "/3?" + aType + paramValue + command + "=I=3";
	        logInfo("URL:" +urlName);
	        url = new URL(urlName);
	        int retryCount = 0;
	        // Each failed attempt sleeps 5 seconds before counting. The first failure makes
	        // retryCount 1 and loops; the eleventh makes it 11, which ends the loop, so there are
	        // 11 attempts and about 55 seconds of sleeping before null is returned.
	        while (true)
	        {
		        try
		        {
		            URLConnection urlConnection = url.openConnection();
		            urlConnection.setUseCaches(false);
		            BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
		            StringBuffer strBufLine = new StringBuffer();
		            String strLineFromFile = null;	
		            while ((strLineFromFile = rd.readLine()) != null)
		            {
		              strBufLine.append(strLineFromFile);
		            }
		            // Response lines are joined with no separator and trimmed.
		            return strBufLine.toString().trim();
		        } 
		        catch (Exception e)
		        {
		        	//wait 5 seconds and retry
		            Thread.sleep(5000);
		            retryCount++;
		            if (retryCount <= 10)
		            	continue;
		            logInfo("failed to open URL:" + urlName);
		            logInfo(e.getMessage());
		        	logError(e);
		        }
		        break;
	        }
			} catch (Exception e) {
				logInfo("URL:" + urlName);
	        	logError(e);
			} 
	        return null;
	}	
	
	/**
	 * Reads buffstatus.xml from the host and returns its lines joined without separators and
	 * trimmed, or null on any error. Unlike sendHttpRequest there is no retry, and errors go only
	 * to the activity.
	 */
	public String fetchBufferStatus(String host) {
		StringBuffer strBufLine;
		URL url = null;
        try {
            url = new URL ("http://" + host + "/buffstatus.xml");

            URLConnection urlConnection = url.openConnection();
            BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            strBufLine = new StringBuffer();
            String strLineFromFile = null;

            while ((strLineFromFile = rd.readLine()) != null)
            {
            	strBufLine.append(strLineFromFile);
            }

            return strBufLine.toString().trim();
        } catch (Exception e)
        {
        	if (activity != null)
        		activity.logException(e);
        }
		return null;    
	}
}
