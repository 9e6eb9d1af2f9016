/*
 * Gives the app access to Evernote notes and notebooks. It authenticates with credentials read
 * from the app settings, then lists, saves and changes notes and notebooks, turning SQL-like where
 * clauses into search queries. Every public operation first calls connect when no username is
 * loaded or the token has less than a minute left. It returns its failure value when no note store
 * has been built. Any caught failure tells the user and blanks username and lastUsername, so the
 * next call reloads credentials and authenticates again. Messages are shown on the activity's
 * screen, spoken by the background service, or both.
 */
package com.mellano.voicerec;

import android.content.Context;
import android.location.Location;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.thrift.protocol.TBinaryProtocol;

//==================================================================================================================
// EvernoteClient 

public class EvernoteClient {

    // Set these values to your own developer API key from Evernote
    private static final String consumerKey = "YOUR_CONSUMER_KEY";
    private static final String consumerSecret = "YOUR_CONSUMER_SECRET";
	
    // Dynamic constructed UserAgent identifying this app and the platform version
    private static String userAgent;
    
    // storage
    private String username = "", password = "";
    /**
     * lastUsername and lastPassword hold the pair used in the most recent authentication attempt.
     * connect compares them with username and password to decide whether to authenticate again,
     * and blanking lastUsername forces that.
     */
    private String lastUsername = "", lastPassword = "";
    /**
     * Relative path under external storage; getStorageDir joins it to the storage root, and the
     * result goes to each transport built in connect.
     */
    private static final String storageDirPath = "/Android/data/com.evernote.android.sample/files/";
    
    private static final int formatVersion = 1;
    
    private String clientVersion;
    private String authToken;
    private String shardId;
    private long tokenExpiry;
	private String mimeType;

    // ENML note title, header and footer
    private static final String helloTitle = "HelloEDAM";
    /**
     * noteHeader and noteFooter wrap note bodies as ENML; listNotes strips the same envelope when
     * reading text back.
     */
    private static final String noteHeader = 
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                    "<!DOCTYPE en-note " +
                    "SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">" + "<en-note>";
    private static final String noteFooter = "</en-note>";

    // Hosts
    private static final String evernoteHost = "www.evernote.com";
    private static final String userStoreUrl = "https://www.evernote.com/edam/user";
    private static final String noteStoreUrl = "https://www.evernote.com/edam/note/";
    
    // Dynamic constructed UserAgent identifying this app and the platform version
    private static final String userAgentBase = "BulletProof/" + ActivityMain.version + " (Android) ";

    // Client Libs
    private com.a.b.e.s userStore;
    /**
     * Stays null until connect succeeds; each public method treats a null note store as not
     * connected and returns its failure value.
     */
    private com.a.b.c.co noteStore;

    // Activities in which this Class will be used
    BackgroundService service;
    /**
     * Each constructor sets at most one of activity and service; connect, loadCredentials,
     * notifyUser and logError branch on which is non-null.
     */
    ActivityMain activity;
    /**
     * saveNote uses the context to look up the author name and the last known location.
     */
    Context context;

    //===========================================================================
    // Constructors and Selectors

	public EvernoteClient(Context context) {
        // Neither activity nor service is set here, so loadCredentials falls back to
        // BackgroundService.settings and no version is appended to the user agent.
        super();
        this.context = context;
    }
    
	public EvernoteClient(ActivityMain activity) {
        super();
        this.activity = activity;
        this.context = activity;
    }
    
    public EvernoteClient(ContextHolder holder) {
        super();
        BackgroundService service = holder.service;
        this.service = service;
        this.context = service;
    }
    
    private void connectAsync() {
    	// Runs connect on its own thread through EvernoteConnectTask so the caller does not wait
    	// on the network; the stores are set when that thread finishes.
    	new Thread(new EvernoteConnectTask(this)).start();
    }
    
    private void setNoteStore(com.a.b.c.co noteStore) {
        this.noteStore = noteStore;
    }    
    private void setUserStore(com.a.b.e.s userStore) {
        this.userStore = userStore;
    }
    
	//===========================================================
    // Show message and/or say message with appropriate voice
    
    private void notifyUser(String text, int voiceType) {
    	// Both branches can run: the text is shown when an activity is attached and spoken
    	// whenever the background service instance exists, whichever constructor was used.
    	if (activity != null) {
    		activity.showMessage(text, voiceType);
    	}
    	if (BackgroundService.instance != null) {
    		BackgroundService.instance.speakTextWithType(text, voiceType);
		}
    }
	
 	//=====================================================================================================
    // connect
    
    final void connect() {

    	// Load saved credentials
        if (username.equals("") || isTokenExpired() || !this.username.equals(lastUsername) || !this.password.equals(lastPassword)) {
        	// After a successful connect, username equals lastUsername, so new values in settings
        	// are only picked up once the token is within a minute of expiry or a failure has
        	// blanked username.
        	loadCredentials();
        }
        
        // Validate credentials
        if (!username.equals("") && (isTokenExpired() || !this.username.equals(lastUsername) || !this.password.equals(lastPassword))) {
			try {
				// Dynamic constructed UserAgent identifying this app and the platform version
				userAgent = userAgentBase;
				if (activity != null) {
					userAgent += ActivityMain.instance.getVersionName();
				}
				if (service != null) {
					userAgent += service.getAppVersion();
				}
				// Connect
	            com.a.a.a.f userStoreTrans = new com.a.a.a.f(userStoreUrl, userAgent, getStorageDir());
	            TBinaryProtocol userStoreProt = new TBinaryProtocol(userStoreTrans);
	            setUserStore(new com.a.b.e.s(userStoreProt, userStoreProt));
	            // Check for version mismatch
	            boolean versionOk = userStore.a(ActivityMain.version + " (Android)", (short)1, (short)20);
	            if (!versionOk) {
	            	this.notifyUser("Failed to connect to Evernote (Invalid Version)", 5);
	            	this.username = "";
    		        this.lastUsername = "";
	                return;
	            }
	            com.a.b.e.a_2 authResult;
	            try{
		            // The pair is recorded before the call, so a later connect treats it as
		            // already tried; the catch below undoes this by blanking lastUsername.
		            lastUsername = this.username;
		            lastPassword = this.password;
		            authResult = getUserStore().a(this.username, this.password, consumerKey, consumerSecret);
	            } catch (com.a.b.a.f userException) {
	            	this.notifyUser("Failed to connect to Evernote (Invalid User)", 5);
	            	this.username = "";
    		        this.lastUsername = "";
	            	return;
	            }
	            com.a.b.d.ah user = authResult.k();
	            setShardId(authResult.e());
	            // tokenExpiry is kept on the local clock: the difference between h() and b() of
	            // the result is added to System.currentTimeMillis, the same clock isTokenExpired
	            // reads.
	            tokenExpiry = System.currentTimeMillis() + (authResult.h() - authResult.b());
	            // Connect
	            String noteStoreUrlBase = noteStoreUrl;
	            // The note store address is the fixed base followed by F() of the authenticated
	            // user; a separate transport and protocol are built for it with the same user
	            // agent and storage directory.
	            String noteStoreUrl = noteStoreUrlBase + user.F();
	            com.a.a.a.f noteStoreTrans = new com.a.a.a.f(noteStoreUrl, userAgent, getStorageDir());
	            TBinaryProtocol noteStoreProt = new TBinaryProtocol(noteStoreTrans);
	            setNoteStore(new com.a.b.c.co(noteStoreProt, noteStoreProt));
			} catch (Exception e) {
				// Any other exception leaves the stores as they were and blanks the credentials,
				// so the next call starts over.
				this.notifyUser("Failed to connect to Evernote", 5);		
            	this.username = "";
		        this.lastUsername = "";
			}
		}
    }
    
 	//=====================================================================================================
    // Accessors 
    
    private com.a.b.e.s getUserStore() {
        return userStore;
    }
    
    private com.a.b.c.co getNoteStore() {
        return noteStore;
    }
    
    private String getShardId() {
        return shardId;
    }
    
    private void setShardId(String shardId) {
        this.shardId = shardId;
    }

    private boolean isTokenExpired() {
        long timeLeft = tokenExpiry - System.currentTimeMillis();
        // True when less than 60,000 ms remain, which includes a tokenExpiry still at 0 or already
        // past, so connect re-authenticates up to a minute early.
        return timeLeft < 1 * 60 * 1000;    // One minute left
    }

 	//=====================================================================================================
    // getStorageDir
    
    private File getStorageDir() {
        // Returns something like "/sdcard/Android/data/com.evernote.android.sample/files"
        return new File(Environment.getExternalStorageDirectory(), storageDirPath);
    }

 	//=====================================================================================================
    // Load the saved Evernote credentials from the settings
    
    private void loadCredentials() {
    	// The activity's settings come first, otherwise the static BackgroundService.settings;
    	// when neither exists, username and password keep their current values.
    	SettingsStore settings = null;
    	if (activity != null) {
    		settings = activity.settings;
    	} else 
		if (service != null) {
			settings = BackgroundService.settings;
		} else if (BackgroundService.settings != null)
		{
			settings = BackgroundService.settings;
		}
    	if (settings != null) {
    		this.username = settings.getValue("EvernoteUsername", true);
    		this.password = settings.getValue("EvernotePassword", true);
    		// Missing settings become empty strings, so the equals checks in connect and the
    		// public methods never meet null.
    		if (this.username == null) this.username = "";
    		if (this.password == null) this.password = "";
    	}
    }

 	//=====================================================================================================
    // deleteNotes
    
    public int deleteNotes(String listGUID, String entryGUID) {

    	// Connect to Evernote
        if (this.username.equals("") || isTokenExpired()) {
        	// The same guard as in every public method: connect runs only when nothing is loaded
        	// or the token is near expiry, and a null note store afterwards means not connected.
        	this.connect(); 
        }
        if(getNoteStore() == null) {
        	// Returns 1 on success, 0 when there is no note store and -1 after a failure.
        	return 0;
        } else {

            try {
            	if (entryGUID != null) {

                	// With an entry GUID, only that note is fetched and sent back through c after
                	// i(false), the flag that saveNote and updateNote set to false for status 'C'.
                	com.a.b.d.l entry = getNoteStore().a(getShardId(), entryGUID, true, false, false, false);
                	entry.i(false);
                	getNoteStore().c(getShardId(), entry);

            	} else {
	                // Without an entry GUID, a filter is built, limited to listGUID when one is
	                // given, and each note it matches gets the same flag change.
	                com.a.b.c.i filter = new com.a.b.c.i();
	                filter.b(true);
	                filter.i(false);
	               	if (listGUID != null) {
	    	           	filter.b(listGUID);
	            	}
                	// Only the first 500 matches from offset 0 are changed by one call.
                	int max = 500;
                	List<com.a.b.d.l> rows = (List<com.a.b.d.l>) getNoteStore().a(getShardId(), filter, 0, max).j();
					for (com.a.b.d.l row : rows) {
	                	row.i(false);
		                getNoteStore().c(getShardId(), row);
					}
            	}
            	
            } catch (Throwable t) {
               	notifyUser("Failed to remove items from notebook from Evernote", 5);
        		this.username = "";
    	        this.lastUsername = "";
    	        return -1;
            }
        }
        
        return 1;
    }

 	//=====================================================================================================
    // listNotes
    
    public ArrayList listNotes(String listName, String whereClause, String[] whereArgs) {

    	// Connect to Evernote
        if (this.username.equals("") || isTokenExpired()) {
        	this.connect(); 
        }
        if (getNoteStore() == null) {
        	// Returns null when not connected, but an empty or partial list when a later call
        	// fails.
        	return null;
        }

        // Create array of row data
    	ArrayList result = new ArrayList();
    	
        // Filter by rows in this Package
       	String listGUID = null;
       	// The where clause is matched as literal text, not parsed: each recognised phrase sets one
       	// search option, and the status and date phrases are removed after use.
       	if (whereClause == null) whereClause = "";
       	// A 'ListID = ?' phrase always takes its GUID from whereArgs[0].
       	if (whereClause.contains("ListID = ?") && whereArgs.length > 0) {
       		listGUID = whereArgs[0];
       	}
       	boolean includeArchived = false;
       	// When both status phrases appear, the second check runs last and includeArchived ends up
       	// false.
       	if (whereClause.contains("EntryStatus = 'C'")) {
       		includeArchived = true;
       		whereClause = whereClause.replace("EntryStatus = 'C'", "");
       	}
       	if (whereClause.contains("( EntryStatus is null OR EntryStatus != 'C' )")) {
       		includeArchived = false;
       		whereClause = whereClause.replace("( EntryStatus is null OR EntryStatus != 'C' )", "");
       	}
       	String afterDate = null;
       	String beforeDate = null;
       	if (whereClause.contains("EntryDate >= ? AND EntryDate <= ?")) {
       		int dateArg = 0;
       		int datePos = whereClause.indexOf("EntryDate >= ? AND EntryDate <= ?");
       		// The date values are found by counting '?' before the date phrase. With 'ListID = ?
       		// AND EntryDate >= ? AND EntryDate <= ?', one '?' comes first, so afterDate is
       		// whereArgs[1] and beforeDate is whereArgs[2]. The removed status phrases contain no
       		// '?', so they do not shift this count.
       		for (int i = 0; i < datePos; i++) if (whereClause.charAt(i) == '?') dateArg++;
       		afterDate = whereArgs[dateArg];
       		beforeDate = whereArgs[dateArg + 1];
       		whereClause = whereClause.replace("EntryDate >= ? AND EntryDate <= ?", "");
       	}
       	String searchTerm = null;
       	if (whereClause.contains("Entry LIKE '%")) {
        	// Takes the text between the first '%' after the LIKE phrase and the next "%'"; for
        	// example "Entry LIKE '%milk%'" gives milk.
        	int startText = whereClause.indexOf("%", whereClause.indexOf("Entry LIKE '%")) + 1;
        	int endText = whereClause.indexOf("%'", startText);
        	searchTerm = whereClause.substring(startText, endText);
       	}

        try {
	       	// Create query terms for each Dialog and Entry Search field
	       	String query = "";
	       	if (searchTerm != null) {
	       		// The term is wrapped in double quotes so it is searched as one phrase.
	       		query += "\"" + searchTerm + "\" ";
	       	}
	       	if (afterDate != null) {
	       		Date afterEntryDate = FormatUtils.parseDate(afterDate);
	      		Date beforeEntryDate = FormatUtils.parseDate(beforeDate);
	      		// Each date becomes a yyyyMMdd, 'T', HHmmss stamp; the start goes into a created
	      		// term and the end into a negated created term.
	      		query += "created:" + FormatUtils.formatDate(afterEntryDate, "yyyyMMdd") + "T" + FormatUtils.formatDate(afterEntryDate, "HHmmss") + " ";
	      		query += "-created:" + FormatUtils.formatDate(beforeEntryDate, "yyyyMMdd") + "T" + FormatUtils.formatDate(beforeEntryDate, "HHmmss") + " ";
	       	}
	        
		    // Access Evernote
            com.a.b.c.i filter = new com.a.b.c.i();
            filter.b(true);
            filter.i(includeArchived);

           	// A notebook name, when given, replaces any GUID taken from the where clause, and
           	// getNotebookGuid creates the notebook if no name matches.
           	if (listName != null) {
           		// Convert Notebook name to GUID
           		listGUID = getNotebookGuid(listName);
         	}
           	
           	// Add Notebook to query
           	if (listGUID != null) {
           		filter.b(listGUID);
           	}
           	
        	query = query.trim();
           	filter.a(query);
        	// At most 100 notes from offset 0 are listed per call.
        	int max = 100;

           	// Load data
        	List<com.a.b.d.l> rows = (List<com.a.b.d.l>) getNoteStore().a(getShardId(), filter, 0, max).j();
			for (com.a.b.d.l row : rows) {
            	
            	// Each listed note is fetched again by its GUID with the first flag set, and the
            	// text comes from h() of that full copy.
            	com.a.b.d.l entry = getNoteStore().a(getShardId(), row.b(), true, false, false, false);
            	
            	String text = entry.h();
            	
            	// Strip the ENML envelope and a single enclosing div
            	int startEnNote = text.indexOf("<en-note");
            	// For example, a body ending in '<en-note><div>Hi</div></en-note>' reduces to
            	// 'Hi'; a body without these tags is kept as is.
            	if (startEnNote >= 0) {
            		text = text.substring(text.indexOf(">", startEnNote) + 1);
            	}
            	int endEnNote = text.indexOf("</en-note>");
            	if (endEnNote >= 0) {
            		text = text.substring(0, endEnNote);
            	}
            	if (text.startsWith("<div>") && text.endsWith("</div>")) {
            		text = text.substring(5, text.length() - 6);
            	}
				// Each row is {GUID, text, e() of the fetched note, q() as a database date,
				// status}. The status is '' when z() is true and 'C' otherwise, matching the 'C'
				// used in where clauses and saveNote.
				result.add(new String[] {row.b(), text, entry.e(), FormatUtils.toDbDate(new Date(row.q())), (row.z() ? "" : "C") });
				
            }
            
        } catch (Throwable t) {
           	// A failure stops the loop, and the rows gathered so far are still returned.
           	notifyUser("Failed to retrieve notes from Evernote", 5);		
    		this.username = "";
	        this.lastUsername = "";
        }

        return result;
    }

 	//=====================================================================================================
    // listNotebooks
    
    public ArrayList listNotebooks(String whereClause, String[] whereArgs) {

    	// Connect to Evernote
        if (this.username.equals("") || isTokenExpired()) {
        	this.connect(); 
        }
        if(getNoteStore() == null) {
        	return null;
        }

        // Create array of row data
    	ArrayList result = new ArrayList();
    	
        try {
           	String _id = null;
           	// The _id filter applies only when the where clause is exactly '_id = ?'; any other
           	// clause lists every notebook.
           	if ("_id = ?".equals(whereClause) && whereArgs.length > 0) {
           		_id = whereArgs[0];
           	}
           	
        	List<com.a.b.d.q> notebooks = (List<com.a.b.d.q>) getNoteStore().c(getShardId());
        	for (com.a.b.d.q notebook : notebooks) {

            	// Special Notebooks are marked with _Journal or _Memos in their name
        		boolean isSpecialNotebook = notebook.e().equals(ActivityMain.appName + "_Memos");
        		isSpecialNotebook |= notebook.e().equals(ActivityMain.appName + "_Journal"); 

        		if (!isSpecialNotebook) {
		       		// Add Notebook to list for user 
		           	if (_id == null || notebook.b().equals(_id)) {
		           		// Notebook rows have five columns like note rows, with the last three
		           		// empty.
		           		result.add(new String[] {notebook.b(), notebook.e(), "", "", ""});
		           	}
        		}
    		}
            
        } catch (Throwable t) {
           	notifyUser("Failed to retrieve notebooks from Evernote", 5);		
    		this.username = "";
	        this.lastUsername = "";
        }
        
        return result;
    }

 	//=====================================================================================================
    // saveImage
    
    public void saveImage(String filePath) {

    	// Connect to Evernote
        if (this.username.equals("") || isTokenExpired()) {
        	this.connect(); 
        }
        if(getNoteStore() == null) {
        	return;
        }

        try {
            // Hash the data in the image file
            InputStream in = new BufferedInputStream(new FileInputStream(filePath));
            // The whole file is read into memory before the resource data is built from it.
            byte[] byteContent = com.a.a.a.b_2.a(in);
            com.a.a.a.d data = new com.a.a.a.d(byteContent, new File(filePath));
            in.close();
            
            com.a.b.d.x image = new com.a.b.d.x();
            image.a(data);
            // The MIME type is guessed from the file name's extension only and stored in the
            // mimeType field; the guess is null for an extension the platform does not know.
            mimeType = URLConnection.guessContentTypeFromName(filePath);
			image.c(mimeType);
			
            com.a.b.d.l note = new com.a.b.d.l();
            note.b("Android test note");
            note.a(image);
            
            // The hash string of the resource data links the en-media tag in the body to the
            // attached image.
            String resourceHash = com.a.a.a.b_2.a(image.h().c());

			String enml = "";
            enml += noteHeader;
            enml += "<p>This note was uploaded from Android. " + "It contains an image.</p>";
            enml += "<en-media type=\"" + mimeType + "\" " + "hash=\"" +resourceHash+ "\"/>";
            enml += noteFooter;
            note.c(enml);

            getNoteStore().a(getShardId(), note);
            
        } catch (Throwable t) {
        	notifyUser("Failed to save image to Evernote", 5);		
    		this.username = "";
	        this.lastUsername = "";
	        return;
        }

    }

 	//=====================================================================================================
    // saveNote

    public boolean saveNote(String listName, String title, String entryText, String byName, String entryDate, String entryStatus) {

    	// Connect to Evernote
        if (this.username.equals("") || isTokenExpired()) {
        	this.connect(); 
        }
        if(getNoteStore() == null) {
        	return false;
        }

        try {
            
            com.a.b.d.l note = new com.a.b.d.l();
            note.b(title);
            
            // A non-null entryDate is parsed with FormatUtils and set in milliseconds; null leaves
            // that value unset.
            if (entryDate != null) {
                note.a(FormatUtils.parseDate(entryDate).getTime());
            }
            if (entryStatus != null) {
            	// Status 'C' gives active false, any other non-null status gives true, and null
            	// leaves the flag unset.
            	boolean active = !entryStatus.equals("C");
                note.i(active);
            }

            // entryText goes into the ENML body without escaping.
            String enml = noteHeader + entryText + noteFooter;
            note.c(enml);
            
       		// Convert Notebook name to GUID
          	String listGUID = getNotebookGuid(listName);
           	// The notebook GUID is found by name, created when no name matches, or taken directly
           	// from a 'GUID:' prefix.
           	note.d(listGUID);
            
            com.a.b.d.n attributes = new com.a.b.d.n();
            Location location = null;
            
			String author = FormatUtils.getAuthorName(context);
			// Each value is followed by a second call passing true; the location values are set
			// only when a last location is known.
			if (author != null) {
				attributes.a(author);
				attributes.e(true);
			}
        	
            // Add Location to note attributes
        	location = LocationFinder.getLastLocation(context);
           	if (location != null) {
            	attributes.a(location.getLatitude());
            	attributes.b(true);
           		attributes.b(location.getLongitude());
           		attributes.c(true);
           	}

            note.a(attributes);

            getNoteStore().a(getShardId(), note);
            
        } catch (Exception ex) {
           	notifyUser("Failed to save note to Evernote", 5);		
    		this.username = "";
	        this.lastUsername = "";
	        return false;
        }
        
        return true;
    }

 	//=====================================================================================================
    // getNotebookName
    
    public String getNotebookName(String NoteGUID) {

        // Connect to Evernote
        if (this.username.equals("") || isTokenExpired()) {
        	this.connect(); 
        }
        if(getNoteStore() == null) {
        	return null;
        }
           	
        String notebookName = null;
        try {

        	// Unlike the other fetches, all four flags are false here; the notebook is then looked
        	// up by F() of the fetched note.
        	com.a.b.d.l note = getNoteStore().a(getShardId(), NoteGUID, false, false, false, false);
        	com.a.b.d.q notebook = getNoteStore().a(getShardId(), note.F());
        	notebookName = notebook.e();
        	
        } catch (Throwable t) {
           	notifyUser("Failed to retrieve notebook name for note id from Evernote", 5);		
    		this.username = "";
	        this.lastUsername = "";
        }

        // Null when there is no connection or the lookup fails.
        return notebookName;
    }

 	//=====================================================================================================
    // updateNote
    
    public boolean updateNote(String noteGUID, String entryTitle, String entryText, String byName, String entryDate, String entryStatus) {

    	// Connect to Evernote
        if (this.username.equals("") || isTokenExpired()) {
        	this.connect(); 
        }
        if(getNoteStore() == null) {
        	return false;
        }

        try {
        	// The note is fetched with the first flag set; only fields whose arguments are
        	// non-null are changed before it is sent back through c.
        	com.a.b.d.l entry = getNoteStore().a(getShardId(), noteGUID, true, false, false, false);
        	if (entryTitle != null) {
       	        entry.b(entryTitle);
           	}
            if (entryDate != null) {
       	        entry.a(FormatUtils.parseDate(entryDate).getTime());
           	}
            if (entryStatus != null) {
            	boolean active = !entryStatus.equals("C");
            	entry.i(active);
            }
            if (entryText != null) {
            	String enml = noteHeader + entryText + noteFooter;
            	entry.c(enml);
            }
            getNoteStore().c(getShardId(), entry);
            
        } catch (Throwable t) {
           	notifyUser("Failed to save note to Evernote", 5);		
    		this.username = "";
	        this.lastUsername = "";
	        return false;
        }

        return true;
    }

 	//=====================================================================================================
    // getNotebookGuid 
    
    public String getNotebookGuid(String notebookName) {

    	// A 'GUID:' prefix skips the lookup and needs no connection; for example 'GUID:abc'
    	// returns 'abc'.
    	if (notebookName.startsWith("GUID:")) {
    		return notebookName.substring("GUID:".length());
    	}

        // Connect to Evernote
        if (this.username.equals("") || isTokenExpired()) {
        	this.connect(); 
        }
        if(getNoteStore() == null) {
        	return null;
        }

        try {
        	
        	List<com.a.b.d.q> notebooks = (List<com.a.b.d.q>) getNoteStore().c(getShardId());
        	for (com.a.b.d.q notebook : notebooks) {
        		// Names match case-insensitively, and the first match wins when several notebooks
        		// share a name.
        		if (notebook.e().toLowerCase().equals(notebookName.toLowerCase())) {
        			return notebook.b();
        		}
        	}

        	// Create Notebook
        	com.a.b.d.q notebook = new com.a.b.d.q();
        	notebook.b(notebookName);
            notebook = getNoteStore().a(getShardId(), notebook);
            return notebook.b();
            
        } catch (Throwable t) {
           	notifyUser("Failed to retrieve notebook name from Evernote", 5);		
           	logError(t.getMessage());
    		this.username = "";
	        this.lastUsername = "";
        }

        return null;
    }

 	//=====================================================================================================
    // deleteNotebook 
    
    public int deleteNotebook(String notebookGuid) {

    	// Connect to Evernote
        if (this.username.equals("") || isTokenExpired()) {
        	this.connect(); 
        }
        if(getNoteStore() == null) {
        	return 0;
        }

        try {

        	// Returns what the note store returns; -1 is returned after any caught exception, and
        	// 0 only when there is no note store.
        	return getNoteStore().c(getShardId(), notebookGuid);
        	
        } catch (com.a.b.a.f userException) {
        	// Service exceptions are reported by error code and, unlike the generic catch, keep
        	// the credentials.
        	if (userException.b() == com.a.b.a.a_2.BAD_DATA_FORMAT) {
	           	logError("BAD_DATA_FORMAT");
        	} else if (userException.b() == com.a.b.a.a_2.LIMIT_REACHED) {
	           	notifyUser("You cannot remove your last list", 5);		
        	} else if (userException.b() == com.a.b.a.a_2.PERMISSION_DENIED) {
	           	notifyUser("Evernote did not permit me to remove the Notebook but the items were most likely removed", 5);
        	} else {
	           	notifyUser("EDAMUserException from Evernote", 5);		
	           	logError(userException.b().name());
        	}
        } catch (com.a.b.a.d systemException) {
        	notifyUser("EDAMSystemException from Evernote", 5);		
        } catch (com.a.b.a.b_2 notFoundException) {
        	notifyUser("EDAMNotFoundException from Evernote", 5);		
        } catch (Exception ex) {
           	notifyUser("Failed to remove notebook from Evernote", 5);		
    		this.username = "";
	        this.lastUsername = "";
        }

        return -1;
    }


 	//=====================================================================================================
    // logError
    
    public void logError(String text) {
    	// Messages are tagged 'EverNote>', logged in the activity when one is attached, and spoken
    	// by the background service when its instance exists.
    	text = "EverNote>" + text;
 		if (activity != null) {
 			activity.logMessage(text);
		}
 		if (BackgroundService.instance != null) {
 			BackgroundService.instance.speakText(text);
		}
    }

 	//=====================================================================================================
}
