package com.mellano.voicerec;

//****************************************************
//Class: ModeRule
//Holds a priority, flags, a command type and a pattern.
//****************************************************
public class ModeRule {
	
	/**
	 * Values are stored as given, without checks.
	 */
	public ModeRule (ActivityMain activity, int priority, int flags, VoiceRecognitionHandler commandType, String pattern) {
		this.activity = activity;

		this.priority = priority;
		this.flags = flags;
		this.commandType = commandType;
		this.pattern = pattern;
	}
	
	// handle to the activity creating this rule
    final ActivityMain activity;
	/**
	 * Fields are public and not final, so a rule can be changed after it is made.
	 */
	public int priority;
	public int flags;
	public VoiceRecognitionHandler commandType;
	public String pattern;
}
