/*
 * Drives spoken control and setup of switchable devices, relay controllers, zones and scenes. A
 * spoken "turn on/off" request is resolved through a generated device-list grammar to a stored
 * record ID. sendCommandToDevice and sendDeviceCommand turn that record into a hex command string,
 * send it through DeviceStore and may schedule a later turn-off alarm. Setup is a chain of spoken
 * prompts and on-screen choice lists: processParseResults handles each recognized answer and
 * filters the recognizer's alternatives into candidates, and listItemSelected takes the user's
 * pick and arms the next prompt with parser.setAction and setExpectedRule. Fields such as
 * listType, candidates, deviceId, relayRows, selectedIndex and sceneIndex carry state between
 * these two methods, so each step relies on the step before it having filled them, and every
 * change to stored records is followed by rebuildGrammar.
 */
package com.mellano.voicerec;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

/**
 * Records are handled as String arrays, and this class reads them the same way throughout: index 0
 * is the record ID, 1 the controller address, 2 the device key, 3 the name, 4 the type ("EZIO40",
 * "Zone", "Scene" or another), 5 to 7 the colon-separated relay names, relay states and turn-off
 * seconds, and 8 the semicolon-delimited member IDs of a scene.
 */
public class InsteonMode extends VoiceRecognitionHandler  {

	/**
	 * One grammar per setup question. The service constructor loads these disabled and
	 * resetGrammarsRemote switches them off again; the activity constructor never loads them, so
	 * there they stay null.
	 */
	RuleGrammar getNewDeviceNameGrammar;
	RuleGrammar getNewDeviceIdGrammar;
	RuleGrammar getNewRelayNameGrammar;
	RuleGrammar getRelayOnOrOffGrammar;
	RuleGrammar getTurnOffTimeGrammar;
	RuleGrammar getIpAddressGrammar;
	RuleGrammar getServerPortGrammar;
	RuleGrammar getNewZoneIdGrammar;
	RuleGrammar getNewZoneNameGrammar;
	RuleGrammar getNewSceneNameGrammar;
	
	/**
	 * Action names handed to parser.setAction to mark which setup question the next utterance
	 * answers. A step re-arms the same name to repeat its prompt and clears it with null once the
	 * answer has been taken.
	 */
	private static String newDeviceNameAction = "com.mellano.GetNewDeviceName";
	private static String newDeviceIdAction = "com.mellano.GetNewDeviceID";
	private static String newRelayNameAction = "com.mellano.GetNewRelayName";
	private static String relayOnOffAction = "com.mellano.GetRelayOnOrOff";
	private static String turnOffTimeAction = "com.mellano.GetTurnOffTime";
	private static String ipAddressAction = "com.mellano.GetIPAddress";
	private static String serverPortAction = "com.mellano.GetServerPort";
	private static String newZoneIdAction = "com.mellano.GetNewZoneID";
	private static String newZoneNameAction = "com.mellano.GetNewZoneName";
	private static String newSceneNameAction = "com.mellano.GetNewSceneName";

	/**
	 * Records behind the "deviceNames" list, in display order; listItemSelected indexes this list
	 * with the tapped row, so it must not change while the list is shown.
	 */
	private ArrayList deviceRecords;
	
	/**
	 * Row of relayRows being edited. It is set when a relay row is tapped and set to -1 when the
	 * relay prompts are cancelled.
	 */
	private int selectedIndex;
	private String selectedDeviceId;
	private String relayName;
	private String spokenName; // the name said in the last "turn on/off": it picks the relay of a relay controller
	private String relayState;
	private String turnOffSeconds;
	/**
	 * One {name, state, seconds} array per relay of the selected controller. showDeviceDetails
	 * fills it and saveDevice writes it back.
	 */
	private ArrayList relayRows;
	private String deviceId;
	private String deviceName;
	private String deviceType;
	private String zoneId;
	private String zoneName;
	private String sceneName;
	/**
	 * Records shown in the "addDevicesToScene" list, in display order, so a tapped index maps
	 * straight back to a record.
	 */
	private ArrayList unassignedDevices;
	private ArrayList deviceTypes;
	/**
	 * Every stored record as of the last rebuildGrammar call.
	 */
	private ArrayList allRecords;
	private ArrayList zoneRecords;
	private ArrayList sceneRecords;

	/**
	 * Members of the scene on display. The list shown for it has one extra final row, so a
	 * selection equal to this list's size means that row.
	 */
	private ArrayList sceneDeviceRecords;
	private String serverAddress;
	private String serverPort;
	/**
	 * Choices last offered for a setup question. addTryAgainMsg appends to it before display, and
	 * listItemSelected treats its last index as a request to repeat the prompt.
	 */
	private ArrayList candidates;
	/**
	 * "Device", "Zone" or "Scene", taken from the last NewDevice command. After the server,
	 * username and password steps it decides whether the device ID or the zone ID prompt follows.
	 */
	private String listType;
	/**
	 * Static, so it is shared by all instances, and bumped for each alarm so that every
	 * PendingIntent gets its own request code. Intent equality ignores extras, so reusing a code
	 * would hand back the earlier PendingIntent and the new alarm would replace the pending one.
	 */
	private static int requestCounter;
	
	private String serverUsername;
	
	private String serverPassword;
	
	RuleGrammar deviceListGrammar;
	/**
	 * Position in sceneRecords of the scene opened from the "sceneNames" list; addDeviceToScene
	 * and removeDeviceFromScene edit that entry.
	 */
	private int sceneIndex;

	/**
	 * Activity-side constructor. It registers with the grammar loader, reads the server address,
	 * port, username and password from settings, and builds the device-list grammar. It loads no
	 * prompt grammars.
	 */
	public InsteonMode(ActivityMain parent, GrammarLoader grammarLoader) {
		super(parent, grammarLoader);
		modeIdentifier = 10031;
		modeName = "Insteon";
		grammarLoader.register(this);
		
		// Any of these settings may be null before setup; processParseResults checks serverAddress
		// for null to choose the first-time prompt.
		serverAddress = parent.settings.getSetting("InsteonServerAddress");
		serverPort = parent.settings.getSetting("InsteonServerPort");
		serverUsername = parent.settings.getSetting("InsteonServerUsername");
		serverPassword = parent.settings.getSetting("InsteonServerPassword");
		rebuildGrammar();
				
	}

	/**
	 * Service-side constructor. It builds the device-list grammar, then loads the main and
	 * device-command grammars and every prompt grammar, with the prompt grammars disabled. Any
	 * exception stops loading at that point and is logged, which leaves the later grammar fields
	 * null.
	 */
	public InsteonMode(ContextHolder manager, GrammarLoader grammarLoader) {
		super(manager, grammarLoader);
		modeIdentifier = 10031;
		modeName = "Insteon";
		try {
			rebuildGrammar();

			RuleGrammar grammar = grammarLoader.loadGrammar(modeName + "/" + modeName + ".jsgf", this);
			grammar.setKeywords(new String[]{"device", "devices","scene","scenes","zone","zones"});
			ruleGrammars.add(grammar);

			grammar = grammarLoader.loadGrammar(modeName + "/DeviceCommands.jsgf", this);
			ruleGrammars.add(grammar);
			
			getNewDeviceNameGrammar = grammarLoader.loadGrammar(modeName + "/GetNewDeviceName.jsgf",this);
			getNewDeviceNameGrammar.setEnabled(false);
			ruleGrammars.add(getNewDeviceNameGrammar);
			
			getNewDeviceIdGrammar = grammarLoader.loadGrammar(modeName + "/GetNewDeviceID.jsgf",this);
			getNewDeviceIdGrammar.setEnabled(false);
			ruleGrammars.add(getNewDeviceIdGrammar);
			
			getNewRelayNameGrammar = grammarLoader.loadGrammar(modeName + "/GetNewRelayName.jsgf",this);
			getNewRelayNameGrammar.setEnabled(false);
			ruleGrammars.add(getNewRelayNameGrammar);
			
			getRelayOnOrOffGrammar = grammarLoader.loadGrammar(modeName + "/GetRelayOnOrOff.jsgf",this);
			getRelayOnOrOffGrammar.setEnabled(false);
			ruleGrammars.add(getRelayOnOrOffGrammar);
			
			getTurnOffTimeGrammar = grammarLoader.loadGrammar(modeName + "/GetTurnOffTime.jsgf",this);
			getTurnOffTimeGrammar.setEnabled(false);
			ruleGrammars.add(getTurnOffTimeGrammar);

			getIpAddressGrammar = grammarLoader.loadGrammar(modeName + "/GetIPAddress.jsgf",this);
			getIpAddressGrammar.setEnabled(false);
			ruleGrammars.add(getIpAddressGrammar);
			
			getServerPortGrammar = grammarLoader.loadGrammar(modeName + "/GetServerPort.jsgf",this);
			getServerPortGrammar.setEnabled(false);
			ruleGrammars.add(getServerPortGrammar);
			
			getNewZoneIdGrammar = grammarLoader.loadGrammar(modeName + "/GetNewZoneID.jsgf",this);
			getNewZoneIdGrammar.setEnabled(false);
			ruleGrammars.add(getNewZoneIdGrammar);
			
			getNewZoneNameGrammar = grammarLoader.loadGrammar(modeName + "/GetNewZoneName.jsgf",this);
			getNewZoneNameGrammar.setEnabled(false);
			ruleGrammars.add(getNewZoneNameGrammar);
			
			getNewSceneNameGrammar = grammarLoader.loadGrammar(modeName + "/GetNewSceneName.jsgf",this);
			getNewSceneNameGrammar.setEnabled(false);
			ruleGrammars.add(getNewSceneNameGrammar);
			
		} catch (Exception ex) {
			manager.logMessage("Failed to load grammar: " + modeName + ".jsgf");
			manager.logException(ex);
		}
		
	}

	/**
	 * Inserts a scene with an empty controller address and a member list of ";", the empty form
	 * that addDeviceToScene appends to. rebuildGrammar keeps scenes despite the empty address. The
	 * new ID is returned as text even when the insert failed (0 or less), after the failure is
	 * logged.
	 */
	public String createScene(String deviceId, String deviceName, String deviceType) {
		DeviceStore deviceStore = new DeviceStore(parent);
		long id = deviceStore.insertDevice("", deviceId, deviceName, deviceType, null, null, null, ";");
		if (id < 1) {
			parent.logMessage("Failed to create Scene record");
		}
		deviceStore.release();
		deviceStore.close();
		
		//Rebuild the dynamic list grammar to include the updated name
		rebuildGrammar();

		return Long.toString(id);
	}

	public ArrayList filterIpAddresses(ArrayList dNumbers) {
		ArrayList list = new ArrayList();
		for (int i = 0; i < dNumbers.size();i++){
			String string = (String) dNumbers.get(i); 
			string = string.toUpperCase();
			
			StringBuffer ipAddress = new StringBuffer();
			int dotCount = 0;
			for (int j=0;j < string.length();j++){
				//keep only 0-9 and .
				char c = string.charAt(j);

				if ((string.charAt(j) >='0' && string.charAt(j) <='9') || c == '.') {
					ipAddress.append(c);
					if (c == '.') dotCount++;
				}
			}
			string = ipAddress.toString();
			
			// The duplicate check runs on the cleaned string, so two alternatives that differ only
			// in their extra words give a single candidate.
			if (!list.contains(string) && dotCount==3){
				boolean valid = true;
				StringTokenizer tokens = new StringTokenizer(string,".");
				if (tokens.countTokens() == 4) {
					while(tokens.hasMoreTokens()) {
						if (Integer.parseInt(tokens.nextToken()) > 255) {
							valid = false;
						}
					}
					if (valid) {
						list.add(string);
					}
				}
			}
		}
		return list;
	}

	
	/** Remove the device list grammar from the list of grammars when running
	 * in the service, then rebuild the device list grammar.
	 */
	public void removeDeviceListGrammar(){
		
		//Remove the dynamic device list grammar from the list
		if (service != null) {
			// In the service the old grammar object sits in ruleGrammars. rebuildGrammar then
			// assigns a new deviceListGrammar without adding it to that list; in the activity it
			// registers the grammar with the parser instead.
			ruleGrammars.remove(deviceListGrammar);
		}
		rebuildGrammar();
		
	}
	
	
	/**
	 * Deletes by record ID, then rebuilds the grammar so the scene's name stops being recognized.
	 * A delete count below 1 is only logged.
	 */
	public void deleteScene(String sceneId) {
		DeviceStore deviceStore = new DeviceStore(parent);
		if (deviceStore.deleteDevice(sceneId) < 1) {
			parent.logMessage("Failed to delete Scene");
		}
		deviceStore.release();
		deviceStore.close();
		
		//Rebuild the dynamic list grammar to include the updated name
		rebuildGrammar();

	}
	
	/**
	 * Schedules a one-shot broadcast to InsteonCommandReceiver that carries the controller
	 * address, the device key and the command. It fires duration milliseconds from now on the wall
	 * clock and wakes the device if it is asleep. When both parent and service are set, the
	 * service context is used for the intent, the PendingIntent and the AlarmManager, because its
	 * assignments come second.
	 */
	public void scheduleTurnOff(String address, String id, String command, long duration) {
		Intent intent = null;
		PendingIntent pendingIntent=null;
		PendingIntent pendingIntent2;
		if (parent != null) {
		     intent = new Intent(
		    		 parent,
		    		 InsteonCommandReceiver.class);
		}
		if (service != null) {
		     intent = new Intent(
		    		 service.service,
		    		 InsteonCommandReceiver.class);
		}

	     Bundle extras = new Bundle();
	     extras.putString("controller", address);

	     extras.putString("dev", id);
	     extras.putString("command", command);
	     intent.putExtras(extras);
	     
	     if (parent != null) {
	    	 pendingIntent = PendingIntent.getBroadcast(parent, requestCounter++, intent, 0);
	     }
	     if (service != null) {
	    	 pendingIntent2 = PendingIntent.getBroadcast(service.service, requestCounter++, intent, 0);
	    	 pendingIntent = pendingIntent2;
	     }

	     //retrieve the alarm manager from parent and schedule the command
		AlarmManager am=null;
		if (parent != null) {
			am = (AlarmManager)parent.getSystemService(Context.ALARM_SERVICE);
		}
		if (service != null) {
			am = (AlarmManager)service.service.getSystemService(Context.ALARM_SERVICE);
		}

		long d=duration;
		// Example: a duration of 30000 scheduled at 12:00:00 sets the alarm for 12:00:30.
		long whenD=System.currentTimeMillis()+d;
		am.set(AlarmManager.RTC_WAKEUP, whenD, pendingIntent);

		println("Alarm to send turn off command is set: " + (new Date(whenD)).toString());

	}
	
	/**
	 * Looks up the record whose ID is given in deviceName; callers pass the grammar's ID tag here,
	 * so the parameter carries an ID, not a name. A scene sends each member its command with no
	 * extra command string and returns true only if every member succeeded, which includes an
	 * empty scene. Any other record gets a single send. The result is false when no record
	 * matches.
	 */
	public boolean sendCommandToDevice(String deviceName, boolean action, String command) {
		boolean result = false;
		DeviceStore deviceStore = null;
		if (parent != null) {
			deviceStore = new DeviceStore(parent);
		}
		if (service != null) {
			deviceStore = new DeviceStore(service);
		}
			ArrayList deviceRecords = deviceStore.findDevicesByIds(deviceName);
			if (deviceRecords.size() == 0) {
				//Device could not be found
				println("Could not find device for deviceIndex:" + deviceName);
			} else {
				String[] deviceRecord = (String[]) deviceRecords.get(0);
				// Scenes are recognized by their type, and their member IDs are read from index 8.
				if (deviceRecord[4] != null && deviceRecord[4].equals("Scene")) {
					//First get the devices for the scene and then activate each device in turn.
					result = true;
					String deviceIds = deviceRecord[8];
					ArrayList devices = deviceStore.findDevicesByIds(deviceIds);
					for (int i=0;i < devices.size();i++) {
						String[] device = (String[]) devices.get(i);
						if (!sendDeviceCommand(device, action, null)) {
							result = false;
						}
					}
					deviceStore.close();
					return result;
				}
				// Every relay name of a controller maps to the controller's one record ID in the
				// grammar. The spoken name therefore replaces the record name here, and
				// sendDeviceCommand matches it against the relay names to pick the relay.
				if ("EZIO40".equals(deviceRecord[4]) && spokenName != null) deviceRecord[3] = spokenName;
				result = sendDeviceCommand(deviceRecord, action, command);
			}
		return result;
	}
	
	/**
	 * Sends the "initX10" command on a new thread so the caller does not wait. The returned true
	 * says nothing about whether the command worked.
	 */
	public boolean initializeX10Device(final String[] device) {

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				sendDeviceCommand(device, false, "initX10");
			}
		}).start();
		
		
		return true;
	}
	
	/**
	 * Builds the hex command for the record's type and sends it through the DeviceStore of the
	 * parent or service. The result is true only when the store answers with an empty string; null
	 * or any other text counts as a failure and is logged. On success with a turn-off time other
	 * than "" or "0", the off command is scheduled through scheduleTurnOff.
	 */
	public boolean sendDeviceCommand(String[] device, boolean action, String command) {
		boolean result;
		String commandHex="";
		String offCommandHex="";
		String turnOffValue="";
		String name = device[3];
		
		String address = device[1];

		DeviceStore deviceStore = null;
		if (parent != null) {
			deviceStore = parent.deviceStore;
		}
		if (service != null) {
			deviceStore = service.deviceStore;
		}

		// Relay controller. The first pass looks for a relay whose cleaned name matches and whose
		// configured state ("On" or "Off") fits the requested action, and takes its on code, off
		// code and turn-off seconds. Example: names "Lamp:Fan", states "On:On", times "0:30", name
		// "fan", turn on. Index 1 matches, giving commandHex "0F4501", offCommandHex "0F4601" and
		// turnOffValue "30", so a successful send schedules "0F4601" 30000 ms later.
		if (device[4].equals("EZIO40")) {
			commandHex="0F";
			offCommandHex="0F";
			StringTokenizer t = new StringTokenizer(device[5],":");				
			StringTokenizer t2 = new StringTokenizer(device[6],":");
			StringTokenizer t3 = new StringTokenizer(device[7],":");
			boolean result3=false;
			int i=0;
			while (t.hasMoreTokens()) {
				String relayName = t.nextToken().toLowerCase();
				relayName = FormatUtils.cleanName(relayName);

				// The three lists are read in step, so relay i takes its state and time from the
				// i-th token of each.
				String relayState = t2.nextToken();
				turnOffValue = t3.nextToken();
				
				if (relayName.equals(name.toLowerCase())
						&& ((action && relayState.equals("On")) || (!action && relayState.equals("Off")))) {
					//This relay is configured for the requested action so send its commands
					commandHex = commandHex + "45";
					offCommandHex = offCommandHex + "46";
					commandHex = commandHex + "0" + Integer.toString(i);
					offCommandHex = offCommandHex + "0" + Integer.toString(i);		
					result3=true;
					break;
				}
				i++;
			}
			// No relay had both the name and a fitting state. The second pass takes the first
			// relay with the name and picks the code from the action alone, with no turn-off
			// scheduled. If no name matches either, commandHex stays "0F".
			if (!result3) {
				//Iterate through the device names again and turn off or on the first relay found under the "name"
				turnOffValue="";
				t = new StringTokenizer(device[5],":");				
				i=0;
				while (t.hasMoreTokens()) {
					String relayName = t.nextToken().toLowerCase();
					relayName = FormatUtils.cleanName(relayName);
					if (relayName.equals(name.toLowerCase())) {
						if (action) {
							commandHex = commandHex + "45";
						} else {
							commandHex = commandHex + "46";
						}
						commandHex = commandHex + "0" + Integer.toString(i);		
						break;
					}
					i++;
					
				}
			}
		} else if (device[4].equals("Zone")) {
			// Zone. The command joins the decoded device key with fixed segments. "initX10"
			// repeats the key three times in one string; otherwise there is a single segment that
			// differs only in its on or off code.
			String baseKey = DeviceStore.decodeKey(device[2]);
			if (command!=null && command.equals("initX10")) {
				commandHex = baseKey + "00P102636280P10263" + baseKey + "00P102636280P10263" + baseKey + "00P1026362" + "80";
			} else {
				if (action) {
					commandHex = baseKey + "00P1026362" + "80";
				} else {
					commandHex = baseKey + "00P1026363" + "80";					
				}
			}
			turnOffValue = "";
		} else if (device[4].equals("Device with momentary switch")) {
			commandHex="0F";
			commandHex = commandHex + "12FF";
			turnOffValue = "";
		} else {
			//Default behaviour is to turn light on or off
			if (action) {
				commandHex="0F";
				commandHex = commandHex + "12FF";
				turnOffValue = "";
			} else {
				// The off command differs from the on command only in its middle two characters.
				commandHex="0F";
				commandHex = commandHex + "14FF";
				turnOffValue = "";
			}
		}
		
		//Leave any credentials out of the logged address
		String logAddress = address;
		if (logAddress != null && logAddress.contains("@")) {
			logAddress = logAddress.substring(0, logAddress.indexOf("@"));
		}
		
		String msg="";
		// A zone's key is already inside commandHex, so it is sent through sendDeviceQuery with an
		// empty device key. Every other type is sent through sendDeviceCommand with the key from
		// index 2.
		if (device[4].equals("Zone")) {
			msg = deviceStore.sendDeviceQuery(address, "", commandHex);
		} else {
			msg = deviceStore.sendDeviceCommand(address, device[2], commandHex);
		}
		if (msg == null) {
			if (parent != null) {
				parent.addLogEntry("Result was null executing: " + commandHex + " on device: " + device[2] + " at address: " + logAddress, 1);
			}
			if (service != null) {
				service.logMessage("Result was null executing: " + commandHex + " on device: " + device[2] + " at address: " + logAddress);
			}
			result = false;
		} else if (!msg.equals("")) {
			if (parent != null) {
				parent.addLogEntry("Result: " + msg + "\nexecuting: " + commandHex + " on device: " + device[2] + " at address: " + logAddress, 1);
			}
			if (service != null) {
				service.logMessage("Result: " + msg + "\nexecuting: " + commandHex + " on device: " + device[2] + " at address: " + logAddress);
			}
			result = false;
		} else {
			result = true;
			// "" and "0" both mean the relay stays on. The stored value is in seconds, so "30"
			// becomes 30000 ms.
			if (!turnOffValue.equals("") && !turnOffValue.equals("0")) {
				long duration = Long.parseLong(turnOffValue) * 1000;
				scheduleTurnOff(address, device[2], offCommandHex, duration);
			}
		}
		return result;
	}
	
	/**
	 * Stores the device with a controller address built from the saved server settings. The
	 * address is "host:port" when there is no username, otherwise "host:port@username|password";
	 * logged addresses and list labels cut it at "@". The new ID is returned as text even when the
	 * insert failed, after the failure is logged.
	 */
	public String createDevice(String deviceId, String deviceName,
			String deviceType) {
		
		long id = -1;
		String deviceKey = "";
		DeviceStore deviceStore = new DeviceStore(parent);
		if (serverUsername == null || serverUsername.equals("")) {
			id = deviceStore.insertDevice(serverAddress + ":" + serverPort, deviceId, deviceName, deviceType, null, null, null, null);
		} else {
			id = deviceStore.insertDevice(serverAddress + ":" + serverPort + "@" + serverUsername + "|" + serverPassword, deviceId, deviceName, deviceType, null, null, null, null);
		}
		if (id < 1) {
			parent.logMessage("Failed to create Device record");
		}
		deviceStore.release();
		deviceStore.close();
		
		//Rebuild the dynamic list grammar to include the updated name
		rebuildGrammar();

		deviceKey = Long.toString(id);
		return deviceKey;

	}
	
	/**
	 * Keeps alternatives that parse as a whole int. For example "8080" stays, while "port 8080"
	 * and "80 80" are dropped. Duplicates are not removed here.
	 */
	public ArrayList filterNumbers(ArrayList dNumbers) {
		ArrayList list = new ArrayList();
		for (int i = 0; i < dNumbers.size();i++){
			String string = (String) dNumbers.get(i); 
			try {
				Integer.parseInt(string);
				list.add(string);
			} catch (Exception ex) {
				//Not a number
			}
		}
		return list;
	}
	
	/** Show the list of device types that can be added.
	 */
	public void selectDeviceType() {
		deviceTypes = new ArrayList();
		deviceTypes.add("EZIO40");
		deviceTypes.add("Device with single switch");
		deviceTypes.add("Device with momentary switch");

		parent.showList(deviceTypes,6,this, "GetNewDeviceType");
	
	}
	
	/**
	 * Deletes by record ID and rebuilds the grammar. The device, zone and scene lists all use it
	 * for their delete action.
	 */
	public void deleteDevice(String deviceKey) {
		DeviceStore deviceStore = new DeviceStore(parent);
		if (deviceStore.deleteDevice(deviceKey) < 1) {
			parent.logMessage("Failed to delete Device");
		}
		deviceStore.release();
		deviceStore.close();
		
		//Rebuild the dynamic list grammar to include the updated name
		rebuildGrammar();
		
	}
	
	
	/**
	 * Keeps only the hex digits of each alternative and inserts a dot before the third and fifth
	 * digit, then keeps distinct results of exactly eight characters. Example: "1a 2b 3c" becomes
	 * "1A.2B.3C" and is kept. "1a2b" gives "1A.2B", which is too short, and seven or more digits
	 * give a result that is too long.
	 */
	public ArrayList filterDeviceAddresses(ArrayList dNumbers) {
		ArrayList list = new ArrayList();
		for (int i = 0; i < dNumbers.size();i++){
			String string = (String) dNumbers.get(i); 
			string = string.toUpperCase();
			StringBuffer cleaned = new StringBuffer();
			for (int j=0;j < string.length();j++){
				//keep only hex digits, grouped in pairs separated by .
				char c = string.charAt(j);

				if ((string.charAt(j) >='0' && string.charAt(j) <='9') || (string.charAt(j) >='A' && string.charAt(j) <='F')) {
				    if (cleaned.length() == 2 || cleaned.length() == 5) {
				    	cleaned.append(".");
				    }
					cleaned.append(c);
				}
			}
			string = cleaned.toString();
			if (string.length()==8 && !list.contains(string) && string.indexOf(".")>0 && string.lastIndexOf(".")>string.indexOf(".")){
				list.add(string);
			}
		}
		
		return list;
	}
	
	/**
	 * Needs showDeviceDetails to have filled relayRows and a tapped row to have set selectedIndex,
	 * with relayName, relayState and turnOffSeconds set by the prompt chain. The edited row
	 * replaces the old one and the three columns are joined back with ":". Example: rows
	 * {Lamp,On,0} and {Fan,On,30}, selectedIndex 1 and the new row {Pump,Off,60} give "Lamp:Pump",
	 * "On:Off" and "0:60".
	 */
	public void saveDevice() {
		
		relayRows.remove(selectedIndex);
		relayRows.add(selectedIndex, new String[]{relayName, relayState, turnOffSeconds});

		String names="";
		String states="";
		String offTimes = "";
		int i=0;
		for (Iterator iterator = relayRows.iterator(); iterator.hasNext();) {
			String[] row = (String[]) iterator.next();
			if (i > 0) {
				names = names + ":";
				states = states + ":";
				offTimes = offTimes + ":";
			}
			names = names + row[0];
			states = states + row[1];
			offTimes = offTimes + row[2];
			i++;
		}
		
		DeviceStore deviceStore = new DeviceStore(parent);
		// Only the three relay columns are given values in this update; every other column is
		// passed as null.
		int updateCount = deviceStore.updateDevice(selectedDeviceId, null, null, null, null, (String) names, states, (String) offTimes, null);
		if (updateCount < 1) {
			parent.logMessage("Failed to create Device record");
		}
		deviceStore.release();
		deviceStore.close();
		
		// The redisplay reads the record back from the store, so the list shows what was saved.
		// The grammar is rebuilt afterwards so the new relay name is recognized.
		showDeviceDetails(selectedDeviceId);
		
		//Rebuild the dynamic list grammar to include the updated name
		rebuildGrammar();
		
	}
	
	/**
	 * Member IDs live in index 8 as ";id;id;", with a leading and a trailing ";". Any existing
	 * entry is removed first, so adding moves an ID to the end and never duplicates it. Example:
	 * adding 3 to ";3;7;" gives ";7;" and then ";7;3;". A null list starts as ";" and becomes
	 * ";3;".
	 */
	public void addDeviceToScene(String deviceId) {
		String[] sceneRecord =(String[]) sceneRecords.get(sceneIndex);
		
		String currentDeviceIds = sceneRecord[8];
		if (currentDeviceIds == null) {
			currentDeviceIds = ";";
		}
		currentDeviceIds = currentDeviceIds.replace(";" + deviceId + ";", ";");
		if (!currentDeviceIds.endsWith(";")) {
			currentDeviceIds = currentDeviceIds + ";";
		}
		currentDeviceIds = currentDeviceIds + deviceId + ";";
		// The cached scene record is updated as well, so a later add or remove on the same scene
		// starts from the new list.
		sceneRecord[8] = currentDeviceIds;
		
		
		DeviceStore deviceStore = new DeviceStore(parent);
		int updateCount = deviceStore.updateDevice(sceneRecord[0], null, null, null, null, null, null, null, currentDeviceIds);
		if (updateCount < 1) {
			parent.logMessage("Failed to update scene record");
		}
		deviceStore.release();
		deviceStore.close();
	}
	
	/**
	 * Accepts a letter from A to P followed by a number from 1 to 16. The first kept character
	 * must be such a letter; after it only digits are kept and further letters are dropped.
	 * Example: "b 1 2" becomes "B12" and is kept, "b 20" fails the range check, and "q 3" keeps
	 * nothing because no digit is taken before a valid letter. Only distinct codes are kept.
	 */
	public ArrayList filterX10Codes(ArrayList dNumbers) {
		ArrayList list = new ArrayList();
		for (int i = 0; i < dNumbers.size();i++){
			String string = (String) dNumbers.get(i); 
			string = string.toUpperCase();
			
			StringBuffer cleaned = new StringBuffer();
			
			for (int j=0;j < string.length();j++){
				char c = string.charAt(j);

				if (cleaned.length() > 0 && string.charAt(j) >='0' && string.charAt(j) <='9') {
					cleaned.append(c);
				} else if (cleaned.length() == 0 && ( string.charAt(j) >='A' && string.charAt(j) <='P')) {
					cleaned.append(c);
				}
			}
			string = cleaned.toString();
			
			if (string.length()==2 || string.length()==3) {
				//A valid X10 code has 1 letter and 1 or 2 numbers
				try {
					int number = Integer.parseInt(string.substring(1));
					if (number >= 1 && number <= 16 && !list.contains(string)){
						list.add(string);
					}
				} catch (Exception ex) {
					//Ignore - not a valid X10 code
				}
			}
		}
		return list;
	}
	
	
	/**
	 * Shows response 33, then opens the username request on the UI thread. The answer comes back
	 * through setUsername, which goes on to promptForPassword or straight to the ID prompt.
	 */
	public void promptDeviceSetup() {
		String responseText = getResponse(modeName + "/"+ modeName, 33);
		parent.showResponse(responseText, 0);
		parent.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				parent.requestUsername(true, InsteonMode.this);
			}
		});
	}
	
	
	/**
	 * Replaces ";id;" with a single ";". For example, removing 7 from ";7;3;" gives ";3;". The
	 * cached record is updated as well as the stored one.
	 */
	public void removeDeviceFromScene(String deviceId) {
		String[] sceneRecord =(String[]) sceneRecords.get(sceneIndex);
		
		String currentDeviceIds = sceneRecord[8];
		currentDeviceIds = currentDeviceIds.replace(";" + deviceId + ";", ";");
		sceneRecord[8] = currentDeviceIds;
		
		DeviceStore deviceStore = new DeviceStore(parent);
		int updateCount = deviceStore.updateDevice(sceneRecord[0], null, null, null, null, null, null, null, currentDeviceIds);
		if (updateCount < 1) {
			parent.logMessage("Failed to update scene record");
		}
		deviceStore.release();
		deviceStore.close();
	}
	
	
	/**
	 * The entered password comes back through setPassword, which then moves on to the device or
	 * zone ID prompt.
	 */
	public void promptForPassword() {
		String responseText = getResponse(modeName + "/"+ modeName, 34);
		
		parent.showResponse(responseText, 0);
		parent.requestPassword(true, this);
	}

	/**
	 * Loads one record by ID and lists its relays for editing; any other type gets an empty prompt
	 * and an empty list. Turn-off times above 300 seconds are shown in whole minutes: 330 shows
	 * "Off after 5 minutes" and 120 shows "Off after 120 seconds". A relay with no time token left
	 * shows "Stay On" and is kept with 0 seconds. relayRows is rebuilt from scratch for
	 * saveDevice.
	 */
	public void showDeviceDetails(final String deviceId) {
		DeviceStore deviceStore = new DeviceStore(parent);
		String criteria = "_id = '" + deviceId + "'";
		ArrayList deviceRecords = deviceStore.queryDevices(criteria, null);

		relayRows = new ArrayList();
		ArrayList deviceRelays = new ArrayList();
		String[] deviceRecord = (String[]) deviceRecords.get(0);
		String responseText="";

		if (deviceRecord[4].equals("EZIO40")) {
			StringTokenizer t = new StringTokenizer(deviceRecord[5],":");		
			StringTokenizer t2 = new StringTokenizer(deviceRecord[6],":");
			StringTokenizer t3 = new StringTokenizer(deviceRecord[7],":");
			int i=1;
			while (t.hasMoreTokens()) {
				String relayState="";
				long duration=0;
				if (t3.hasMoreTokens()) {
					//turn off time in seconds
					duration = Long.parseLong(t3.nextToken());
					if (duration > 300) {
						//show in minutes
						relayState = "Off after ";
						relayState = relayState + Integer.toString((int) (duration/60)) + " minutes";
					} else {
						//show in seconds
						relayState = "Off after ";
						relayState = relayState + Integer.toString((int) duration) + " seconds";
					}
				}  else {
					relayState = "Stay On";
				}
				String relayName = t.nextToken();
				String relayState2 = t2.nextToken();
				String relayStatus = "Relay " + Integer.toString(i) + " : " + relayName + " : " + relayState2 + " : " + relayState;
				deviceRelays.add(relayStatus);
				relayRows.add(new String[]{relayName, relayState2, Long.toString(duration)});
				
				i++;
			}
			
			responseText = getResponse(modeName + "/"+ modeName, 9);
			
		}
		parent.showResponseText(responseText, 0, 1);

			parent.showList(deviceRelays, 6, this, "deviceDetails");
		
		deviceStore.close();
		
	}
	
	/**
	 * Builds the device-list grammar from the DeviceListTemplate.jsgf asset by replacing its
	 * "insertNames" token with one alternative per name, each tagged with a record ID, for example
	 * ( porch light ) { this.ID = "5"; }. A relay controller contributes one alternative per relay
	 * name, all carrying the controller's ID. Names are lowercased and cleaned, and the first
	 * record with a given name wins. The service keeps the result in deviceListGrammar; the
	 * activity registers it with the parser.
	 */
	public void rebuildGrammar(){
		StringBuffer newkeyword = new StringBuffer();

		String grammarText="";
		//First load the template for the dynamic device list file
		try {
			InputStream inputStream = getAssets().open(modeName + "/DeviceListTemplate.jsgf");
			InputStreamReader in = new InputStreamReader(inputStream);
			BufferedReader buffreader = new BufferedReader(in, 1024);
			String line;

			line = buffreader.readLine();
			while (line != null) {
				newkeyword = newkeyword.append(line).append("\n");
				line = buffreader.readLine();
			}
		} catch (Exception ex) {
			//Template could not be read
		}
		DeviceStore deviceStore = null;
		if (parent != null)	deviceStore = new DeviceStore(parent);
		if (service != null) deviceStore = new DeviceStore(service);
		allRecords = deviceStore.queryDevices("", null);
		deviceStore.close();
		grammarText = newkeyword.toString();
		
		StringBuffer dList = new StringBuffer();
		String deviceName;
		
		ArrayList deviceNames = new ArrayList();
		for (Iterator iterator = allRecords.iterator(); iterator.hasNext();) {
			String[] deviceRecord = (String[]) iterator.next();
			if (deviceRecord[0] != null && deviceRecord[1] !=null && deviceRecord[3] != null) {
				deviceName = deviceRecord[3].toLowerCase();
				deviceName = FormatUtils.cleanName(deviceName);
				if (!deviceName.equals("")) {
					// Records with an empty controller address are left out unless they are
					// scenes, which createScene stores without an address.
					if (deviceRecord[1].equals("") && !"Scene".equals(deviceRecord[4])) continue;
					if (deviceNames.contains(deviceName)) continue;
					// Records without relay names add their own name. Otherwise only the relay
					// names are added, and the record's own name is never added.
					if (deviceRecord[5] == null || deviceRecord[5].equals("")) {
						if (dList.length() > 0) {
							dList.append(" | ");
						}
						dList.append("( ");
						dList.append(deviceName);
						dList.append(" ) { this.ID = \"");
						dList.append(deviceRecord[0]);
						dList.append("\"; } ");
						deviceNames.add(deviceName);
						continue;
					} else {
						StringTokenizer t = new StringTokenizer(deviceRecord[5],":");		
						while (t.hasMoreTokens()) {
							String relayName = t.nextToken().toLowerCase();
							relayName = FormatUtils.cleanName(relayName);
							if (relayName.equals("")) continue;
							if (deviceNames.contains(relayName)) continue;

							if (dList.length() > 0) {
								dList.append(" | ");
							}
							dList.append("( ");
							dList.append(relayName);
							dList.append(" ) { this.ID = \"");
							dList.append(deviceRecord[0]);
							dList.append("\"; } ");
							deviceNames.add(relayName);
						}
					}

				}
			}
		}
		
		String dList2 = dList.toString();
		// With no names at all, the placeholder "dummy" keeps the spliced rule from having no
		// alternatives.
		if (dList2.equals("")) {
			dList2 = "dummy";
		}
		
		//Construct a temporary (in-memory) grammar with the dynamic list of devices
		StringBuffer grammarTextBuffer = new StringBuffer();
		int insert = grammarText.indexOf("insertNames");
		
		grammarTextBuffer.append(grammarText.substring(0,insert));
		grammarTextBuffer.append(dList2);
		// 11 is the length of "insertNames", so the template text after the token is kept
		// unchanged.
		grammarTextBuffer.append(grammarText.substring(insert+11));
		
		grammarText = grammarTextBuffer.toString();
		
		if (service != null) {
			try {
				// If creation fails, the field is set to null and the full grammar text is logged
				// for inspection.
				deviceListGrammar = parser.createGrammar("DeviceList.jsgf", grammarText, this);
				deviceListGrammar.setKeywords(new String[]{});
			} catch (Exception ex) {
				println("Failed to load grammar for Device List");
				service.logException(ex);
				deviceListGrammar = null;
				service.logMessage(grammarText);
			}
		} else {
			parser.addDynamicGrammar("DeviceList.jsgf", grammarText, this, new String[]{});
		}

				
	}
	
	
	/**
	 * Lists the members of a scene as "key (type@controller) : name", with zones labeled "X10
	 * Zone". The "Tap here" row is added last, so its index equals sceneDeviceRecords.size(),
	 * which listItemSelected checks to open the add list. Response 53 replaces 52 when the scene
	 * is empty.
	 */
	public void showSceneDevices(String deviceIds) {
		DeviceStore deviceStore = new DeviceStore(parent);
		sceneDeviceRecords = deviceStore.findDevicesByIds(deviceIds);
		ArrayList sceneDevices = new ArrayList();
		for (Iterator iterator = sceneDeviceRecords.iterator(); iterator.hasNext();) {
			String[] sceneDevice = (String[]) iterator.next();
			String controllerId = sceneDevice[1];
			if (controllerId.contains("@")) {
				controllerId = controllerId.substring(0, controllerId.indexOf("@"));
			}
			if (sceneDevice[4].equals("Zone")) {
				sceneDevices.add(sceneDevice[2] + " (X10 Zone@" + controllerId + ") : " + sceneDevice[3]);
			} else {
				sceneDevices.add(sceneDevice[2] + " (" + sceneDevice[4] + "@" + controllerId + ") : " + sceneDevice[3]);
			}
		}

		String responseText = getResponse(modeName + "/"+ modeName, 52);
		if (sceneDevices.size() == 0) {
			responseText = getResponse(modeName + "/"+ modeName, 53);
		}
		sceneDevices.add("Tap here to select zones and devices to add to this scene");
		parent.showResponseText(responseText, 0, 1);

		parent.showList(sceneDevices, 6, this, "sceneDevices");
		
		deviceStore.close();
		
	}
	
	/**
	 * Dispatches on the list name that was given to showList. The selection indexes the record
	 * list saved when that list was shown, so those fields must stay as they were. For candidate
	 * lists the last index is the retry row: it re-arms the same action and expected rule and
	 * repeats the prompt.
	 */
	@Override
	public void listItemSelected(String listType, String action, int selection) {

		if (listType.equals("deviceNames")) {
			String[] deviceRecord = (String[]) deviceRecords.get(selection);
			if (action.equals("delete")) {
				String responseText = getResponse(modeName + "/"+ modeName, 25);
				responseText = responseText.replace("&deviceName", deviceRecord[3]);

				deleteDevice(deviceRecord[0]);
				parent.showResponse(responseText, 10000);
				
			} else {
			
				selectedDeviceId = deviceRecord[0];
				// Only relay controllers open an editable details view; other devices just get
				// response 32.
				if (deviceRecord[4].equals("EZIO40")) {
					showDeviceDetails(selectedDeviceId);
				} else {
					String responseText = getResponse(modeName + "/"+ modeName, 32);
					
					parent.showResponse(responseText, 0);
				}
			}
		}
		if (listType.equals("sceneDevices")) {
			// The extra final row opens the list returned by findNonSceneDevices, labeled like the
			// scene list. Deleting any other row removes that device from the scene only and does
			// not delete its record.
			if (selection == sceneDeviceRecords.size()) {
				DeviceStore deviceStore = new DeviceStore(parent);
				unassignedDevices = deviceStore.findNonSceneDevices("", null);
				ArrayList unassignedDevices2 = new ArrayList();
				for (Iterator iterator = unassignedDevices.iterator(); iterator.hasNext();) {
					String[] sceneRecord = (String[]) iterator.next();
					String controllerId = sceneRecord[1];
					if (controllerId.contains("@")) {
						controllerId = controllerId.substring(0, controllerId.indexOf("@"));
					}
					if (sceneRecord[4].equals("Zone")) {
						unassignedDevices2.add(sceneRecord[2] + " (X10 Zone@" + controllerId + ") : " + sceneRecord[3]);
					} else {
						unassignedDevices2.add(sceneRecord[2] + " (" + sceneRecord[4] + "@" + controllerId + ") : " + sceneRecord[3]);
					}
				}
				String responseText;
				if (unassignedDevices2.size() == 0) {
					responseText = getResponse(modeName + "/"+ modeName, 55);
				} else {
					responseText = getResponse(modeName + "/"+ modeName, 56);					
				} 
				parent.showResponseText(responseText, 0, 1);
				parent.showList(unassignedDevices2, 6, this, "addDevicesToScene");
				deviceStore.close();
			} else {
				String[] sceneDeviceRecord = (String[]) sceneDeviceRecords.get(selection);
				if (action.equals("delete")) {
					String responseText = getResponse(modeName + "/"+ modeName, 54);
					responseText = responseText.replace("&type", sceneDeviceRecord[4]);
	
					removeDeviceFromScene(sceneDeviceRecord[0]);
					parent.showResponse(responseText, 10000);
					
				}
			}
		}
		if (listType.equals("zoneNames")) {
			String[] deviceRecord = (String[]) zoneRecords.get(selection);
			if (action.equals("delete")) {
				
				String responseText = getResponse(modeName + "/"+ modeName, 25);
				if (deviceRecord[3] != null) {
					responseText = responseText.replace("&deviceName", deviceRecord[3]);
				}
				deleteDevice(deviceRecord[0]);
				parent.showResponse(responseText, 10000);
				
			} else {
			
				selectedDeviceId = deviceRecord[0];
				
				// Tapping a zone sends the initialization command in the background and shows
				// response 47 at once.
				initializeX10Device(deviceRecord);
				
				String responseText = getResponse(modeName + "/"+ modeName, 47);
				
				parent.showResponse(responseText, 0);
			}
		}
		if (listType.equals("sceneNames")) {
			String[] deviceRecord = (String[]) sceneRecords.get(selection);
			if (action.equals("delete")) {
				String responseText = getResponse(modeName + "/"+ modeName, 25);
				responseText = responseText.replace("&deviceName", deviceRecord[3]);

				deleteDevice(deviceRecord[0]);
				parent.showResponse(responseText, 10000);
				
			} else {
			
				sceneIndex = selection;

				//Display the list of devices in scene
				selectedDeviceId = deviceRecord[0];
				showSceneDevices(deviceRecord[8]);
			}
		}
		if (listType.equals("addDevicesToScene")) {
			String[] sceneDeviceRecord = (String[]) unassignedDevices.get(selection);
			// action carries the tapped row's view index as text. The " (added)" suffix on the row
			// text tracks membership, so a second tap removes the device again.
			int view = Integer.parseInt(action);
			String text = parent.getListItemText(view);
			if (!text.endsWith(" (added)")){
				addDeviceToScene(sceneDeviceRecord[0]);
				text = text + " (added)";
			} else {
				removeDeviceFromScene(sceneDeviceRecord[0]);
				text = text.replace(" (added)", "");
			}
			parent.setListAlpha(0.5F);
			parent.setListItemText(view, text);
		}
		
		
		if (listType.equals("GetIPAddress")) {
			if (selection == candidates.size()-1) {
				//0 Re-prompt by removing the action associated with the grammar for one prompt
				parser.setAction(this, ipAddressAction);
				parser.setExpectedRule(this, "GetIPAddress");
				
				int modeId = modeIdentifier;
				String responseText = getResponse(modeName + "/"+ modeName, 20);
				
				parent.showResponse(responseText, modeId);

			} else {
				//0 The new server address has been selected
				serverAddress = (String) candidates.get(selection);
				parent.settings.storeValue("InsteonServerAddress", serverAddress);
				String responseText;
				if (serverPort != null) {
					responseText = getResponse(modeName + "/"+ modeName, 22);
					responseText = responseText.replace("&port", serverPort);
				} else {
					responseText = getResponse(modeName + "/"+ modeName, 21);
				}
				
				//Configure the next prompt for getting the server port
				parser.setAction(this, serverPortAction);
				parser.setExpectedRule(this, "GetServerPort");

				parent.showResponse(responseText, modeIdentifier);

			}
		}
		if (listType.equals("GetServerPort")) {
			if (selection == candidates.size()-1) {
				//0 Re-prompt by removing the action associated with the grammar for one prompt
				parser.setAction(this, serverPortAction);
				parser.setExpectedRule(this, "GetServerPort");
				
				int modeId = modeIdentifier;
				String responseText = getResponse(modeName + "/"+ modeName, 23);
				
				parent.showResponse(responseText, modeId);

			} else {
				//0 The new server port has been selected
				serverPort = (String) candidates.get(selection);
				parent.settings.storeValue("InsteonServerPort", serverPort);

				// A chosen port leads on to the username and password steps before any ID prompt.
				promptDeviceSetup();
			}
		}
		if (listType.equals("GetNewDeviceID")) {
			if (selection == candidates.size()-1) {
				//0 Re-prompt by removing the action associated with the grammar for one prompt
				parser.setAction(this, newDeviceIdAction);
				parser.setExpectedRule(this, "GetNewDeviceID");
				
				int modeId = modeIdentifier;
				String responseText = getResponse(modeName + "/"+ modeName, 2);
				
				parent.showResponse(responseText, modeId);

			} else {
				//0 The new device ID has been selected
				deviceId = (String) candidates.get(selection);
				String responseText = getResponse(modeName + "/"+ modeName, 3);
				
				parent.showResponse(responseText, 0);
				// The device ID is kept in deviceId until the type and name have been chosen and
				// createDevice runs.
				selectDeviceType();
	
			}
		}
		if (listType.equals("GetNewDeviceType")) {
				//0 The new device type has been selected
				deviceType = (String) deviceTypes.get(selection);
				
				parser.setAction(this, newDeviceNameAction);
				parser.setExpectedRule(this, "GetNewDeviceName");
			    
				String responseText = "";
				// "EZIO40" gets a different name prompt, response 24; every type then goes on to
				// the same name grammar.
				if (deviceType.equals("EZIO40")) {
					responseText = getResponse(modeName + "/"+ modeName, 24);
				} else {
					responseText = getResponse(modeName + "/"+ modeName, 4);
				}
 				parent.showResponse(responseText, modeIdentifier);
	
		}
		if (listType.equals("GetNewDeviceName")) {
			int view;
			if (selection == candidates.size()-1) {
				//Configure the next prompt for getting the device name again
				parser.setAction(this, newDeviceNameAction);
				parser.setExpectedRule(this, listType);

				view = modeIdentifier;
				String responseText = getResponse(modeName + "/"+ modeName, 4);

				parent.showResponse(responseText, view);

			} else {
				//0 The new device name has been selected
				deviceName = (String) candidates.get(selection);
				
				//Now create the device record in the database
				selectedDeviceId = createDevice(deviceId, deviceName, deviceType);
				
				String responseText = getResponse(modeName + "/"+ modeName, 15);

				//Unregister for the previous grammar
				parser.setExpectedRule(this, null);
				parser.setAction(this, null);

				if (deviceType.equals("EZIO40")) {
					showDeviceDetails(selectedDeviceId);
					return;
				}

				view = 10000;
	
				deviceId = null;
				deviceName = null;
				deviceType = null;
				parent.showResponse(responseText, view);

			}
		}
		if (listType.equals("GetNewZoneID")) {
			if (selection == candidates.size()-1) {
				//Repeat last prompt by reregistering the grammar for the same prompt
				parser.setAction(this, newZoneIdAction);
				parser.setExpectedRule(this, "GetNewZoneID");
				
				int modeId = modeIdentifier;
				String responseText = getResponse(modeName + "/"+ modeName, 39);

				parent.showResponse(responseText, modeId);

			} else {
				//0 The new zone ID has been selected
				zoneId = (String) candidates.get(selection);
				String responseText = getResponse(modeName + "/"+ modeName, 49);
				parser.setAction(this, newZoneNameAction);
				parser.setExpectedRule(this, "GetNewZoneName");
				int modeId = modeIdentifier;
				parent.showResponse(responseText, modeId);				
			}
				
		}
		if (listType.equals("GetNewZoneName")) {
			int view;
			if (selection == candidates.size()-1) {
				//Repeat last prompt by reregistering the grammar for the same prompt
				parser.setAction(this, newZoneNameAction);
				parser.setExpectedRule(this, listType);
				int modeId = modeIdentifier;
				String responseText = getResponse(modeName + "/"+ modeName, 49);

				parent.showResponse(responseText, modeId);
				
			} else {
			
				zoneName = (String) candidates.get(selection);
				
				//Now create the device record in the database
				selectedDeviceId = createDevice(zoneId, zoneName, "Zone");
				
				String responseText = getResponse(modeName + "/"+ modeName, 50);

				//Unregister for the previous grammar
				parser.setExpectedRule(this, null);
				parser.setAction(this, null);
			
				view = 10000;
	
				zoneId = null;
				zoneName = null;
				deviceType = null;
				parent.showResponse(responseText, view);
	
			}
		}
		if (listType.equals("GetNewSceneName")) {
			int view;
			
			if (selection == candidates.size()-1) {
				//Repeat last prompt by reregistering the grammar for the same prompt
				parser.setAction(this, newSceneNameAction);
				parser.setExpectedRule(this, listType);
				int modeId = modeIdentifier;
				String responseText = getResponse(modeName + "/"+ modeName, 40);
				parent.showResponse(responseText, modeId);
				
			} else {
			
				sceneName = (String) candidates.get(selection);
				
				//Now create the scene record in the database
				selectedDeviceId = createDevice("", sceneName, "Scene");
				
				String responseText = getResponse(modeName + "/"+ modeName, 51);
				
				//Unregister for the previous grammar
				parser.setExpectedRule(this, null);
				parser.setAction(this, null);

				view = 10000;
	
				sceneName = null;
				deviceType = null;
				parent.showResponse(responseText, view);
	
			}
		}
		if (listType.equals("deviceDetails")) {
			// The tapped relay row is kept in selectedIndex for saveDevice. The relay steps then
			// run in order: name here, then on/off, then turn-off time.
			selectedIndex = selection;
			parser.setAction(this, newRelayNameAction);
			parser.setExpectedRule(this, "GetNewRelayName");
		    
			int modeId = modeIdentifier;
			String responseText = getResponse(modeName + "/"+ modeName, 12);
			
			parent.showResponse(responseText, modeId);
		}
		if (listType.equals("GetNewRelayName")) {
			if (selection == candidates.size()-1) {
				//Repeat the last prompt
				parser.setAction(this, newRelayNameAction);
				parser.setExpectedRule(this, listType);
				int modeId = modeIdentifier;
				String responseText = getResponse(modeName + "/"+ modeName, 12);
				
				parent.showResponse(responseText, modeId);
				
			} else {
				//0 The new relay name has been selected
				int modeId = modeIdentifier;
				// The relay name is held in relayName until the turn-off time step calls
				// saveDevice.
				relayName = (String) candidates.get(selection);
							    
				//Configure the next prompt for getting the relay state
				parser.setAction(this, relayOnOffAction);
				parser.setExpectedRule(this, "GetRelayOnOrOff");
				    
				String responseText = getResponse(modeName + "/"+ modeName, 13);
				responseText = responseText.replace("&relayName", relayName);
				
				parent.showResponse(responseText, modeId);
			}
		}
		
	}
	
	/**
	 * Handles recognized utterances by walking the parses and acting on the first one that passes
	 * checkRuleParse and reaches a branch ending in break. After the loop, the activity gets
	 * nextRuleName as its expected rule, and the action is cleared when there is none.
	 * responseText is then shown or spoken. An interim parse returns false with no output unless a
	 * branch set view.
	 */
	@Override
	public boolean processParseResults(String grammarName,Vector parseVector, boolean interim) {
		String displayText = "";
		int modeId = modeIdentifier;
		// Default reply kept when no branch sets another, for example when the turn-off time is
		// not a number.
		String responseText="I'm sorry can you say that again?";
		String nextRuleName = null;
		int view;
		if (interim) {
			view = -1;
		} else {
			view = modeId;
		}
		String action;
		String responseId;
		Iterator iterator = parseVector.iterator();
		while (iterator.hasNext()) {
			RuleParse currentParse = (RuleParse) iterator.next();
			if (checkRuleParse(currentParse)) {
				
				String ruleName = currentParse.getRuleName().getSimpleRuleName();
				
				action = (String) parser.getTagValue("action",currentParse);
				responseId = (String) parser.getTagValue("responseID",currentParse);
				// Device and Zone start with the server address question and quote the saved
				// address and port when there is one. Scene goes straight to the scene name
				// question without breaking out of the loop.
				if (action.equals("NewDevice")) {

					listType = (String) parser.getTagValue("listType",currentParse);
					if (listType.equals("Device") || listType.equals("Zone")) {
						
						if (serverAddress == null) {
							responseText = getResponse(modeName + "/"+ modeName, 17);
						} else {
							responseText = getResponse(modeName + "/"+ modeName, 18);
							responseText = responseText.replace("&ipAddress", serverAddress + ":" + serverPort);
						}

						//Configure the next prompt for getting the IP address of the server
						view = modeIdentifier;
						parser.setAction(this, ipAddressAction);
						nextRuleName = "GetIPAddress";
						
						deviceId = null;
						deviceName = null;
						deviceType = null;
						displayText = grammarName;
						break;
					} else if (listType.equals("Scene")) {
						//Get the Scene name to add
						responseText = getResponse(modeName + "/"+ modeName, 40);

						view = modeIdentifier;
						parser.setAction(this, newSceneNameAction);
						displayText = grammarName;
						nextRuleName = "GetNewSceneName";
						
					} else {
						displayText = grammarName;
					}
				}

				// "same" keeps the saved server and skips the port, username and password steps,
				// going straight to the device or zone ID question. Any other answer is filtered
				// from all of the recognizer's alternatives, not only the parsed one.
				if (ruleName.equals("GetIPAddress")) {
					String ipAddress = (String) parser.getTagValue("ipAddress",currentParse);
					
					if (ipAddress.equals("cancel")) {
						
						responseText = getResponse(modeName + "/"+ modeName, 7);

						resetGrammars();

						deviceId = null;
						deviceName = null;
						deviceType = null;
						view = 10000;
						break;

					} else if (ipAddress.equals("same")) {
						if (listType.equals("Device")) {
							responseText = getResponse(modeName + "/"+ modeName, 2);
							//Configure the next prompt for getting the ID code
							view = modeIdentifier;
							parser.setAction(this, newDeviceIdAction);
							nextRuleName = "GetNewDeviceID";
						}
						if (listType.equals("Zone")) {
							responseText = getResponse(modeName + "/"+ modeName, 39);

							//Configure the next prompt for getting the zone ID
							view = modeIdentifier;
							parser.setAction(this, newZoneIdAction);
							nextRuleName = "GetNewZoneID";
						}
						break;

					} else {
						

						candidates = filterIpAddresses(parent.recognitionResults);
						if (candidates.size() == 0) {
							
							responseText = getResponse(modeName + "/"+ modeName, 19);

							//Configure the next prompt for getting the IP address
							view = modeIdentifier;
							parser.setAction(this, ipAddressAction);
							nextRuleName = "GetIPAddress";
							
						} else {
							displayText = getResponse(modeName + "/"+ modeName, 28);

							//Unregister for the previous grammar
							parser.setAction(this, null);
							
							view = 0;
							parent.showResponse(displayText, view);

							if (candidates == null) {
								candidates = parent.recognitionResults;
							}
							parent.choosingFromList = true;
							addTryAgainMsg(candidates);
							parent.showList(candidates,6, this,ruleName);

							displayText = "";
							responseText = "";
							break;
						}
					}
				}
				if (ruleName.equals("GetServerPort")) {
					String newServerPort = (String) parser.getTagValue("serverPort",currentParse);
					
					// "same" keeps the saved port and goes on to the username and password steps
					// through promptDeviceSetup.
					if (newServerPort.equals("cancel")) {
						responseText = getResponse(modeName + "/"+ modeName, 7);

						resetGrammars();

						deviceId = null;
						deviceName = null;
						deviceType = null;
						view = 10000;
						break;

					} else if (newServerPort.equals("same")) {
						promptDeviceSetup();
						displayText = "";
						responseText = "";
						break;

					} else {
						//The word is not in the grammar so try again
						candidates = filterNumbers(parent.recognitionResults);
						if (candidates.size() == 0) {
							
							responseText = getResponse(modeName + "/"+ modeName, 29);

							//Configure the next prompt for getting the server port
							view = modeIdentifier;
							parser.setAction(this, serverPortAction);
							nextRuleName = "GetServerPort";
							
						} else {
							displayText = getResponse(modeName + "/"+ modeName, 30);

							//Unregister for the previous grammar
							parser.setAction(this, null);
							
							view = 0;
							parent.showResponse(displayText, view);

							if (candidates == null) {
								candidates = parent.recognitionResults;
							}
							parent.choosingFromList = true;
							addTryAgainMsg(candidates);
							parent.showList(candidates,6, this,ruleName);

							displayText = "";
							responseText = "";
							break;
						}
					}
				}

				if (ruleName.equals("GetNewDeviceID")) {
					String newDeviceId = (String) parser.getTagValue("newDeviceID",currentParse);
					
					if (newDeviceId.equals("cancel")) {
						responseText = getResponse(modeName + "/"+ modeName, 7);

						resetGrammars();

						deviceId = null;
						deviceName = null;
						deviceType = null;
						view = 10000;
						break;

					} else {
						

						// The spoken device ID must reduce to a "XX.XX.XX" hex triple, otherwise
						// the question is asked again with response 8.
						candidates = filterDeviceAddresses(parent.recognitionResults);
						if (candidates.size() == 0) {
							
							responseText = getResponse(modeName + "/"+ modeName, 8);

							//Configure the next prompt for getting the ID code
							view = modeIdentifier;
							parser.setAction(this, newDeviceIdAction);
							nextRuleName = "GetNewDeviceID";
							
						} else {
							displayText = getResponse(modeName + "/"+ modeName, 5);

							//Unregister for the previous grammar
							parser.setAction(this, null);
							
							view = 0;
							parent.showResponse(displayText, view);

							if (candidates == null) {
								candidates = parent.recognitionResults;
							}
							parent.choosingFromList = true;
							addTryAgainMsg(candidates);
							parent.showList(candidates,6, this,ruleName);

							displayText = "";
							responseText = "";
							break;
						}
					}
				}

				if (ruleName.equals("GetNewDeviceName")) {
					String newDeviceName = (String) parser.getTagValue("newDeviceName",currentParse);
					
					if (newDeviceName.equals("cancel")) {
						responseText = getResponse(modeName + "/"+ modeName, 7);

						resetGrammars();

						deviceId = null;
						deviceName = null;
						deviceType = null;
						view = 10000;

					} else {
						 
						// Names are not validated beyond cleaning, so every cleaned alternative
						// becomes a choice.
						candidates = FormatUtils.cleanResults(parent.recognitionResults);
						displayText = getResponse(modeName + "/"+ modeName, 6);
						
						//Unregister for the previous grammar
						parser.setAction(this, null);
						
						view = 0;
						parent.showResponse(displayText, view);

						if (candidates == null) {
							candidates = parent.recognitionResults;
						}
						parent.choosingFromList = true;
						addTryAgainMsg(candidates);
						parent.showList(candidates,6, this,ruleName);

						displayText = "";
						responseText = "";
					}
					break;
				}
				if (ruleName.equals("GetNewRelayName")) {
					String newRelayName = (String) parser.getTagValue("newRelayName",currentParse);
					
					if (newRelayName.equals("cancel")) {
						responseText = getResponse(modeName + "/"+ modeName, 10);

						resetGrammars();

						deviceId = null;
						deviceName = null;
						deviceType = null;
						// A cancel in any relay step discards the edit by setting selectedIndex to
						// -1 before returning to the main grammars.
						selectedIndex = -1;
						view = 10000;

					} else {
						 
						candidates = FormatUtils.cleanResults(parent.recognitionResults);
						displayText = getResponse(modeName + "/"+ modeName, 11);
						
						//Unregister for the previous grammar
						parser.setAction(this, null);
						
						view = 0;
						parent.showResponse(displayText, view);

						if (candidates == null) {
							candidates = parent.recognitionResults;
						}
						parent.choosingFromList = true;
						addTryAgainMsg(candidates);
						parent.showList(candidates,6, this,ruleName);

						displayText = "";
						responseText = "";
					}
					break;
				}

				if (ruleName.equals("GetRelayOnOrOff")) {
					String relayOnOrOff = (String) parser.getTagValue("relayOnOrOff",currentParse);
					
					if (relayOnOrOff.equals("cancel")) {
						responseText = getResponse(modeName + "/"+ modeName, 10);

						resetGrammars();

						deviceId = null;
						deviceName = null;
						deviceType = null;
						selectedIndex = -1;
						view = 10000;

					} else if (relayOnOrOff.equals("")) {
							responseText = getResponse(modeName + "/"+ modeName, 31);

							parser.setAction(this, relayOnOffAction);
							nextRuleName = "GetRelayOnOrOff";
							view = modeIdentifier;
							
					} else {
						// The tag value is stored as the relay state, which sendDeviceCommand
						// later compares with "On" and "Off".
						relayState = relayOnOrOff;
						responseText = getResponse(modeName + "/"+ modeName, 14);
						
						view = modeIdentifier;
						parser.setAction(this, turnOffTimeAction);
						nextRuleName = "GetTurnOffTime";
						
					}
					break;
				}
				if (ruleName.equals("GetTurnOffTime")) {
					String turnOffTime = (String) parser.getTagValue("turnOffTime",currentParse);
					String turnOffTimeUnits = (String) parser.getTagValue("turnOffTimeUnits",currentParse);
					
					if (turnOffTime.equals("cancel")) {
						responseText = getResponse(modeName + "/"+ modeName, 10);

						resetGrammars();

						deviceId = null;
						deviceName = null;
						deviceType = null;
						selectedIndex = -1;
						view = 10000;

					} else {
						//check first if the value in turn off time is a number
						try {
							Integer.parseInt(turnOffTime);
						} catch (Exception ex) {
							break;
						}

						// Minutes are turned into seconds, so "5" with "minutes" gives "300",
						// which is the unit stored in index 7.
						if (turnOffTimeUnits.equals("minutes")) {
							turnOffSeconds = Integer.toString(Integer.parseInt(turnOffTime) * 60);
						} else {
							turnOffSeconds = turnOffTime;
						}
						  
						saveDevice();

						responseText = getResponse(modeName + "/"+ modeName, 16);

						parser.setExpectedRule(this, null);
						parser.setAction(this, null);
						view = 0;
					}
					break;
				
				}

				if (ruleName.equals("GetNewZoneID")) {
					String newZoneId = (String) parser.getTagValue("newZoneID",currentParse);
					
					if (newZoneId.equals("cancel")) {
						responseText = getResponse(modeName + "/"+ modeName, 43);

						resetGrammars();

						zoneId = null;
						deviceType = null;
						view = 10000;
						break;

					} else {
						

						candidates = filterX10Codes(parent.recognitionResults);
						if (candidates.size() == 0) {
							
							responseText = getResponse(modeName + "/"+ modeName, 44);

							//Configure the next prompt for getting the zone ID
							view = modeIdentifier;
							parser.setAction(this, newZoneIdAction);
							nextRuleName = "GetNewZoneID";
							
						} else {
							displayText = getResponse(modeName + "/"+ modeName, 45);

							//Unregister for the previous grammar
							parser.setAction(this, null);
							
							view = 0;
							parent.showResponse(displayText, view);

							if (candidates == null) {
								candidates = parent.recognitionResults;
							}
							parent.choosingFromList = true;
							addTryAgainMsg(candidates);
							parent.showList(candidates,6, this,ruleName);

							displayText = "";
							responseText = "";
							break;
						}
					}
				}

				if (ruleName.equals("GetNewZoneName")) {
					String newZoneName = (String) parser.getTagValue("newZoneName",currentParse);
					
					if (newZoneName.equals("cancel")) {
						responseText = getResponse(modeName + "/"+ modeName, 43);

						resetGrammars();

						zoneId = null;
						zoneName = null;
						deviceType = null;
						view = 10000;

					} else {
						 
						candidates = FormatUtils.cleanResults(parent.recognitionResults);
						displayText = getResponse(modeName + "/"+ modeName, 46);
						
						//Unregister for the previous grammar
						parser.setAction(this, null);
						
						view = 0;
						parent.showResponse(displayText, view);

						if (candidates == null) {
							candidates = parent.recognitionResults;
						}
						parent.choosingFromList = true;
						addTryAgainMsg(candidates);
						parent.showList(candidates,6, this,ruleName);

						displayText = "";
						responseText = "";
					}
					break;
				}
				
				if (ruleName.equals("GetNewSceneName")) {
					String newSceneName = (String) parser.getTagValue("newSceneName",currentParse);
					
					if (newSceneName.equals("cancel")) {
						responseText = getResponse(modeName + "/"+ modeName, 41);

						resetGrammars();

						sceneName = null;
						view = 10000;

					} else {
						 
						candidates = FormatUtils.cleanResults(parent.recognitionResults);
						displayText = getResponse(modeName + "/"+ modeName, 42);
						
						//Unregister for the previous grammar
						parser.setAction(this, null);
						
						view = 0;
						parent.showResponse(displayText, view);

						if (candidates == null) {
							candidates = parent.recognitionResults;
						}
						parent.choosingFromList = true;
						addTryAgainMsg(candidates);
						parent.showList(candidates,6, this,ruleName);

						displayText = "";
						responseText = "";
					}
					break;
				}
				
				// Each list keeps its records in a field so listItemSelected can map the tapped
				// index back. Controller addresses are cut at "@" in the labels, and the response
				// texts come from the responseId tag.
				if (action.equals("ListDevices")) {

					String listType = (String) parser.getTagValue("listType",currentParse);
					if (listType.equals("Device")) {
						String text = getResponse(modeName + "/"+ responseId, 0);
						
						view = 0;
						DeviceStore deviceStore = new DeviceStore(parent);
						deviceRecords = deviceStore.findNonZoneSceneDevices("", null);
						
						ArrayList deviceList = new ArrayList();
						for (Iterator iterator2 = deviceRecords.iterator(); iterator2.hasNext();) {
							String[] deviceRecord = (String[]) iterator2.next();
							String controllerId = deviceRecord[1];
							if (controllerId.contains("@")) {
								controllerId = controllerId.substring(0, controllerId.indexOf("@"));
							}
							deviceList.add(deviceRecord[2] + " (" + deviceRecord[4] + "@" + controllerId + ") : " + deviceRecord[3]);
						}
						if (deviceList.size() == 0) {
							text = getResponse(modeName + "/"+ responseId, 1);
						}

						parent.addLogEntry(grammarName, 1);
						parent.showResponseText(text, 0, 1);

						parent.showList(deviceList, 6, this, "deviceNames");
						
						deviceStore.close();
					}
					if (listType.equals("Zone")) {
						String text = getResponse(modeName + "/"+ responseId, 35);
						
						view = 0;
						DeviceStore deviceStore = new DeviceStore(parent);
						zoneRecords = deviceStore.findZoneDevices("", null);
						
						ArrayList deviceList = new ArrayList();
						for (Iterator iterator2 = zoneRecords.iterator(); iterator2.hasNext();) {
							String[] deviceRecord = (String[]) iterator2.next();
							String controllerId = deviceRecord[1];
							if (controllerId.contains("@")) {
								controllerId = controllerId.substring(0, controllerId.indexOf("@"));
							}
							deviceList.add(deviceRecord[2] + " (X10 " + deviceRecord[4] + "@" + controllerId + ") : " + deviceRecord[3]);
						}
						if (deviceList.size() == 0) {
							text = getResponse(modeName + "/"+ responseId, 37);
						}
						parent.addLogEntry(grammarName, 1);
						parent.showResponseText(text, 0, 1);

						parent.showList(deviceList, 6, this, "zoneNames");
						
						deviceStore.close();
					}
					if (listType.equals("Scene")) {
						String text = getResponse(modeName + "/"+ responseId, 36);
						
						view = 0;
						DeviceStore deviceStore = new DeviceStore(parent);
						sceneRecords = deviceStore.findSceneDevices("", null);
						
						ArrayList deviceList = new ArrayList();
						for (Iterator iterator2 = sceneRecords.iterator(); iterator2.hasNext();) {
							String[] deviceRecord = (String[]) iterator2.next();
							deviceList.add(deviceRecord[3]);
						}
						if (deviceList.size() == 0) {
							text = getResponse(modeName + "/"+ responseId, 38);
						}
						parent.addLogEntry(grammarName, 1);
						parent.showResponseText(text, 0, 1);

						parent.showList(deviceList, 6, this, "sceneNames");
						
						deviceStore.close();
					}

					responseText = "";
					displayText = "";
					break;
				}
				// Sends the command on a background thread and replies at once with response 57
				// built from the prepareDesc tag. When the send finishes, the thread shows or
				// speaks response 26, or response 27 on failure. spokenName is set before the
				// thread starts so that sendCommandToDevice can pick the relay.
				if (action.startsWith("Turn")) {

					if (parent != null) {
						parent.addLogEntry(grammarName, 1);
					}
	
					String devicename = (String) parser.getTagValue("devicename",currentParse);
					String deviceIndex = (String) parser.getTagValue("ID",currentParse);
					String actionDesc = (String) parser.getTagValue("actionDesc",currentParse);
					
					boolean turnOn = action.equals("TurnOn");
					
					
					responseText = getResponse(modeName + "/"+ modeName, 26);
					// The final replace makes plural names read correctly. For example, with the
					// device name "lights" the text "lights is on" becomes "lights are on".
					responseText = responseText.replace("&deviceName", devicename).replace("&actionDesc", actionDesc).replace("s is ", "s are ");
	
					final String responseText2 = responseText;
					final String ID2 = deviceIndex;
					spokenName = devicename;
					final boolean turnOn2 = turnOn;
					Thread t = new Thread(new Runnable() {
						
						@Override
						public void run() {
							String responseText = responseText2;
							if (!sendCommandToDevice(ID2, turnOn2, null)) {
								responseText = getResponse(modeName + "/"+ modeName, 27);
							}
							if (parent != null) {
								parent.showResponse(responseText, 0);
							}
							if (service != null) {
								service.service.speakWithListener(responseText, 0, InsteonMode.this);
							}
						}
					});
					t.start();

					responseText = getResponse(modeName + "/"+ modeName, 57);
					responseText = responseText.replace("&deviceName", devicename).replace("&actionDesc", (String) parser.getTagValue("prepareDesc", currentParse));
										
					view = 0;
					
					break;
					
				}

			}
		}

		// Only the activity arms the expected rule here; in the service the prompt grammars are
		// managed through enabling and resetGrammarsRemote.
		if (parent != null) {
			parser.setExpectedRule(this, nextRuleName);
			if (nextRuleName == null) {
				parser.setAction(this, null);
			}
		}
		boolean result;
		if (interim && view == -1) {
			result = false;
		} else {
			if (!displayText.equals("") && parent != null) {
				parent.addLogEntry(displayText, 1);
			}
			if (!responseText.equals("")) {
				if (parent != null) {
					parent.showResponse(responseText, view);
				}
				if (service != null) {
					service.service.speakWithListener(responseText, 0, this);
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * After the base reset, every prompt grammar is switched off so that only the main grammars
	 * can match.
	 */
	@Override
	public void resetGrammarsRemote() {
		super.resetGrammarsRemote();
		
		getNewDeviceNameGrammar.setEnabled(false);
		getNewDeviceIdGrammar.setEnabled(false);
		getNewRelayNameGrammar.setEnabled(false);
		getRelayOnOrOffGrammar.setEnabled(false);
		getTurnOffTimeGrammar.setEnabled(false);
		getIpAddressGrammar.setEnabled(false);
		getServerPortGrammar.setEnabled(false);
		getNewZoneIdGrammar.setEnabled(false);
		getNewZoneNameGrammar.setEnabled(false);
		getNewSceneNameGrammar.setEnabled(false);
		
	}

	/**
	 * An empty password keeps the stored one. The flow then continues to the ID question for
	 * listType; "Scene" matches neither branch.
	 */
	@Override
	public void setPassword(String password) {
		
		if (!password.equals("")) {
			serverPassword = password;
			parent.settings.storeValue("InsteonServerPassword", serverPassword);
		}

		if (listType.equals("Device")) {
			
			//Configure the next prompt for getting the ID code
			parser.setAction(this, newDeviceIdAction);
			parser.setExpectedRule(this, "GetNewDeviceID");
			String responseText = getResponse(modeName + "/"+ modeName, 2);
			
			parent.showResponse(responseText, modeIdentifier);
		}

		if (listType.equals("Zone")) {
	
			//Configure the next prompt for getting the zone ID
			parser.setAction(this, newZoneIdAction);
			parser.setExpectedRule(this, "GetNewZoneID");
			String responseText = getResponse(modeName + "/"+ modeName, 39);

			parent.showResponse(responseText, modeIdentifier);
		}
		
	}

	/**
	 * A non-empty username is stored and followed by the password question. An empty one skips the
	 * password step and goes straight to the device or zone ID question.
	 */
	@Override
	public void setUsername(String uName) {
		if (!uName.equals("")) {
			serverUsername = uName;
			parent.settings.storeValue("InsteonServerUsername", serverUsername);
			promptForPassword();
			
		} else {
			if (listType.equals("Device")) {
				
				//Configure the next prompt for getting the ID code
				parser.setAction(this, newDeviceIdAction);
				parser.setExpectedRule(this, "GetNewDeviceID");
				String responseText = getResponse(modeName + "/"+ modeName, 2);
				
				parent.showResponse(responseText, modeIdentifier);
			}

			if (listType.equals("Zone")) {
		
				//Configure the next prompt for getting the zone ID
				parser.setAction(this, newZoneIdAction);
				parser.setExpectedRule(this, "GetNewZoneID");
				String responseText = getResponse(modeName + "/"+ modeName, 39);

				parent.showResponse(responseText, modeIdentifier);
			}
			
		}
		
	}

}
