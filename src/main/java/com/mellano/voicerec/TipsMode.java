/*
 * Voice-command handler for the "Tips" mode: it shows help as menus and lists, searches a
 * quick-start reference by keyword, and can export all tips as an HTML email. processParseResults
 * turns grammar actions into calls to showTipGroups, showQuickStartMenu or exportHelpEmail.
 * listItemSelected then handles taps on the lists those methods show, routed by the result ID each
 * list was given. The quick-start fields are built once by loadQuickStart and must exist before
 * "QuickStartTopics" taps are handled. groupNames and groupHashtable are rebuilt by showTipGroups
 * and read when a group row is tapped.
 */
package com.mellano.voicerec;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleParse;

public class TipsMode extends VoiceRecognitionHandler 
{
	/**
	 * Each first* flag is cleared only after its menu's first-time prompt finishes without an
	 * interruption. Until then that menu keeps using the first prompt, and afterwards the second
	 * prompt variant; showTipMenu and showTipGroups share firstTipMenu.
	 */
	boolean firstTipMenu=true;
	boolean firstQuickStartMenu=true;
	boolean firstKeywordMenu=true;
	/**
	 * Maps an expanded group's label, with bold tags removed, to the number of tip rows inserted
	 * under it, stored as a string. A key being present means that group is currently open.
	 */
	Hashtable groupHashtable;
	/**
	 * Keyed by a quick-start click index as a string. It holds that row's original text while the
	 * topic is expanded, so a second tap can restore the row.
	 */
	Hashtable topicHashtable;
	/**
	 * Maps a tip label to its TipIndex entry and is filled as groups expand. It is never cleared,
	 * so when two files share a label the first one seen is kept.
	 */
	Hashtable tipFileHashtable;
	/**
	 * Folder prefixes of the groups in display order, after the five fixed rows; a group row's
	 * click index minus five selects its prefix.
	 */
	ArrayList groupNames;
	/**
	 * One section name per line. A topic's click index selects the right entry in quickStartBodies
	 * only while every kept section has at least one non-empty line, because empty bodies are not
	 * added.
	 */
	String quickStartText;
	ArrayList quickStartBodies;
	/**
	 * Each entry is {" keywords ", section, HTML line}, built by loadQuickStart and searched by
	 * showKeywordResults.
	 */
	ArrayList quickStartKeywords;
	
	/**
	 * This constructor only registers with the loader and loads no grammar itself.
	 */
	public TipsMode(ActivityMain main, GrammarLoader loader)
	{
		super(main,loader);
		modeIdentifier=10006;
		modeName="Tips";
		loader.registerHandler(this);
	}
	
	/**
	 * Loads the grammar "Tips/Tips.jsgf" and gives it the listed keywords. If loading fails, the
	 * error is logged and no grammar is added, so the mode has nothing to match.
	 */
	public TipsMode(ContextHolder rm, GrammarLoader loader)
	{
		super(rm,loader);
		modeIdentifier=10006;
		modeName="Tips";
		try 
		{
		RuleGrammar grammar = loader.loadGrammar(modeName+"/"+modeName+".jsgf", this);
		grammar.setKeywords(new String[] {"help","quick","short","shortcuts","tip","tell","how","can","what","video","videos","vid","movie","voice","demo","demonstration"});
		ruleGrammars.add(grammar);
		} catch (Exception e) {rm.logMessage("Failed to load grammar: "+modeName+".jsgf");rm.logException(e);}
		
		
	}

	/**
	 * Parses the QuickStart response only once, guarded by quickStartBodies being null. Lines
	 * starting with ":" open a section; every other non-empty line becomes an escaped HTML body
	 * line and may also feed the keyword index.
	 */
	private void loadQuickStart()
	{
		if (quickStartBodies==null)
		{
			String quickStartString=getResponse(modeName+"/QuickStart",-3);
			StringTokenizer tipsTok=new StringTokenizer(quickStartString,"\n");
			StringBuffer indexText=new StringBuffer();
			quickStartBodies=new ArrayList();
			quickStartKeywords=new ArrayList();			
			// Set at the first header other than ":Key to syntax" and never reset, so keywords are
			// indexed from every line after that header.
			boolean syntaxKey=false;
			boolean skipSection=false;
			String section="";
			StringBuffer tempBody=new StringBuffer();
			while (tipsTok.hasMoreTokens())
			{
				String nextTip=tipsTok.nextToken();
				if (nextTip.startsWith(":"))
				{
					if (!nextTip.equals(":Key to syntax"))
					{
						syntaxKey=true;
					}
					// A new header flushes the previous section's lines. Lines of a skipped
					// section are dropped here because skipSection is still true.
					if (tempBody.length()>0&& skipSection==false)
					{
						quickStartBodies.add(tempBody.toString());
					}
					tempBody.setLength(0);
					section=nextTip.substring(1);
					// A FACEBOOK section is left out when isLimitedVersion is set and neither
					// isEvan nor isAvx is. The continue keeps skipSection true, so the section's
					// lines are still read but never stored or indexed.
					if (section.toUpperCase().equals("FACEBOOK")&&ActivityMain.isLimitedVersion&&!ActivityMain.isEvan&&!ActivityMain.isAvx)
					{
						skipSection=true;
						continue;
					}
					indexText.append(section+"\n");
					skipSection=false;
				}
				else if (!nextTip.equals(""))
				{
					// escape angle brackets as italic placeholders while keeping existing <i> tags
					nextTip="-"+nextTip;
					nextTip=nextTip.replace("<i>","^");
					nextTip=nextTip.replace("</i>","~");
					nextTip=nextTip.replace(">","%");
					// Each raw line must not already contain "^", "~" or "%", because those serve
					// as placeholders here and are turned into tags. For example "call <contact>"
					// becomes "-call <i>&lt;contact&gt;</i>", while an existing "<i>x</i>"
					// survives as "<i>x</i>".
					nextTip=nextTip.replace("<","<i>&lt;");
					nextTip=nextTip.replace("%","&gt;</i>");
					nextTip=nextTip.replace("^","<i>");
					nextTip=nextTip.replace("~","</i>");
					tempBody.append(nextTip+"<br>");
					if (syntaxKey)
					{
						StringBuffer tempKeywords=new StringBuffer();
						// substring(1) removes the "-" prefix added above so it does not end up in
						// the first keyword.
						StringTokenizer keyTok=new StringTokenizer(nextTip.substring(1)," ");
						while (keyTok.hasMoreTokens())
						{
							String nextToken=keyTok.nextToken();
							// Grammar punctuation tokens and italic placeholder tokens are not
							// indexed. Tokens of two characters or fewer are dropped below, so
							// "to" or "me" never become keywords.
							if (nextToken.equals("[")||nextToken.equals("]")||nextToken.equals("(")||nextToken.equals("|")||nextToken.equals(")")||nextToken.startsWith("<i>"))
							{
								continue;
							}
							if (nextToken.length()>2)
							{
								tempKeywords.append(nextToken+" ");
								
								// "display" is also indexed as "list" and "show", so a search for
								// either of those words finds display commands.
								if (nextToken.equals("display"))
								{
									tempKeywords.append("list show ");
								}
							}
						}
						if (skipSection==false&&tempKeywords.length()>0&&!section.equals(""))
						{
							// The leading space lets a search for " word" match only at word
							// starts. For example, "-call <i>&lt;contact&gt;</i>" gives {" call ",
							// section, that line}, because the italic placeholder token is
							// dropped.
							String [] keyEntry={" "+tempKeywords.toString(),section,nextTip};
							quickStartKeywords.add(keyEntry);
						}
					}
				}
			}
			// The last section has no header after it to trigger the flush, so it is flushed here.
			if (tempBody.length()>0&&skipSection==false)
			{
				quickStartBodies.add(tempBody.toString());
			}
			tempBody.setLength(0);
			// Created here so that "QuickStartTopics" taps always find a table once the topics can
			// be shown.
			topicHashtable=new Hashtable();
			quickStartText=indexText.toString();
		}
	}
	
	/**
	 * Waits one second, then shows the tip prompt and the TipMenuList rows under the ID "Tips". It
	 * returns early in direct mode or while the parent is busy. If the first-time prompt is
	 * interrupted, it stops before the list and firstTipMenu stays true.
	 */
	public void showTipMenu()
	{
		try{Thread.sleep(1000);}catch (Exception e){}
		if (ActivityMain.isDirectMode)
		{
			return;
		}
		if (parent.isBusy())
		{
			return;
		}
		String tipMenu=getResponse(modeName+"/TipMenu",-2);
		if (firstTipMenu)
		{
			parent.showResponse(tipMenu, 0);
			try
			{
				if (parent.interrupted)
				{
					return;
				}
			}
			catch (Exception e){}
			firstTipMenu=false;
		}
		else
		{
			tipMenu=getResponse(modeName+"/TipMenu2",-2);
			parent.showResponse(tipMenu,0);
		}
		String tipList=getResponse(modeName+"/TipMenuList",-3);
		if (parent.isBusy())
		{
			return;
		}
		parent.showList(tipList,6,this,"Tips");
	}
	/**
	 * Finds quick-start lines whose keywords contain any word from matchList and shows them
	 * grouped under bold section headers. With no hits it shows a no-match prompt instead.
	 */
	public void showKeywordResults(ArrayList matchList)
	{
		if (parent.isBusy())
		{
			return;
		}
		loadQuickStart();
		ArrayList outList=new ArrayList();
		ArrayList keywordsFound=new ArrayList();
		for (int i=0;i<matchList.size();i++)
		{
			StringTokenizer matchTok=new StringTokenizer((String)matchList.get(i)," ");
			while (matchTok.hasMoreTokens())
			{
				String nextMatch=matchTok.nextToken();
				// Each word gets a leading space and loses one trailing "s" before matching. For
				// example "calls" becomes " call", and " call" also matches " calling" because
				// contains() tests substrings. Words left at three characters or fewer with the
				// space, such as "is" → " i", are skipped.
				nextMatch=" "+nextMatch;
				if (nextMatch.endsWith("s"))
				{
					nextMatch=nextMatch.substring(0,nextMatch.length()-1);
				}
				if (nextMatch.length()<=3)
				{
					continue;
				}
				int keywordInd=0;
				for (String[] nextKeywords:(ArrayList<String[]>)quickStartKeywords)
				{
					// Hits are stored as index strings, each at most once, so a line matched by
					// several words is listed once.
					if (nextKeywords[0].contains(nextMatch)&&!keywordsFound.contains(Integer.toString(keywordInd)))
					{
						keywordsFound.add(Integer.toString(keywordInd));
					}
					keywordInd++;
				}
			}
		}
		String activeSection="";
		// A second pass in original entry order keeps results in file order. A bold header is
		// added whenever the section changes; for example, hits in entries 2 and 5 of the same
		// section give one header followed by two lines.
		for (int i=0;i<quickStartKeywords.size();i++)
		{
			String nextIndString=Integer.toString(i);
			for (String nextKeywordInd:(ArrayList<String>)keywordsFound)
			{
				if (nextKeywordInd.equals(nextIndString))
				{
					String [] nextEntry=(String[])quickStartKeywords.get(i);
					if (!activeSection.equals(nextEntry[1]))
					{
						outList.add("<b>"+nextEntry[1]+"</b>");
						activeSection=nextEntry[1];
					}
					outList.add(nextEntry[2]);
					
				}
			}
		}
		if (outList.size()==0)
		{
			// Argument 2 selects the no-match prompt; below, 0 is used for the first result list
			// and 1 for later ones.
			String menuText=getResponse(modeName+"/QuickStartKeyword",2);
			parent.showResponse(menuText,10000);
		}
		else
		{
			if (firstKeywordMenu)
			{
				String menuText=getResponse(modeName+"/QuickStartKeyword",0);
				parent.showResponse(menuText,10000);
				try
				{
					if (parent.interrupted)
					{
						return;
					}
				}
				catch (Exception e){}
				firstKeywordMenu=false;
				parent.showListItems(outList,7,this,"QuickStartKeywordItems");
			}
			else
			{
				String menuText=getResponse(modeName+"/QuickStartKeyword",1);
				parent.showResponse(menuText,10000);
				parent.showListItems(outList,7,this,"QuickStartKeywordItems");
			}
		}

	}
	
	/**
	 * Builds the group menu: five fixed rows first, then one upper-cased row for each
	 * TipMenuGroups line. It then shows the tip prompt and lists everything under the ID
	 * "TipGroups".
	 */
	public void showTipGroups()
	{
			String groupListResponse=getResponse(modeName+"/TipMenuGroups",-3);
			StringBuffer groupStringTemp=new StringBuffer();
			// listItemSelected handles click indices 0 to 4 by position, so these five rows must
			// stay in this order.
			groupStringTemp.append("<i>QUICK START MENU</i>\n");
			groupStringTemp.append("<i>HELP VIDEOS ON YOUTUBE</i>\n");
			groupStringTemp.append("<i>JOIN THE DISCUSSION ON FACEBOOK</i>\n");
			groupStringTemp.append("<i>ACMEVOICE WEBSITE</i>\n");
			groupStringTemp.append("<i>SHARE ME WITH YOUR FRIENDS</i>\n");
			StringTokenizer tipsTok=new StringTokenizer(groupListResponse,"\n");
			groupNames=new ArrayList();
			String nextTip;
			String groupPrompt;
			while (tipsTok.hasMoreTokens())
			{
				nextTip=tipsTok.nextToken();
				groupPrompt=nextTip;
				// A line "NAME:prefix" displays as NAME, and its prefix is kept to match TipIndex
				// entries starting with "prefix/". A line with no colon, or with the colon first,
				// uses the whole line for both.
				int spaceIndex=nextTip.indexOf(":");
				if (spaceIndex>0)
				{
					groupPrompt=nextTip.substring(spaceIndex+1);
					nextTip=nextTip.substring(0,spaceIndex);
				}
				if (nextTip.toUpperCase().equals("FACEBOOK")&&ActivityMain.isLimitedVersion&&!ActivityMain.isEvan&&!ActivityMain.isAvx)
				{
					continue;
				}
				groupNames.add(groupPrompt);
				groupStringTemp.append(nextTip.toUpperCase()+"\n");
			}
			// Reset so every group starts collapsed in the freshly shown list.
			groupHashtable=new Hashtable();
			if (parent.isBusy())
			{
				return;
			}
			String tipMenu=getResponse(modeName+"/TipMenu",-2);
			if (firstTipMenu)
			{
				parent.showResponse(tipMenu, 0);
				try
				{
					if (parent.interrupted)
					{
						return;
					}
				}
				catch (Exception e){}
				firstTipMenu=false;
			}
			else
			{
				tipMenu=getResponse(modeName+"/TipMenu2",-2);
				parent.showResponse(tipMenu,0);
			}
			if (parent.isBusy())
			{
				return;
			}
			parent.showList(groupStringTemp.toString(),7,this,"TipGroups");
		
	}

	/**
	 * Loads the quick-start data if needed, shows the prompt, and lists the section names under
	 * "QuickStartTopics". An interrupted first prompt leaves firstQuickStartMenu true and shows no
	 * list.
	 */
	public void showQuickStartMenu()
	{
		if (parent.isBusy())
		{
			return;
		}
		loadQuickStart();
		if (firstQuickStartMenu)
		{
			String menuText=getResponse(modeName+"/QuickStartMenu",-2);
			parent.showResponse(menuText,0);
			try
			{
				if (parent.interrupted)
				{
					return;
				}
			}
			catch (Exception e){}
			firstQuickStartMenu=false;
		}
		else
		{
			String menuText=getResponse(modeName+"/QuickStartMenu2",-2);
			parent.showResponse(menuText,0);
		}
		parent.showList(quickStartText,7,this,"QuickStartTopics");
	}

	/**
	 * Writes every asset under Tips that also appears in TipIndex into one HTML page. The page has
	 * an index of category links followed by each tip's label and text, and it is passed to an
	 * email chooser.
	 */
	public void exportHelpEmail()
	{
		ArrayList currentIndexList=getAssetFileList("Tips");
		String helpTipTags=getResponse(modeName+"/TipMenuList",-3);
		String helpTipFiles=getResponse(modeName+"/TipIndex",-3);
		StringTokenizer emailTok=new StringTokenizer(helpTipTags,"\n");
		ArrayList emailList=new ArrayList();
		while (emailTok.hasMoreTokens())
		{
			emailList.add(emailTok.nextToken());
		}
		// ".resp" is appended so entries compare equal to asset file names. Line i of TipMenuList
		// labels line i of TipIndex, which is why emailList is read at indexOfTip.
		StringTokenizer indexTok=new StringTokenizer(helpTipFiles,"\n");
		ArrayList indexList=new ArrayList();
		while (indexTok.hasMoreTokens())
		{
			indexList.add(indexTok.nextToken()+".resp");
		}
		StringBuffer quickRefBuilder=new StringBuffer();
		StringBuffer helpTextBuilder=new StringBuffer();
		quickRefBuilder.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 3.2 Final//EN\"><html><head><title>"+ActivityMain.appName+" Documentation</title></head><body>");
		quickRefBuilder.append("<h1>"+ActivityMain.appName+" Documentation</h1>\n<a href=\"/\">HOME</a><p>\n");
		quickRefBuilder.append("<form action=\"https://www.paypal.com/cgi-bin/webscr\" method=\"post\">\n"
				+"<input type=\"hidden\" name=\"cmd\" value=\"_s-xclick\">\n"
				+"<input type=\"hidden\" name=\"hosted_button_id\" value=\"YOUR_HOSTED_BUTTON_ID\">\n"
				+"<input type=\"image\" src=\"https://www.paypalobjects.com/en_US/i/btn/btn_donateCC_LG.gif\" border=\"0\" name=\"submit\" alt=\"PayPal - The safer, easier way to pay online!\">\n"
				+"<img alt=\"\" border=\"0\" src=\"https://www.paypalobjects.com/en_US/i/scr/pixel.gif\" width=\"1\" height=\"1\">\n"
				+"</form><p>");
		String activeCategory="";
		for (String[] nextAvailable:(ArrayList<String[]>)currentIndexList)
		{
			String nextTip=nextAvailable[0]+"/"+nextAvailable[1];
			int indexOfTip=indexList.indexOf(nextTip);
			if (indexOfTip>=0)
			{
				// A category header and anchor are written when the folder changes, so each folder
				// gets a single header only if the asset list groups its files together.
				if (!nextAvailable[0].equals(activeCategory))
				{
					activeCategory=nextAvailable[0];
					quickRefBuilder.append("<a href=\"#"+nextAvailable[0]+"\">"+nextAvailable[0]+"</a><br>");
					helpTextBuilder.append("<h2><a name=\""+nextAvailable[0]+"\">"+nextAvailable[0]+"</a></h2>\n");
				}
				// For example, the asset {"Calls","Dial.resp"} gives the key "Calls/Dial.resp" and
				// the response ID "Tips/Calls/Dial".
				String tempTipID="Tips/"+nextTip.replace(".resp", "");
				helpTextBuilder.append("<b>"+(String)emailList.get(indexOfTip)+"</b><br>\n");
				helpTextBuilder.append(getResponse(tempTipID,-2));
				helpTextBuilder.append("<br><br>\n");
			}
		}
		// The index links are followed by the collected tip sections, and the document is then
		// closed.
		quickRefBuilder.append(helpTextBuilder);
		quickRefBuilder.append("</body></html>\n");
		Intent quickRefEmail=new Intent(Intent.ACTION_SEND);
		String[] emailToList = {"helpdesk@support.example"};
		String[] emailCcList = {};
		quickRefEmail.putExtra(Intent.EXTRA_EMAIL,emailToList);
		quickRefEmail.putExtra(Intent.EXTRA_CC,emailCcList);
		quickRefEmail.putExtra(Intent.EXTRA_TEXT,quickRefBuilder.toString());
		quickRefEmail.putExtra(Intent.EXTRA_SUBJECT,ActivityMain.appName+" Help");
		quickRefEmail.setType("text/html");
		parent.startIntent(Intent.createChooser(quickRefEmail, "Choose Email Client"));
	}
	
	
	/**
	 * Dispatches a tap by the list's result ID: a single tip, a tip inside an expanded group, a
	 * group-menu row, or a quick-start topic. Exceptions in each branch are swallowed, except in
	 * the quick-start branch, where they are logged.
	 */
	@Override
	public void listItemSelected(String resultID,String itemIndex,int clickIndex)
	{
		if (resultID.equals("Tips"))
		{
			try
			{
				int intItemIndex=Integer.parseInt(itemIndex);
				String newChoice=parent.getListItemText(intItemIndex);
				String replacementString;
				// An expanded row holds "<b>label</b> : <br>text", so finding " : <br>" means the
				// tap collapses the row back to its bare label.
				int braceIndex=newChoice.indexOf(" : <br>");
				if (braceIndex>0)
				{
					replacementString=newChoice.substring(0,braceIndex).replace("<b>","").replace("</b>","");
				}
				else
				{
					// The tip ID is the TipIndex entry at the click index, which relies on
					// TipIndex and TipMenuList keeping the same line order.
					String tipID=getResponse(modeName+"/TipIndex", clickIndex);
					String helpText=getResponse(modeName+"/"+tipID,-2);
					replacementString="<b>"+newChoice+"</b> : <br>"+helpText+"<br>";
					String readHelpDetails=currentState.getSetting("ReadHelpDetails");
					// An unset ReadHelpDetails setting counts as "On". Help texts longer than 300
					// characters have their row marked as long.
					if (readHelpDetails==null||readHelpDetails.equals("On"))
					{
						parent.showResponse(helpText,-1);
						if (helpText.length()>300)
						{
							parent.markLongListItem(intItemIndex);
						}
					}
				}
				parent.setListItemText(intItemIndex, replacementString);
				parent.listView.setSelectionFromTop(intItemIndex,10);
			}
			catch (Exception e){}
		}
		else if (resultID.startsWith("Tips"))
		{
			try
			{
				String groupSelection=resultID.substring(4);
				int intItemIndex=Integer.parseInt(itemIndex);
				String newChoice=parent.getListItemText(intItemIndex);
				String replacementString;
				int selectionIndex;
				int braceIndex=newChoice.indexOf(" : <br>");
				if (braceIndex>0)
				{
					replacementString=newChoice.substring(0,braceIndex).replace("<b>","").replace("</b>","");
					selectionIndex=intItemIndex-1;
				}
				else
				{
					// The label is resolved through tipFileHashtable, which was filled when the
					// group was expanded.
					String tipID=(String)tipFileHashtable.get(newChoice);
					String helpText=getResponse(modeName+"/"+tipID,-2);
					replacementString="<b>"+newChoice+"</b> : <br>"+helpText+"<br>";
					String readHelpDetails=currentState.getSetting("ReadHelpDetails");
					if (readHelpDetails==null||readHelpDetails.equals("On"))
					{
						parent.showResponse(helpText,-1);
						if (helpText.length()>300)
						{
							parent.markLongListItem(intItemIndex);
						}
					}
					selectionIndex=intItemIndex;
				}
				parent.setListItemText(intItemIndex, replacementString);
				if (selectionIndex<0)
				{
					selectionIndex=0;
				}
				parent.listView.setSelectionFromTop(selectionIndex,10);
			}
			catch (Exception e){}
		}
		if (resultID.equals("TipGroups"))
		{
			try
			{
				// Click indices 0 to 3 match the fixed rows and return. Index 4 starts a share
				// chooser whose text depends on the isAvx and isEvan flags.
				if (clickIndex==0)
				{
					showQuickStartMenu();
					return;
				}
				if (clickIndex==1)
				{
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://www.youtube.com/user/examplechannel/videos"));
					String menuPrompt=getResponse(modeName+"/OpenVideoChannel",-2);
					parent.startIntent(intent);
					parent.showResponse(menuPrompt,0);
					return;
				}
				if (clickIndex==2)
				{
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					if (!ActivityMain.isAvx)
					{
						intent.setData(Uri.parse("http://www.facebook.com/examplepage1"));
					}
					else
					{
						intent.setData(Uri.parse("http://www.facebook.com/examplepage2"));
					}
					String menuPrompt=getResponse(modeName+"/OpenFacebook",-2);
					parent.startIntent(intent);
					parent.showResponse(menuPrompt,0);
					return;
				}
				if (clickIndex==3)
				{
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					if (!ActivityMain.isAvx)
					{
						intent.setData(Uri.parse("http://www.voiceapp.example/"));
					}
					else
					{
						intent.setData(Uri.parse("http://www.voiceapp.example/AVX"));
					}
					String menuPrompt=getResponse(modeName+"/OpenWebsite",-2);
					parent.startIntent(intent);
					parent.showResponse(menuPrompt,0);
					return;
				}
				if (clickIndex==4)
				{
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("text/plain");
					if (ActivityMain.isAvx)
					{
						share.putExtra(Intent.EXTRA_TEXT, "AVX on Android is really cool https://market.android.com/details?id=com.example.voicerec.avxfree");
						share.putExtra(Intent.EXTRA_SUBJECT, "Check out AVX on Android");
					}
					else if (ActivityMain.isEvan)
					{
						share.putExtra(Intent.EXTRA_TEXT, "EVAN on Android is really cool https://market.android.com/details?id=com.example.voicerec.evanintern");
						share.putExtra(Intent.EXTRA_SUBJECT, "Check out EVAN on Android");
					}
					else
					{
						share.putExtra(Intent.EXTRA_TEXT, "EVA on Android is really cool https://market.android.com/details?id=com.example.voicerec.intern");
						share.putExtra(Intent.EXTRA_SUBJECT, "Check out EVA on Android");
					}

					parent.startIntent(Intent.createChooser(share, "Share..."));
				}
				
				int intItemIndex=Integer.parseInt(itemIndex);
				String newChoice=parent.getListItemText(intItemIndex);
				String replacementString;
				int selectionIndex;
				String smallChoice=newChoice.replace("<b>","").replace("</b>","");
				// A group with no groupHashtable entry is collapsed, so this tap expands it;
				// otherwise the tap removes its rows.
				if (groupHashtable.get(smallChoice)==null)
				{
					// the first five entries are the fixed menu items
					String groupName=(String)groupNames.get(clickIndex-5);
					String helpTagList=getResponse(modeName+"/TipMenuList",-3);
					String helpTipFiles=getResponse(modeName+"/TipIndex",-3);
					StringTokenizer tagTok=new StringTokenizer(helpTagList,"\n");
					ArrayList tagList=new ArrayList();
					while (tagTok.hasMoreTokens())
					{
						tagList.add(tagTok.nextToken());
					}
					StringTokenizer tipTok=new StringTokenizer(helpTipFiles,"\n");
					ArrayList tipList=new ArrayList();
					while (tipTok.hasMoreTokens())
					{
						tipList.add(tipTok.nextToken());
					}
					if (tipFileHashtable==null)
					{
						tipFileHashtable=new Hashtable();
					}
					String testString=groupName+"/";
					ArrayList returnList=new ArrayList();
					// rCount keeps the position in TipIndex so that tagList.get(rCount) returns
					// the label on the same line of TipMenuList.
					int rCount=0;
					for (String nextFile:(ArrayList<String>)tipList)
					{
						if (nextFile.startsWith(testString))
						{
							String newString=(String)tagList.get(rCount);
							returnList.add(newString);
							if (tipFileHashtable.get(newString)==null)
							{
								tipFileHashtable.put(newString, nextFile);
							}
						}
						rCount++;
					}
					// The rows are inserted directly below the group row with the ID
					// "Tips"+prefix, so taps on them go to the second branch above.
					parent.insertListItems(returnList, 6, this, "Tips"+groupName, intItemIndex+1);
					// The row count is stored so that collapsing removes exactly the rows inserted
					// here.
					groupHashtable.put(smallChoice, Integer.toString(returnList.size()));
					replacementString="<b>"+newChoice+"</b>";
					selectionIndex=intItemIndex;
				}
				else
				{
					parent.removeListItems(intItemIndex+1, Integer.parseInt((String)groupHashtable.get(smallChoice)));
					groupHashtable.remove(smallChoice);
					replacementString=newChoice.replace("<b>","").replace("</b>","");
					selectionIndex=intItemIndex-1;
				}
				parent.setListItemText(intItemIndex, replacementString);
				if (selectionIndex<0)
				{
					selectionIndex=0;
				}
				parent.listView.setSelectionFromTop(selectionIndex,10);
			}

			catch (Exception e){}
		}
		if (resultID.equals("QuickStartTopics"))
		{
			try
			{
				int intItemIndex=Integer.parseInt(itemIndex);
				String newChoice=parent.getListItemText(intItemIndex);
				String stringChoice=Integer.toString(clickIndex);
				String replacementString;
				// The click index is the key and also the index into quickStartBodies. A stored
				// value means the topic is open, and that value is its original row text.
				String helpText=(String)topicHashtable.get(stringChoice);
				if (helpText==null)
				{
					String bodyText=(String)quickStartBodies.get(clickIndex);
					topicHashtable.put(stringChoice, newChoice);
					replacementString="<b>"+newChoice+"</b><br>"+bodyText;
				}
				else
				{
					topicHashtable.remove(stringChoice);
					replacementString=helpText;

				}
				parent.setListItemText(intItemIndex, replacementString);
				if (intItemIndex<0)
				{
					intItemIndex=0;
				}
				// The list scrolls only when a topic opens, not when it closes.
				if (helpText==null)
				{
					parent.listView.setSelectionFromTop(intItemIndex,10);
				}
			}
			catch (Exception e)
			{
				parent.logException(e);
			}
		}
	}
	
	/**
	 * Handles the first parse that passes checkRuleParse and has a handled action, then breaks. In
	 * fallback mode the output mode starts at -1, and the method returns false if no action set
	 * another mode.
	 */
	@Override
	public boolean processParseResults(String input, Vector parseVector, boolean fallback)
	{
		String playText="";
		int outputMode=modeIdentifier;
		if (fallback)
		{
			outputMode=-1;
		}
		// every matched action overwrites this; it stays only when nothing matched
		String message="I'm sorry can you say that again?";
		for (Iterator r=parseVector.iterator();r.hasNext();)
		{
			RuleParse parse=(RuleParse)r.next();
			if (checkRuleParse(parse))
			{
				String action=(String)parser.getTagValue("action", parse);
				String newID=(String)parser.getTagValue("responseID", parse);
				// Only the echoed user text is changed. For example, "cole home" is shown as "call
				// home"; the replacement also applies inside longer words.
				playText=input.replace("cole","call");
				playText=playText.replace("coal","call");
				if (action.equals("AskTip"))
				{
					outputMode=10000;
					// An empty responseID shows the help text whose ID is returned by the TipIndex
					// response with argument -1.
					if (newID.equals(""))
					{
						String newIndex=getResponse(modeName+"/TipIndex",-1);
						message=getResponse(modeName+"/"+newIndex,-2);
					}
					else
					{
						message=getResponse(modeName+"/"+newID,-2);
					}
					break;
				}
				if (action.equals("PlayTips"))
				{
					// The menu methods show their own output, so both texts are cleared and
					// nothing else is printed after the loop.
					outputMode=0;
					parent.showUserText(playText,1);
					showTipGroups();
					playText="";
					message="";
					break;
				}
				if (action.equals("PlayQuickHelp"))
				{
					outputMode=0;
					parent.showUserText(playText,1);
					showQuickStartMenu();
					playText="";
					message="";
					break;
				}
				if (action.equals("WatchDemoVideo"))
				{
					String videoName=(String)parser.getTagValue("videoType",parse);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// An empty videoType and two named types each choose a URL. Any other type
					// leaves the intent without data.
					if (videoName.equals(""))
					{
						intent.setData(Uri.parse("http://youtu.be/exampleVideo1"));
					}
					else if (videoName.equals("settings"))
					{
						intent.setData(Uri.parse("http://youtu.be/exampleVideo2"));
					}
					else if (videoName.equals("homeautomation"))
					{
						intent.setData(Uri.parse("http://youtu.be/exampleVideo3"));
					}	
					outputMode=0;
					message=getResponse(modeName+"/"+newID,-2);
					parent.startIntent(intent);
					break;
				}
				if (action.equals("ExportHelpText"))
				{
					// Export only runs when debug is enabled; otherwise the loop moves on to the
					// next parse.
					if (currentState.isDebugEnabled())
					{
						outputMode=0;
						parent.showUserText(playText,1);
						playText="";
						message="";
						exportHelpEmail();
						break;
					}
				}
			}

		}
		// Match and context state are reset after every call, whether or not a parse was handled.
		parser.resetMatches(this,null);

		parser.resetContext(this, null);
		// Example: in fallback mode, a parse whose only action is ExportHelpText, with debug off,
		// leaves outputMode at -1, so the method returns false and shows nothing.
		if (fallback&&outputMode==-1)
		{
			return false;
		}
		if (!playText.equals(""))
		{
			parent.showUserText(playText,1);
		}
		if (!message.equals(""))
		{
			parent.showResponse(message,outputMode);
		}
		
		return true;
	}


}
