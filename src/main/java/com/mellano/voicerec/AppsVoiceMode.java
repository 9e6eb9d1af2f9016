/*
 * Provides a voice mode that launches installed Android apps by name. It builds speech grammars
 * from the installed packages (cached in an app database) and from user-defined shortcut entries,
 * then loads them through the GrammarLoader: as grammar objects when running in the service, or as
 * grammar text sent to the parser when running in the activity. Recognized tags are mapped back to
 * packages through the static packageNames table or the appEntries rows. processParseResults
 * dispatches on the action tag to launch apps, refresh or list shortcuts, open a market search, or
 * begin registering a shortcut. That register flow runs through a list choice or a return from
 * another activity, then a spoken name matched by GetNewAppName, then a final list choice; the
 * other grammars stay disabled until it ends.
 */
package com.mellano.voicerec;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

/**
 * Works in one of two contexts, chosen by which of parent or service is set; most methods branch
 * on that to pick the package manager, the database context and how grammars are loaded.
 */
public class AppsVoiceMode  extends VoiceRecognitionHandler {

	/**
	 * Keys passed to the parser to enable or disable each grammar; the register flow switches
	 * these on and off as a group.
	 */
	static String appsGrammarKey = "com.mellano.Apps";
	RuleGrammar appsGrammar;
	static String appsAllGrammarKey = "com.mellano.AppsAll";
	RuleGrammar appsAllGrammar;
	static String customAppsGrammarKey = "com.mellano.CustomApps";
	RuleGrammar customAppsGrammar;
	static String newAppNameGrammarKey = "com.mellano.GetNewAppName";
	RuleGrammar newAppNameGrammar;
	/**
	 * Shortcut rows from EntryDatabase, each a String[] read as [0] id, [1] spoken name, [2]
	 * package or component path; the CustomApps grammar's appid tag is an index into this list.
	 */
	ArrayList appEntries;
	/**
	 * Either null or "RequestRegisterApp"; it also picks the response group used by the register
	 * flow.
	 */
	String pendingRequest;
	/**
	 * Parallel lists filled by loadSortedAppNames: a label at index i belongs to the package at
	 * the same index, so a list selection index reads both.
	 */
	static ArrayList appLabels;
	static ArrayList appPackages;
	/**
	 * Indexed by the Apps grammar's id tag; slot 0 is never written in the package branch because
	 * numbering starts at 1.
	 */
	static String packageNames[];
	/**
	 * Component or package chosen for the shortcut being registered; addAppRecord stores it with
	 * the spoken name.
	 */
	static String selectedAppName;
	AppDatabase appStore;
	private ArrayList newAppCandidates;
	/**
	 * Start time of the register request; only apps launched after it are considered by
	 * findRecentAppName.
	 */
	long requestTime;
	
	// Android mode
	public AppsVoiceMode(ActivityMain parent, GrammarLoader gl) {
		// Activity constructor: unlike the service constructor it loads no grammar files itself
		// and only rebuilds the generated Apps and CustomApps grammars.
		super(parent, gl);
		this.modeIdentifier = 10005;
		this.modeName = "Apps";  // Also the grammar path
		this.appStore = parent.appDatabase;
		// Registered before the rebuilds so that grammar text sent by them can be routed back to
		// this handler.
		gl.registerHandler(this);
		this.rebuildAppsGrammar(false);
	    this.rebuildCustomAppsGrammar(); 
	}
	
	// Android service only
	public AppsVoiceMode(ContextHolder rm, GrammarLoader gl) {
		super(rm, gl);		
        this.modeIdentifier = 10005;
		this.modeName = "Apps";  // Also the grammar path
		this.appStore = rm.appDatabase;
		// Any failure here is logged and the grammars after the failing step are not loaded.
		try {             
			// Apps
            String grammarName = this.modeName + "/" + this.modeName + ".jsgf";
            appsGrammar = gl.loadGrammar(grammarName, this);
            appsGrammar.setKeywords(new String[]{"start", "open", "run", "launch", "bring"});
            this.ruleGrammars.add(appsGrammar);	            
            
            this.rebuildAppsGrammar(false);
            
            // RegisterNewApp
            grammarName = this.modeName + "/" + "RegisterNewApp" + ".jsgf";
            RuleGrammar grammar = gl.loadGrammar(grammarName, this);
            grammar.setKeywords(new String[]{"set up", "define", "register", "recognize", "assign", "create", "refresh", "display", "list", "what", "applications"});
			this.ruleGrammars.add(grammar);
			
			// Market
            grammarName = this.modeName + "/" + "Market" + ".jsgf";
            grammar = gl.loadGrammar(grammarName, this);
            grammar.setKeywords(new String[]{"market", "comment", "review", "rating", "rate", "browser", "change"});
			this.ruleGrammars.add(grammar);
			
			// CustomApps.jsgf
			this.rebuildCustomAppsGrammar();  

            // GetNewAppName.jsgf
			grammarName = this.modeName + "/" + "GetNewAppName" + ".jsgf";
			this.newAppNameGrammar = gl.loadGrammar(grammarName, this);
        	// Stays disabled until the register flow needs a spoken name; resetGrammarsRemote
        	// disables it again.
        	this.newAppNameGrammar.setEnabled(false);
            this.ruleGrammars.add(newAppNameGrammar);
            		
		} catch (Exception e) {
			rm.logMessage("Failed to load grammar: " + this.modeName + ".jsgf");
			rm.logException(e);			
		}
	}
	
	/**
	 * Writes the current time into the app's database row as its last-use value; the other update
	 * fields are passed as null.
	 */
	private void logWithTimestamp(String id) {
		String timeString = FormatUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");		
		appStore.updateApp(id, null, null, timeString);
	}
	
	/**
	 * Keeps only lowercase letters, spaces and '|'; for example "Open Maps!" gives "pen aps", so
	 * the caller must lowercase first if capitals matter.
	 */
	public String cleanSpeech(String inp) {
		StringBuffer output = new StringBuffer();
		for (char ch : inp.toCharArray()) {
			if (((ch >= 'a') && (ch <= 'z')) || (ch == ' ') || (ch == '|')) {
				output.append(ch);
			}
		}
		return output.toString();
	}
	
	/**
	 * Rebuilds appLabels and appPackages from the installed packages, sorted by lowercase label,
	 * for the on-screen list in the register flow.
	 */
	public void loadSortedAppNames() {
		PackageManager pm = null;
		if (this.parent != null) pm = this.parent.getPackageManager();
		if (this.service != null) pm = this.service.service.getPackageManager();
		List<PackageInfo> appPacks = pm.getInstalledPackages(0);		
		ArrayList appNames = new ArrayList();
		ArrayList appNamesLC = new ArrayList();
		ArrayList appPacks2 = new ArrayList();
		// Populate appNames and appNamesLC
		for (PackageInfo app : appPacks) {
			// Only list packages with a version name and an icon
			if ((app.versionName != null) && (app.applicationInfo.icon!= 0)) {
				String appName = app.applicationInfo.loadLabel(pm).toString().trim();				
				if (!appName.equals("")) {
					if (appName.indexOf(".") < 0) {	
						// Long one-word all-lowercase labels are dropped: "mylongappname" (13
						// chars) is skipped, while "Mylongappname" or "my long name" are kept.
						if ((appName.length() < 12) || (appName.indexOf(" ") > 0) || (!appName.toLowerCase().equals(appName))) {
							appNames.add(appName);
							appNamesLC.add(appName.toLowerCase());
							appPacks2.add(app.packageName);
						}
					}
				}
			}
		}
		// Sort on NamesLC
		appLabels = new ArrayList();
		appPackages = new ArrayList();
		// Selection sort: each pass finds the smallest remaining lowercase name and moves its
		// entry out of all three lists together, keeping them aligned; for
		// ["maps","camera","books"] the output order is books, camera, maps.
		while (appNamesLC.size() > 0) {
			String lastName = "";
			int j = 0;
			int index = 0;
			for (String name : (ArrayList<String>)appNamesLC) {
				// If name less than lastName
				if ((name.compareTo(lastName) < 0) || (lastName.equals(""))) {
					lastName = name;
					index = j;
				}
				j++;
			}
			appLabels.add(appNames.get(index));
			appPackages.add(appPacks2.get(index));
			appNamesLC.remove(index);
			appNames.remove(index);
			appPacks2.remove(index);
		}	
	}
	
	/**
	 * Produces the AppsAll grammar text by splicing one alternative per app into the AppsTemplate
	 * asset. Entries come either from the installed packages (also rewriting the app database) or
	 * from the cached database rows.
	 */
	public void rebuildAppsGrammar(boolean packageNamesChanged) {
        // Load grammar template
        StringBuffer template = new StringBuffer();
        // If the asset can't be read, the exception is swallowed and the template is left empty or
        // partial.
        try {
            InputStream is = this.getAssets().open(this.modeName + "/" + "AppsTemplate.jsgf");
            InputStreamReader ir = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(ir, 1024);
            String line = br.readLine();
            while (line != null) {
            	template.append(line);
                template.append("\n");
                line = br.readLine();
            }
        }
        catch (Exception e) {            	
        }
        String templateString = template.toString();
        
		// Should we refresh package names?
        String lastRefresh = this.currentState.getSetting("LastAppListRefresh");
        // A missing or empty LastAppListRefresh setting forces a rebuild from the installed
        // packages.
        if ((lastRefresh == null) || (lastRefresh.equals(""))) {
        	packageNamesChanged = true;        	        
        }	
        else {
        	long dtLastRefresh = Long.valueOf(lastRefresh);
        	// Refresh at least once a week
        	if ((System.currentTimeMillis() - dtLastRefresh) > 604800000L) {
        		packageNamesChanged = true;
        	}
        }
              
    	// Build Apps grammar string
		StringBuffer appNameList = new StringBuffer();
    	boolean foundVoiceSearch = false;
	    int appNumber = 1;
    	
		// Read AppName table and build grammar
		ArrayList appEntries;
		// Each row is read as [0] numeric id, [1] grammar name, [2] package name.
		appEntries = this.appStore.queryApps("", null);		
		
		// Should we just dump the table and rebuild it?
		if (appEntries.size() == 0) packageNamesChanged = true; 

		// Load apps by package name        	        			
		if (packageNamesChanged) {
			this.appStore.queryApps("AppName='DUMMY'", null);
    		// Dump appStore
    		if (parent != null) {
    			this.appStore.deleteApp((String)null);
     	        this.currentState.storeValue("LastAppListRefresh", Long.toString(System.currentTimeMillis()));
    		}
    		
    		PackageManager pm = null;
    		if (this.parent != null) pm = this.parent.getPackageManager();
    		if (this.service != null) pm = this.service.service.getPackageManager();
    		List<PackageInfo> appPacks = pm.getInstalledPackages(0);
    		// One extra slot because ids start at 1; e.g. 40 packages gives indices 0..40.
    		this.packageNames = new String[appPacks.size() + 1];

    		for (PackageInfo app : appPacks) {
    			// Only list packages with a version name and an icon
    			if ((app.versionName != null) && (app.applicationInfo.icon!= 0)) {
    				String appName = app.applicationInfo.loadLabel(pm).toString().trim();				
    				if (!appName.equals("")) {
    					if (appName.indexOf(".") < 0) {	
    						// Unlike loadSortedAppNames, this filter has no lowercase check, so
    						// long one-word lowercase labels can still be excluded only by the
    						// length test.
    						if ((appName.length() < 12) || (appName.indexOf(" ") > 0)) {
        	    				// Add app display name to grammar list				
        		    			appName = appName.toLowerCase().replace("&", "and");  // Avoids parse crashes
                                // For example "Maps - Navigation" is lowercased and cut to "maps "
                                // before cleanName.
                                int dashPos = appName.indexOf("-"); // Do not parse past first dash
                                if (dashPos > 0) {
                                    appName = appName.substring(0, dashPos);
                                }    		    			
        						String appName2 = FormatUtils.cleanName(appName.replace("|", " | "));
        						if (!appName2.equals("")) {
        							String packageName = app.packageName;
                                	if (appNameList.length() > 0) appNameList.append(" |\n");
        		    				appNameList.append("( ");
        		            		appNameList.append(appName2);
        		                	// Each alternative reads "( name ) { this.id = "n"; }" and is
        		                	// joined by " |" plus newline; n is the index later used in
        		                	// packageNames.
        		                	appNameList.append(" ) { this.id = \"" + Integer.toString(appNumber) + "\"; } ");		                	
                            		// packageNames index and appNumber advance together, and only
                            		// for names that survive cleaning, so ids stay dense.
                            		this.packageNames[appNumber] = packageName;
      								// Save to app grammar database
                                	if (this.parent != null) {
        								appStore.insertApp(appName2, packageName, null);
                                	}	    				
        							if (packageName.equals("com.google.android.voicesearch")) {
        								foundVoiceSearch = true;
        							}
        							if (appName2.equals("ebay")) ActivityMain.ebayInstalled = true;
        							if (appName2.equals("kayak")) ActivityMain.kayakInstalled = true;
        							if (appName2.equals("calendar")) ActivityMain.calendarPackage = this.packageNames[appNumber];
        		                	appNumber++;
        		    			}
    						}
    					}
    				}
    			}
    		}
		}
		else {
    		// packageNamesChanged = false
    		this.packageNames = new String[appEntries.size() + 1];
    		// Cached rows reuse their stored id as the tag, so packageNames is indexed by the
    		// database id rather than by position.
    		for (String[] appEntry : (ArrayList<String[]>)appEntries) {
    			if (appEntry[1].trim().length() > 0) {		    			
    				if (appNameList.length() > 0) appNameList.append(" |\n");
    				appNameList.append("( ");
            		appNameList.append(appEntry[1]);
                	appNameList.append(" ) { this.id = \"" + appEntry[0] + "\"; } ");		                	
                	this.packageNames[Integer.parseInt(appEntry[0])] = appEntry[2];
                	// Special flags
        			if (appEntry[2].equals("com.google.android.voicesearch")) {
        				foundVoiceSearch = true;
        			}					    				
    				if (appEntry[1].equals("ebay")) ActivityMain.ebayInstalled = true;
    				if (appEntry[1].equals("kayak")) ActivityMain.kayakInstalled = true;
            		if (appEntry[1].equals("calendar")) ActivityMain.calendarPackage = appEntry[2];                	
    			}
    		}			                            	
		}
		if (this.parent != null) {			
			// When the voice search package is missing, the refresh time is cleared so the next
			// rebuild reads the installed packages again.
			if (!foundVoiceSearch) {
				ActivityMain.voiceSearchInstalled = "false";
				currentState.storeValue("LastAppListRefresh", "");
			}
			else {
				ActivityMain.voiceSearchInstalled = "true";
			}
		}
		// Fix special case of empty grammar
		String appNameListString = appNameList.toString();
		// An empty alternatives list would leave the rule without content, so the placeholder word
		// is kept.
		if (appNameListString.trim().equals("")) {
			appNameListString = "dummy";
		}
		
		// Insert into template
		StringBuffer appName3 = new StringBuffer();
		// pos points at the "d" of "( dummy"; the text before it is kept, the list goes in, and
		// pos + 5 skips the five letters of "dummy". For "<apps> = ( dummy );" the result is
		// "<apps> = ( a | b );".
		int pos = templateString.indexOf("( dummy") + 2;
		appName3.append(templateString.substring(0, pos));
		appName3.append(appNameListString);
		appName3.append(templateString.substring(pos + 5));
		
        // Remove previous grammar from service
        if (this.service != null) {
        	// Removing the old AppsAll grammar first keeps ruleGrammars from holding one stale
        	// copy per rebuild.
        	if ((this.appsAllGrammar != null) && (this.ruleGrammars.indexOf(this.appsAllGrammar) >= 0)) {
        		this.ruleGrammars.remove(this.appsAllGrammar);
        	}			
        }

		// Load grammar
		// Android
		if (this.service == null) {
			// Moto
			if (ActivityMain.isMotorola && ActivityMain.motorolaParserFound) {
	            // With the parser already available the text is sent on the calling thread;
	            // otherwise it goes through the background thread below.
	            parser.sendGrammar("AppsAll.jsgf", appName3.toString(), this, new String[]{"start", "open", "run", "launch", "bring"});	
			}
			else {
				final GrammarLoader gl = parser;
				final String gs = appName3.toString();
		  	    // A Motorola phone polls every 3 s until its parser is found; other phones send the
		  	    // grammar to the service at once.
		  	    new Thread(new Runnable() { 
		  	        public void run() {
		  	        	AppsVoiceMode vm = AppsVoiceMode.this;
		  	        	// Wait for the Motorola parser before sending the grammar
		  	        	while (ActivityMain.isMotorola && !ActivityMain.motorolaParserFound) {
		  	        		try {Thread.sleep(3000);
		  	        		} catch (Exception ex) {}
		  	        	}
			            gl.sendGrammar("AppsAll.jsgf", gs, vm, new String[]{"start", "open", "run", "launch", "bring"});	
		  	        }
		  	    }).start();
			}
		}
		// Service
		else {
			// Load grammar			
			// Set up for rule callback
			try {			    
		        // Keywords are set after loading, with the same list used in the activity branch.
		        this.appsAllGrammar = parser.loadGrammarText("AppsAll.jsgf", appName3.toString(), this);
		        this.appsAllGrammar.setKeywords(new String[]{"start", "open", "run", "launch", "bring"});
	            this.ruleGrammars.add(appsAllGrammar);
			}
			catch (Exception e) {
				println("Failed to load grammar: AppsAll.jsgf");
				println(e.getLocalizedMessage());
				this.appsAllGrammar = null;
			}
		}
	}
	
    /**
     * Fills appLabels with at most one launched component; when the last two launches share a
     * package, the earlier one is chosen. For ["com.a/.Main", "com.a/.Splash"] the result is
     * "com.a/.Main".
     */
    public void findRecentAppName() {
    	// Find the most recently launched application name
    	appLabels = new ArrayList();
    	LogcatAppParser.activity = this.parent;
    	// Only launches after requestTime are returned, so the request time must be set before
    	// this call.
    	ArrayList pkgs = LogcatAppParser.getLaunchedApps(this.requestTime);
    	if (pkgs.size() >= 1) {
    		String tryPkg = (String)pkgs.get(pkgs.size() - 1);
    		int ix = tryPkg.indexOf("/");
    		if (ix > 0) {
    			String tryPkgBase = tryPkg.substring(0, ix);
        		if (pkgs.size() > 1) {
    	    		String tryPkg2 = (String)pkgs.get(pkgs.size() - 2);
    	    		if (tryPkg2.startsWith(tryPkgBase)) tryPkg = tryPkg2;    			
        		}
    		}
    		appLabels.add(tryPkg);
    	}	
    }
    
    /**
     * Stores the spoken name against selectedAppName, so selectedAppName must already be set; the
     * CustomApps grammar is then rebuilt to include the new entry.
     */
    public void addAppRecord(String textString) {
		EntryDatabase cw = new EntryDatabase(this.parent);
		if (cw.insertEntry(textString, selectedAppName, null) < 1) {
 			parent.logMessage("Failed to create Applications record");
 		}
 		cw.reset();
 		cw.close();    	
 		rebuildCustomAppsGrammar();    	
    }
	
	/**
	 * Rebuilds the CustomApps grammar from every shortcut row and refreshes appEntries, whose
	 * positions become the appid tags.
	 */
	public void rebuildCustomAppsGrammar() {
        // The old grammar is dropped first so that a rebuild leaves one copy in ruleGrammars.
        if ((this.customAppsGrammar != null) && (ruleGrammars.indexOf(customAppsGrammar) >= 0)) {
        	ruleGrammars.remove(customAppsGrammar);
        }			

        EntryDatabase cw = null;
	    if (parent != null) cw = new EntryDatabase(parent);
	    if (service != null) cw = new EntryDatabase(service.service);
		appEntries = cw.queryEntries("", null);
		cw.reset();
		cw.close();
 		
        // Load grammar template
        StringBuffer template = new StringBuffer();
        try {
            InputStream is = this.getAssets().open(this.modeName + "/" + "CustomAppsTemplate.jsgf");
            InputStreamReader ir = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(ir, 1024);
            String line = br.readLine();
            while (line != null) {
            	template.append(line);
                template.append("\n");
                line = br.readLine();
            }
        }
        catch (Exception e) {            	
        }
        String templateString = template.toString();

		// Insert entry strings
		StringBuffer entries = new StringBuffer();
		// Copies the template up to eight characters past the start of "( dummy" (its seven
		// characters plus the next one) and appends each entry after it with a leading " | ", so
		// "dummy" stays as the first alternative.
		int pos = templateString.indexOf("( dummy") + 8;
		entries.append(templateString.substring(0, pos));
		int idNumber = 0;
		for (String[] entry : (ArrayList<String[]>)appEntries) {
			// Rows without a name or path get no alternative, but idNumber still advances below so
			// each appid equals the row's index in appEntries; e.g. with row 1 skipped, row 2 gets
			// appid "2".
			if ((entry[1] != null) && (entry[2] != null)) {
				String entry1 = FormatUtils.cleanName(entry[1].toLowerCase());
				if (!entry1.equals("")) {
					entries.append(" | ");
					entries.append("( ");
					entries.append(entry1);
					entries.append(" ) { this.appid = \"" + Integer.toString(idNumber) + "\"; } ");
				}
    		}
			idNumber++;
		}
		entries.append(templateString.substring(pos));
		templateString = entries.toString();

		// Create grammar
		if (!templateString.equals("")) {
			// Load grammar
			if (service != null) {
				// Set up for rule callback
				try {			    
				    this.customAppsGrammar = parser.loadGrammarText("CustomApps.jsgf", templateString, this);
			        this.ruleGrammars.add(customAppsGrammar);
				}
				catch (Exception e) {
					println("Failed to load grammar: CustomApps.jsgf");
					println(e.getLocalizedMessage());
					this.customAppsGrammar = null;
				}
			}
			else {
				// Android
				// Moto
				if (ActivityMain.isMotorola && ActivityMain.motorolaParserFound) {
		            // Custom entries are sent without keywords, unlike AppsAll.
		            parser.sendGrammar("CustomApps.jsgf", templateString, this, null);	
				}
				else {
					// Other
					final GrammarLoader gl = parser;
					final String gs = templateString;
			  	    new Thread(new Runnable() { 
			  	        public void run() {
			  	        	AppsVoiceMode vm = AppsVoiceMode.this;
			  	        	// Wait for the Motorola parser before sending the grammar
			  	        	while (ActivityMain.isMotorola && !ActivityMain.motorolaParserFound) {
			  	        		try {Thread.sleep(3000);
			  	        		} catch (Exception ex) {}
			  	        	}								
				            gl.sendGrammar("CustomApps.jsgf", gs, vm, null);	
			  	        }
			  	    }).start();			
				}
			}				
		}
	}    

	/**
	 * Deletes the shortcut by its id column and rebuilds CustomApps so the removed name stops
	 * matching.
	 */
	public void removeAppRecord(String phoneID) {
		EntryDatabase cw = new EntryDatabase(parent);
		if (cw.deleteEntry(phoneID) < 1) {
 			parent.logMessage("Failed to delete Application shortcut");
 		}
 		cw.reset();
 		cw.close();    	
 		rebuildCustomAppsGrammar();    	
	}

    @Override
    public void handleReturnFromOtherActivity() {
    	try {
	    	if ((this.pendingRequest == null) || (this.pendingRequest.equals("RequestRegisterApp"))) {
	    		if (this.pendingRequest == null) { 
	    			this.pendingRequest = "RequestRegisterApp";
	    			// Time of the register request
	        		try {
	        			this.requestTime = Long.parseLong(this.parent.settings.getSetting("fromRequestAppTime"));
	        		}
	        		catch (Exception ex) {
	        			// Without a saved request time there is nothing to look up, so the method
	        			// returns without responding.
	        			return;
	        		}
	    		}
	    		this.findRecentAppName();
	    		// Exactly one recent launch means the app is known, so the mode switches to asking
	    		// for its spoken name; otherwise the user is asked to register one.
	    		if (this.appLabels.size() == 1) {
	    			// Set selectedAppName
	    			selectedAppName = (String)appLabels.get(0);
	    	         String responseString = getResponse(this.modeName + "/" + this.pendingRequest, 1);	         
	    	         // Only the name grammar stays enabled, so the next utterance can match just
	    	         // the GetNewAppName rule.
	    	         if (this.appsGrammar != null) {this.parser.setGrammarEnabled(this, appsGrammarKey, false);}
	    	         if (this.appsAllGrammar != null) {this.parser.setGrammarEnabled(this, appsAllGrammarKey, false);}
	    	         if (this.customAppsGrammar != null) {this.parser.setGrammarEnabled(this, customAppsGrammarKey, false);}
	    	         this.parser.setGrammarEnabled(this, newAppNameGrammarKey, true);
	    	         this.parser.setActiveGrammar(this, newAppNameGrammarKey);
	    	         this.parser.setExpectedRule(this, "GetNewAppName");
	    	      	 this.parent.respond(responseString, this.modeIdentifier);        		
	    		}
	    		else {
	    	    	// Ask user to register a new app
	    	         String responseString = getResponse(this.modeName + "/" + this.pendingRequest, 3);	         
	    	         this.parent.respond(responseString, 0);
	    		}
	    	}
    	}
    	catch (Exception ex) {
    		this.parent.logException(ex);
    	}
    }
    
	@Override
	public void listItemSelected(String selection, String remark, int index) {
		String responseString;
		if (selection.equals("appNames")) {
        	// The index is valid only while appEntries matches the list shown by DisplayAppList.
        	String[] appEntry = (String[])this.appEntries.get(index);
        	// Delete or Update application shortcut
        	if (remark.equals("delete")) {
        		responseString = getResponse(this.modeName + "/" + this.modeName, 0);
        		responseString = responseString.replace("&appName", appEntry[1]);
        		this.removeAppRecord(appEntry[0]);
        		this.parent.respond(responseString, 10000);
        	}
        	else {
        		// Launch the application
        		String appPath = appEntry[2];
        		String appPackage = appPath;
        		// Splits a stored path into package and class. "com.a/.Main" gives "com.a" and
        		// "com.a.Main". "com.a/com.a.Main" gives "com.a" and "com.a.Main". A plain package
        		// "com.a" starts its launcher activity.
        		int dotPos = appPath.lastIndexOf("/.");
        		int slashPos = appPath.lastIndexOf("/");
        		int periodPos = appPath.lastIndexOf(".");
        		if (dotPos >= 0) {
        			appPackage = appPath.substring(0, dotPos);
        			appPath = appPath.replace("/", "");
        		}
        		else if (slashPos >= 0) {
        			appPackage = appPath.substring(0, slashPos);
        			appPath = appPath.substring(slashPos + 1);
        		}
        		else if (periodPos >= 0) {
        			appPackage = appPath.substring(0, periodPos);
        		}
        		Intent intent;
        		try {
	        		intent = new Intent("android.intent.action.MAIN");
	        		intent.setComponent(new ComponentName(appPackage, appPath));
	        		// With no slash the explicit component is replaced by the package's launcher
	        		// intent; a missing launcher falls into the catch below and gives the
	        		// StartFail response.
	        		if (slashPos < 0) intent = this.parent.getPackageManager().getLaunchIntentForPackage(appPath);
	    			this.parent.launchIntent(intent);
	    			responseString = getResponse(this.modeName + "/" + "StartApp", -1);
        		}
        		catch (Exception ex) {
        			responseString = getResponse(this.modeName + "/" + "StartFail", 0);
        		}
        		responseString = responseString.replace("&appname", appEntry[1]);
        		this.parent.respond(responseString, 0);
        	}
		}
		
        // Request to register a new app       	
		if (selection.equals("GetNewAppName")) {
          	int responseCode;
          	// The last list entry is handled as the cancel choice: the mode stays on the name
          	// grammar and asks again.
          	if (index == (this.newAppCandidates.size() - 1)) {
          		// Cancel
        		this.parser.setActiveGrammar(this, newAppNameGrammarKey);
        		this.parser.setGrammarEnabled(this, newAppNameGrammarKey, true);
        		this.parser.setExpectedRule(this, selection);
            	responseCode = this.modeIdentifier;
	            responseString = getResponse(this.modeName + "/" + this.modeName, 2);         	
          	}
          	else {
	    		parent.setListenMode(0);	
	         	// Test for "try any"	          		
           		String appName = (String)this.newAppCandidates.get(index);
           		// A candidate that is null or the text "null" is the "try any" choice and stores
           		// no shortcut.
           		if ((appName != null) && !appName.equals("null")) {
               		// Add entry
            		this.addAppRecord(appName);        		        		
	        		responseString = getResponse(this.modeName + "/" + this.pendingRequest, 2);
           		}	
          		else {
            		// Try any
	                responseString = getResponse(this.modeName + "/" + this.pendingRequest, 4);	   
          		}
	        	
        		// End of the register flow: the main grammars come back and the pending request,
        		// expected rule and active grammar are cleared.
        		if (appsGrammar != null) {parser.setGrammarEnabled(this, appsGrammarKey, true);}
        		if (this.appsAllGrammar != null) {parser.setGrammarEnabled(this, appsAllGrammarKey, true);}
        		if (this.customAppsGrammar != null) {parser.setGrammarEnabled(this, customAppsGrammarKey, true);}
        		this.pendingRequest = null;
	        	parser.setExpectedRule(this, null);
	    		parser.setActiveGrammar(this, null);
	    		responseCode = 10000;
          	}
		 	// Speak choice	          	
          	parent.respond(responseString, responseCode);

		}
        	    
        // Request to select application
		if (selection.equals("selectApplication")) {
          	// Removes the app list from the display, assuming it holds the last appPackages.size()
          	// items; with last index 20 and 5 apps, items 16 to 20 are removed.
          	this.parent.removeListItems(this.parent.getLastIndex() - this.appPackages.size() + 1, this.appPackages.size());
           	// appPackages is aligned with the displayed labels, so the chosen index gives the
           	// package to register.
           	AppsVoiceMode.selectedAppName  = (String)this.appPackages.get(index);
    		 // Set next mode  	    		
	         responseString = getResponse(this.modeName + "/" + this.pendingRequest, 1);	         
	         if (this.appsGrammar != null) {this.parser.setGrammarEnabled(this, appsGrammarKey, false);}
	         if (this.appsAllGrammar != null) {this.parser.setGrammarEnabled(this, appsAllGrammarKey, false);}
	         if (this.customAppsGrammar != null) {this.parser.setGrammarEnabled(this, customAppsGrammarKey, false);}
	         this.parser.setGrammarEnabled(this, newAppNameGrammarKey, true);
	         this.parser.setActiveGrammar(this, newAppNameGrammarKey);
	         this.parser.setExpectedRule(this, "GetNewAppName");
	      	 this.parent.respond(responseString, this.modeIdentifier);
		}				
		// Called for every selection, including ones that match no branch above.
		this.parent.listSelectionDone(this, selection);
	}

    @Override
    public boolean processParseResults(String parse, Vector parses, boolean endOfSpeech) {
    	boolean result = true;
    	// Recognized text to show after processing
    	String shownParse = "";
		String responseStrings = "I'm sorry can you say that again?";
        int modeAfterResponse = this.modeIdentifier;		
		String action = "";
		if (endOfSpeech) {
			// At the end of speech the default mode becomes -1, which makes an unmatched utterance
			// return false below.
			modeAfterResponse = -1;
		}
		
    	for (Iterator i = parses.iterator(); i.hasNext();) {
        	RuleParse rp = (RuleParse)i.next();
            if (!checkRuleParse(rp)) continue;
            String ruleName = rp.getRuleName().getSimpleRuleName();
            action = (String)parser.getTagValue("action", rp);
            String rID = (String)parser.getTagValue("responseID", rp);
            
            String cancelText = (String)parser.getTagValue("cancel", rp);
		    // A cancel tag ends processing at once with mode 10000 and a cleared active grammar.
		    if (cancelText.equals("cancel")) {
			    responseStrings = getResponse(this.modeName + "/" + this.modeName, 3);
	        	parser.setActiveGrammar(this, null);
	            modeAfterResponse = 10000;
	            break;
		    }
        	if (action.equals("StartApp")) {
	        	String appname = (String)parser.getTagValue("appname", rp);
	            String apppath = (String)parser.getTagValue("apppath", rp);
	        	String idNumberStr = (String)parser.getTagValue("id", rp);
	        	String appid = (String)parser.getTagValue("appid", rp);
	        	// The HOME path shows the home screen instead of launching a package.
	        	if (apppath.equals("HOME")) {
			    	this.logHistory("show the home screen", parse);
		        	this.parent.showHomeScreen();
        			responseStrings = getResponse(this.modeName + "/" + rID, -1);
        			responseStrings = subValues(responseStrings, rp);
		        	modeAfterResponse = 0;
	        	}
	        	else if (!appname.equals("null")) {
        			responseStrings = getResponse(this.modeName + "/" + rID, -1);
        			responseStrings = subValues(responseStrings, rp);
	        		// A numeric id comes from the AppsAll grammar and indexes packageNames; if it
	        		// is empty, the match came from CustomApps or from a fixed path in a grammar
	        		// file.
	        		if (!idNumberStr.equals("")) {
		        		int idNumber = Integer.parseInt(idNumberStr);
	    				String appPackage = this.packageNames[idNumber];	        		
			        	try {
	    					Intent intent = null;
	    					if (this.parent != null) intent = this.parent.getPackageManager().getLaunchIntentForPackage(appPackage);
	    					if (this.service != null) intent = this.service.service.getPackageManager().getLaunchIntentForPackage(appPackage);
	    					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
	    						    | Intent.FLAG_ACTIVITY_SINGLE_TOP |								
	    						    Intent.FLAG_ACTIVITY_NEW_TASK);
	    					// Launching voice search clears the response so nothing is spoken over
	    					// it.
	    					if (appname.equals("voice search")) responseStrings = "";
	    					if (this.parent != null) {
	    						// Dialog
	    						if (this.parent.launchIntent(intent)) {
	    							modeAfterResponse = 0;
	    							this.logWithTimestamp(idNumberStr);
	    					    	this.logHistory("open " + appname, parse);
	    						}
	    						else {
	    							responseStrings = getResponse(this.modeName + "/" + this.modeName, 4);
	    							modeAfterResponse = 0;
	    						}
	    					}
	    					// Service
	                		if (this.service != null) {
								this.service.service.startActivity(intent);
	                            modeAfterResponse = 0;
		    					this.logWithTimestamp(idNumberStr);
		    			    	this.logHistory("open " + appname, parse);
	            		    }				
	        			}
			    		catch (Exception e) {
		                  	modeAfterResponse = -1;
		                  	if (this.parent != null) {
		                  		this.parent.logMessage("Apppath=" + apppath);
		                  		this.parent.logMessage("Apppackage=" + appPackage);
		                  		this.parent.logMessage(e.getLocalizedMessage());
		                  	}
		                  	if (this.service != null) service.logException(e);				    
			    		}
	        		}
	        		else {
	        			if (!appid.equals("")) {
			        		int idNumber = Integer.parseInt(appid);
			        		// An appid beyond the current appEntries, e.g. after entries were
			        		// deleted, makes the whole call return false with nothing spoken.
			        		if (idNumber >= this.appEntries.size()) return false;
			        		apppath = ((String[])this.appEntries.get(idNumber))[2];
	        			}				
	        			String packagename = "";
	        			// Paths are split as in listItemSelected; a path without a slash is
	        			// treated as a package whose launcher activity is started.
	        			if (apppath.contains("/")) {
		        			int dotPos = apppath.lastIndexOf("/.");
		        			int slashPos = apppath.lastIndexOf("/");
		        			int periodPos = apppath.lastIndexOf(".");	        			
		        	 		if (dotPos >= 0) {
		        				packagename = apppath.substring(0, dotPos);
		        				apppath = apppath.replace("/", "");
		        			}
		        			else if (slashPos >= 0) {
		        				packagename = apppath.substring(0, slashPos);
		        				apppath = apppath.substring(slashPos + 1);
		        			}
		        			else if (periodPos >= 0) {
			        			packagename = apppath.substring(0, periodPos);
		        			}
		        			else packagename = apppath;
	        			}
	        			else {
	        				// Plain package name: launch its default activity
	        				packagename = apppath;
	        				apppath = "";
	        			}
			    		try {
			    			if (appname.equals("voice search")) responseStrings = "";
			    			Intent intent = null;
			    			if (apppath.equals("")) {
	 	    					if (this.parent != null) intent = this.parent.getPackageManager().getLaunchIntentForPackage(packagename);
	    						if (this.service != null) intent = this.service.service.getPackageManager().getLaunchIntentForPackage(packagename);
			    			}
			    			else {
			    				intent = new Intent("android.intent.action.MAIN");
				    			intent.setComponent(new ComponentName(packagename, apppath));
			    			}
		    				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
		    					    | Intent.FLAG_ACTIVITY_SINGLE_TOP |								
		    					    Intent.FLAG_ACTIVITY_NEW_TASK);
	    					// Dialog
	    					if (this.parent != null) {
	    						if (this.parent.launchIntent(intent)) {
	    							modeAfterResponse = 0;
			    			    	this.logHistory("open " + appname, parse);
	    						}
	    						else {
	    							responseStrings = getResponse(this.modeName + "/" + this.modeName, 4);
	    							modeAfterResponse = 0;
	    						}
	    					}
	    					// Service
	                		if (this.service != null) {
	                			this.service.service.startActivity(intent);
	    						modeAfterResponse = 0;
			    			    this.logHistory("open " + appname, parse);
	            		    }
		    		    }		    				    		
				    	catch (Exception e) {
		                  	// Ignore load errors for motorola packages
				    		if (packagename.indexOf("motorola") >= 0) {
				    			if (this.parent != null) {
				    				this.parent.logMessage("Ingoring error loading: " + apppath);
				    			}
		                  		responseStrings = "";
		                  		modeAfterResponse = -1;
				    		}
				    		else {
			                  	responseStrings = getResponse(this.modeName + "/" + "StartFail", 0);
			                  	responseStrings = subValues(responseStrings, rp);
			                  	modeAfterResponse = 10000;
				    		}
				    	}	    		
	        		}
	        		shownParse = parse;
	        		break;
	        	}
	        	// Reached when appname is "null" and the path isn't HOME; the loop goes on to the
	        	// next parse.
	        	shownParse = parse;
        	}
	        // Starts the register flow from speech: the sorted app list is shown and its selection
	        // comes back to listItemSelected as "selectApplication".
	        if (action.equals("RequestRegisterApp")) {
	        	// Build list
	        	this.loadSortedAppNames();
	        	// Tell user to select an application name
	        	responseStrings = getResponse(this.modeName + "/" + action, 5);
	        	modeAfterResponse = 0;
	        	this.parent.showCommandText(parse, 1);
	        	this.parent.respond(responseStrings, 0);
	        	this.parent.displayList(appLabels, 6, this, "selectApplication");
	        	this.pendingRequest = action;
    			responseStrings = "";
	    		shownParse = "";
	    		break;
	        }	        
        	// Process rule result
        	if (ruleName.equals("GetNewAppName") && (this.pendingRequest != null) && this.pendingRequest.equals("RequestRegisterApp")) {
	        	// Convert to list of possible app names
        		this.newAppCandidates = FormatUtils.cleanResults(this.parent.recognitionResults);
    			responseStrings = getResponse(this.modeName + "/" + this.modeName, 1);
             	parser.setActiveGrammar(this, null);
	        	modeAfterResponse = 0;
	        	this.parent.respond(responseStrings, 0);	             	
                // Falls back to the raw recognition results when cleaning returns null.
                if (this.newAppCandidates == null) {
                	this.newAppCandidates = this.parent.recognitionResults;
                }	                    
        		this.parent.needsTryAny = true;  // Need try any on this list
                this.addTryAgainMsg(this.newAppCandidates);
                this.parent.displayList(this.newAppCandidates, 6, this, ruleName);
	            responseStrings = "";
        		shownParse = "";
        		break;
    		}	        	
    		if (action.equals("RefreshAppList")) {
             	responseStrings = getResponse(this.modeName + "/" + rID, 0);
             	responseStrings = subValues(responseStrings, rp);
             	modeAfterResponse = 0;
             	// Reset the applications grammar
				(new Thread(new Runnable() { 
	    			public void run() {
	    	            try {Thread.sleep(2000);} catch (Exception ex) {}
	    	            AppsVoiceMode.this.rebuildAppsGrammar(true);
	    	             String responseString = getResponse(AppsVoiceMode.this.modeName + "/" + rID, 1);
	    	             AppsVoiceMode.this.parent.respond(responseString, 0);    	             
	    	        }
	    	    })).start();
	    		shownParse = parse;
	    		break;
    		}
    		if (action.equals("DisplayAppList")) {
             	responseStrings = getResponse(this.modeName + "/" + rID, 0);
	            modeAfterResponse = 0;
	    		EntryDatabase cw = new EntryDatabase(this.parent);
    			// appEntries is reloaded so list indices from this display match the rows used by
    			// listItemSelected.
    			this.appEntries = cw.queryEntries("", null);
    			ArrayList appNames = new ArrayList();
    			for (String[] appEntry : (ArrayList<String[]>)this.appEntries) appNames.add(appEntry[1]);
    			if (appNames.size() == 0) {
    				responseStrings = getResponse(this.modeName + "/" + rID, 1);	                            
    			}
    			this.parent.showCommandText(parse, 1);	
                this.parent.respondAndList(responseStrings, 0, 1);	
                this.parent.displayList(appNames, 6, this, "appNames");
	        	cw.reset();
	        	cw.close();	        	
    			responseStrings = "";
        		shownParse = "";
        		break;
    		}
    		if (action.equals("SearchMarket")) {
    	    	String appName = (String)this.parser.getTagValue("appname", rp);	             	
    	    	String appID = (String)this.parser.getTagValue("appID", rp);
    	    	// Only ids ending in "intern" or "free" are rewritten for the running edition.
    	    	if (appID.endsWith("intern") || appID.endsWith("free")) {
    	    		if (ActivityMain.isAvxEdition) {
    					// Replaces the last dotted segment: "a.b.intern" gives "a.b.avx", or
    					// "a.b.avxfree" in the free edition.
    					String idRoot = appID.substring(0, appID.lastIndexOf("."));	        					
        				if (ActivityMain.isFreeEdition) appID = idRoot + ".avxfree";
        				else appID = idRoot + ".avx";
    	    		}
    	    		else if (ActivityMain.isEvanEdition) {
    					// Drops the last seven characters, which for an id ending ".intern" is
    					// exactly that suffix: "a.b.intern" gives root "a.b".
    					String idRoot = appID.substring(0, appID.length() - 7);	        					
        				if (ActivityMain.isFreeEdition) appID = idRoot + ".evanintern";
        				else appID = idRoot + ".evan";	    	    			
    	    		}
    	    		else {
    	    			if (!ActivityMain.isFreeEdition) appID = appID.substring(0, appID.length() - 7);
    	    		}
    	    	}
                Uri uri = Uri.parse("market://search?q=pname:" + appID);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    		    this.parent.launchIntent(intent);
           		this.pendingRequest = null;
    	    	responseStrings = getResponse(this.modeName + "/" + rID, -1);
    	    	responseStrings = subValues(responseStrings, rp);
    	    	responseStrings = responseStrings.replace("&appname", appName);
             	modeAfterResponse = 0;
             	shownParse = parse;
             	break;
    		}
    	}
    	// From here on parse holds only the text to display; branches that display text themselves
    	// left it empty.
    	parse = shownParse;
    
    	// In the activity every call ends any name prompt: the name grammar is disabled and the
    	// main grammars come back if the Apps grammar was off.
    	if (this.parent != null) {
			// Turn off get new app name    	
			this.parser.setGrammarEnabled(this, newAppNameGrammarKey, false);
			if (!this.parser.isGrammarEnabled(this, appsGrammarKey)) {
	    		this.parser.setGrammarEnabled(this, appsGrammarKey, true);
	    		this.parser.setGrammarEnabled(this, appsAllGrammarKey, true);
	    		this.parser.setGrammarEnabled(this, customAppsGrammarKey, true);
			}
	    	this.parser.setExpectedRule(this, null); 
    	}
		
    	// Speak response
    	if (endOfSpeech && (modeAfterResponse == -1)) {
    		result = false;
    	}
    	else {
			// Show the recognized text
			if (!parse.equals("") && (this.parent != null)) {
				this.parent.showCommandText(parse, 1);
			}
			if (!responseStrings.equals("")) {
				if (this.parent != null) this.parent.respond(responseStrings, modeAfterResponse);
				// The service speaks through its own speech call instead of respond, with this
				// handler as the listener.
				if (this.service != null) this.service.service.speakWithListener(responseStrings, 0, this);
			}
    	}
    	return result;
    }
    
    @Override
    public void resetGrammarsRemote() {
    	super.resetGrammarsRemote();    	
       	this.newAppNameGrammar.setEnabled(false);
    }	
}
