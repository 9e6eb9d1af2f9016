/*
 * Plain holder that parseAnswer fills: response flags, appended text fields, and lists of
 * per-result tables.
 */
package com.mellano.voicerec;

import java.util.ArrayList;

public class AnswerResult {
	boolean understood;
	boolean answered;
	String status = "";
	String textResult = "";
	String structuredResult = "";
	ArrayList results = new ArrayList();
	ArrayList questionEntities = new ArrayList();
	String questionUrl = "";
}
