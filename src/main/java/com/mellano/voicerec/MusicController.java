/*
 * Wraps a bound music playback service and the MediaStore audio tables behind one object, built
 * either from the activity or from a ContextHolder's background service. connectService scans
 * running services for a known player process, starts candidate players when none is found, then
 * binds to one. Its ServiceConnection stores the resulting handle in one of four static fields
 * shared by every instance. Each playback method calls ensureConnected first and forwards to
 * whichever handle is set, returning a default such as -1, 0 or null otherwise. Library methods
 * build selections and go through query2, which turns each cursor row into a String array;
 * playlist edits use ContentResolver insert, delete and batch operations.
 */
package com.mellano.voicerec;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.android.music.IMediaPlaybackService;
import com.app.player.ipc.MediaPlaybackService;
import com.app.player.ipc.MediaPlaybackServiceStub;

import java.util.ArrayList;
import java.util.List;

public class MusicController {
	public final static int SERVICE_ANDROID=1;
	public final static int SERVICE_HTC=2;
	public final static int SERVICE_BULLETPROOF=3;
	/**
	 * The four player handles and serviceScanStarted are static, so all controllers share one
	 * binding; a controller built from a ContextHolder can use a handle bound through another
	 * controller. onServiceConnected sets the handle matching vendorName, and disconnect clears
	 * all four.
	 */
	static com.htc.music.IMediaPlaybackService htcPlayer=null;
	static BulletproofPlayerStub bulletproofPlayer=null;
	static MediaPlaybackService miuiPlayer = null;
	static IMediaPlaybackService androidPlayer=null;
	ActivityMain activity=null;
	BackgroundService backgroundService=null;
	Context context=null;

	boolean initialized=false;
	private ServiceConnection connection;
	private Intent serviceIntent;
	/**
	 * Counts failed connects in play; only the failed call that finds it at 1 shows the long help
	 * message.
	 */
	int errorCount;
	public final static int SHUFFLE_ON=1;
	/**
	 * Mode values for setRepeatMode and setShuffleMode, which pass them to the player unchanged.
	 */
	public final static int REPEAT_NONE=0;
	public final static int REPEAT_CURRENT=1;
	public final static int REPEAT_ALL=2;

	public final static int SHUFFLE_NONE=0;
	public final static int SHUFFLE_NORMAL=1;
	public final static int SHUFFLE_AUTO=2;
	/**
	 * Keeps the scan in connectService to one run; only disconnect sets it back to false.
	 */
	static boolean serviceScanStarted=false;
	/**
	 * The scan runs on a new thread because connectService sleeps between passes (500 ms each,
	 * plus 2000 ms on the fallback path); player calls made before the bind completes get default
	 * results.
	 */
	public MusicController(ActivityMain a) {
		activity=a;
		context=a;
		
		// connect to a player service in the background
		Thread t = new Thread(new Runnable(){
			public void run() {
				ensureConnected();
			}
		});
		t.start();
	}
	/**
	 * No connect starts here; the first player method starts the scan through ensureConnected.
	 */
	public MusicController(ContextHolder ch) {
		backgroundService=ch.service;
		context=ch.service;
	}
	/**
	 * Forwards to the first set handle in the order androidPlayer, bulletproofPlayer, miuiPlayer,
	 * htcPlayer and returns its result, or -1 when not connected, when no handle is set yet, or on
	 * a RemoteException.
	 */
	public long seek(long whereto) {
		long l = -1;
		if (ensureConnected()) {
			try {
				if (androidPlayer!=null) 
					l = androidPlayer.seek(whereto);
				else if (bulletproofPlayer!=null) 
					l = bulletproofPlayer.seek(whereto);
				else if (miuiPlayer!=null)
					l = miuiPlayer.seek(whereto);
				else if (htcPlayer!=null) 
					l = htcPlayer.seek(whereto);
			} catch (RemoteException e) {
				showError("failed to seek");
			}
		}
		return l;
	}
	/**
	 * Appends audioId to the playlist whose id is given as a decimal string and returns the
	 * inserted member's Uri, or null when id is not a number.
	 */
	public Uri addToPlaylist(String id,String audioId) {
		Uri newuri=null;
			try{
				// Parsing here first turns a malformed id into a logged null return instead of a
				// NumberFormatException from getContentUri below.
				Long.parseLong(id); // just a precaution
			} catch (Exception e) {
				activity.logMessage("Invalid listID when trying to add items to play list:"+id+"<");
				return newuri;
			}
			// A count(*) projection returns a single row whose only column is the number of
			// members, e.g. 3 for a three-track playlist.
			String cols[]={"count(*)"};
	        ContentResolver resolver = context.getContentResolver();
	        Uri base = MediaStore.Audio.Playlists.Members.getContentUri("external",
	                                                                   Long.parseLong(id));
	        Cursor cur = resolver.query(base,cols,null,null,null);
	        cur.moveToFirst();
	        int order=cur.getInt(0);
	        cur.close();
	        ContentValues values = new ContentValues();
	        // The play order is the member count, so the new track goes after the existing ones.
	        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER,order);
	        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID,audioId);

	        newuri=resolver.insert(base, values);
	        return newuri;
		

	}
	/**
	 * Appends a LIKE filter on title, artist or album (kind "tracks", "artists", "albums") to any
	 * caller selection, or for an empty kind an OR of all three, then runs it through query2.
	 * Single quotes in where are doubled for the SQL literal; e.g. selection "A=1", kind
	 * "artists", where "O'Neil" gives "A=1 AND ARTIST LIKE '%O''Neil%' ".
	 */
	public ArrayList searchTracks(Uri base, String[] columns, String kind, String where, String selection, String[] order, String limit) {
		if (selection==null) selection="";
		// The AND joiner is added only after a prior clause, so a null or empty selection yields
		// just the LIKE filter.
		if (!selection.equals("")) selection=selection+" AND ";
		if (kind.equals("tracks")) {
			selection=selection+MediaStore.Audio.Media.TITLE+" LIKE '%"+where.replace("'", "''")+"%' ";
		} 
		if (kind.equals("artists")) {
			selection=selection+MediaStore.Audio.Media.ARTIST+" LIKE '%"+where.replace("'","''")+"%' ";
		}
		if (kind.equals("albums")) {
			selection=selection+MediaStore.Audio.Media.ALBUM+" LIKE '%"+where.replace("'", "''")+"%' ";
		}
		// Parentheses group the three-way OR so the caller's clause, joined by AND, applies to all
		// three alternatives.
		if (kind.equals("")) {
			selection=selection+"("+MediaStore.Audio.Media.TITLE+" LIKE '%"+where.replace("'", "''")+"%' ";
			selection=selection+" OR "+MediaStore.Audio.Media.ARTIST+" LIKE '%"+where.replace("'", "''")+"%' ";
			selection=selection+" OR "+MediaStore.Audio.Media.ALBUM+" LIKE '%"+where.replace("'", "''")+"%') ";
		}
		// order and limit pass straight through to query2, where they fill the selection-arguments
		// and sort-order slots.
		return query2(base,columns,selection,order,limit);		
	}
	/**
	 * Runs a MediaStore query and copies each row into a String array in projection order; a null
	 * or empty cursor gives an empty list. By ContentResolver.query's parameter positions, order
	 * is used as the selection arguments and limit as the sort order, which the playlist and
	 * artist queries rely on.
	 */
	public ArrayList query2(Uri base, String[] columns, String selection, String[] order, String limit) {
		// Default projection when columns is null: id, title, album, artist, display name, size
		// and data path, so each row holds 7 strings.
		String allColumns[]={MediaStore.Audio.Media._ID,MediaStore.Audio.Media.TITLE,
		        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST,
		        MediaStore.Audio.Media.DISPLAY_NAME,MediaStore.Audio.Media.SIZE,
		        MediaStore.Audio.Media.DATA};
		if (columns!=null) 
			allColumns=columns;
		// A null base means the external audio media table, used by getTracksByIds.
		if (base==null)
			base=MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(base,
			allColumns,
		      selection,
		      order,
		      limit);
        ArrayList r2 = new ArrayList();
        int i=0;
        int l=allColumns.length;
        if (cursor!=null) {
        	if (cursor.moveToFirst()) {
        		do {
        			String[] o=new String[l];
        			for(i=0;i<l;i++)
        				o[i]=cursor.getString(i);
        			r2.add(o);
        		}while ( cursor.moveToNext());
        	}
        	cursor.close();
        }
        
        return r2;
	}
	/**
	 * Lists every external playlist as [id, name] rows in the provider's default order.
	 */
	public ArrayList getPlaylists(String selection, String[] order) {
		String allColumns[]={MediaStore.Audio.Playlists._ID,MediaStore.Audio.Playlists.NAME};
        return query2(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, allColumns,null,null,null);
	}
	/**
	 * Looks up ids from index k, one query per id, and concatenates the matching rows; count > 0
	 * caps how many ids are examined, count <= 0 takes all remaining. E.g. 5 ids, k=1, count=2
	 * queries ids[1] and ids[2], then cnt reaches 2 and the loop breaks; null or empty ids, or k
	 * past the end, give an empty list.
	 */
	public ArrayList getTracksByIds(long[] ids, int k, int count) {
		ArrayList r = new ArrayList(); // the outter (if null or empty, just blank arrayList
		int cnt=0;
		if (ids != null && ids.length>0) {
			while (k<ids.length) {
				if (count>0) {
					// cnt is compared before it is incremented, so exactly count ids are queried
					// when enough remain.
					if (cnt++>=count) break;
				}
				// An id with no media row adds nothing, so the result can be shorter than the ids
				// examined.
				ArrayList r2 = query2(null,null,"_id = "+Long.toString(ids[k]),null,null);
				for(int i=0; i<r2.size(); i++) {
					r.add(r2.get(i));
				}
				k++;
			}
		}
		return r;
	}
	/**
	 * The call that starts the scan returns true before any handle is bound, so a method
	 * forwarding right after it finds every handle null and returns its default.
	 */
	public boolean ensureConnected () {
		return connectService("");
	}
	/**
	 * Setters call every set handle rather than only the first; a RemoteException skips the
	 * remaining handles and returns false.
	 */
	public boolean setQueuePosition(int pos) {
		boolean s=false;
		if (ensureConnected()) {
			try {
				if (androidPlayer!=null) 
					androidPlayer.setQueuePosition(pos);
				if (bulletproofPlayer!=null) 
					bulletproofPlayer.setQueuePosition(pos);
				if (miuiPlayer!=null)
					miuiPlayer.setQueuePosition(pos);
				if (htcPlayer!=null) 
					htcPlayer.setQueuePosition(pos);
				s=true;
			} catch (RemoteException e) {
				showError("failed to set queue position");
			}
		}
		return s;
	}
	/**
	 * Same all-handles forwarding as setQueuePosition, with from and to passed as queue positions
	 * unchanged.
	 */
	public boolean moveQueueItem(int from, int to) {
		boolean s=false;
		if (ensureConnected()) {
			try {
				if (androidPlayer!=null) 
					androidPlayer.moveQueueItem(from,to);
				if (bulletproofPlayer!=null) 
					bulletproofPlayer.moveQueueItem(from,to);
				if (miuiPlayer!=null)
					miuiPlayer.moveQueueItem(from,to);
				if (htcPlayer!=null) 
					htcPlayer.moveQueueItem(from,to);
				s=true;
			} catch (RemoteException e) {
				showError("failed to move queue item");
			}
		}
		return s;
	}
	/**
	 * Returns true at once if any player handle is set. The scan and bind run only once until
	 * disconnect resets serviceScanStarted. Until onServiceConnected sets a handle,
	 * later calls return false.
	 */
	public boolean connectService(String description) {
		boolean success=false;
		if (androidPlayer!=null || htcPlayer!=null || bulletproofPlayer!=null  || miuiPlayer != null) {
			success=true;
		}
		else if (!serviceScanStarted) {
			// Set before the scan so a repeated call made while it runs returns false instead of
			// scanning and binding again.
			serviceScanStarted=true;
			
			// connect to the service now.
			ActivityManager manager= (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
		    // Each pass takes the first service in list order whose process name starts with one
		    // of the three known prefixes, not the one ranked highest.
		    List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(1000); // get everything!
		    
		    ActivityManager.RunningServiceInfo svci;
		    // look for a known player among the running services
		    String vendor=null;
		    int iterations=0;
		    // At most 5 passes: iterations is checked before incrementing, so the sixth check (5 >
		    // 4) breaks. Passes 1 to 3 each start one candidate player, passes 4 and 5 only wait
		    // and rescan, so a full miss costs about 2.5 s of sleep.
		    while(vendor==null) {
		    	if (iterations++>4)
		    		break;
		    	else {
			    	for(int i=0; i<services.size(); i++) {
			    	  svci=services.get(i);
			    	  if (svci.process.startsWith("com.htc.music")) {
			    		  vendor="htc";
			    		  // This break leaves only the inner for; the while ends because vendor is
			    		  // now set.
			    		  break;
			    	  }
			    	  else if (svci.process.startsWith("com.android.music")) {
			    		  vendor="android";
			    		  break;
			    	  }
			    	  else if (svci.process.startsWith("com.mellano.voicerec:music")) {
			    		  vendor="bulletproof";
			    		  break;
			    	  }
			    	}
			    	
		    	}
		    	if (vendor==null) {
		    		// none found yet: try starting one player per pass, then look again
		    		if (iterations==1) {
				    	serviceIntent=new Intent().setClassName("com.htc.music", "com.htc.music.MediaPlaybackService");
						try {
							// Start failures are ignored; the rescan after the pause decides
							// whether the player appeared.
							activity.startService(serviceIntent);
						} catch (Exception e) {
						}
		    		} 
		    		else if (iterations==2) {
				    	serviceIntent=new Intent().setClassName("com.android.music", "com.android.music.MediaPlaybackService");
						try {
							activity.startService(serviceIntent);
						} catch (Exception e) {
						}
		    		}
		    		else if (iterations==3) {
		    			serviceIntent=new Intent().setClassName("com.mellano.voicerec", "com.mellano.voicerec.MediaPlaybackService");
						try {
							activity.startService(serviceIntent);
						} catch (Exception e) {
						}
		    		}
		    		// The pause gives a just-started service time to show up before the list is
		    		// fetched again.
		    		try {
			    		Thread.sleep(500);
			    	}
			    	catch(Exception e) {
			    		// just ignore
			    	}
		    		services = manager.getRunningServices(1000); // get everything!
		    	}
		    	
		    }
		    
		    // After every pass misses, the built-in service is assumed and the bind below targets
		    // it.
		    if (vendor==null) {
		    	vendor="bulletproof";
		    } 
			// Kept on the instance because onServiceConnected reads vendorName when the callback
			// fires, so a fallback path that reassigns it changes which handle gets bound.
			this.vendorName=vendor;
			
		    // An existing connection is reused so disconnect unbinds the same object that was
		    // passed to bindService.
		    if (this.connection == null)
				this.connection = new ServiceConnection() {				  
				  private void bindAndroid(IBinder service) {
					  androidPlayer = IMediaPlaybackService.Stub.asInterface(service);
				  }
				  private void bindHtc(IBinder service) {
					  htcPlayer = com.htc.music.IMediaPlaybackService.Stub.asInterface(service);
				  }				  
				  private void bindBulletproof(IBinder service) {
					  bulletproofPlayer = BulletproofPlayerFactory.create(service);
			    }
				private void bindMiui(IBinder service) {
					miuiPlayer=MediaPlaybackServiceStub.asInterface(service);
				}
				  // Picks the wrapper from vendorName; any value other than "htc", "bulletproof"
				  // or "miui" falls through to the IMediaPlaybackService stub in androidPlayer.
				  public void onServiceConnected(ComponentName name, IBinder service) {
					  if (vendorName.equals("htc")) 
						  bindHtc(service);	
					  else if (vendorName.equals("bulletproof"))
						  bindBulletproof(service);
					  else if (vendorName.equals("miui"))
						  bindMiui(service);
					  else bindAndroid(service);
				  }
				  // Handles are left set here; only disconnect clears them.
				  public void onServiceDisconnected(ComponentName name) {
			      }
			};
			try {
				// Package and class are package + ".MediaPlaybackService"; e.g. vendor "htc" gives
				// com.htc.music/com.htc.music.MediaPlaybackService, while "bulletproof" uses
				// package com.mellano.voicerec.
				String j="com."+ vendorName +".music";
				if (vendor.equals("bulletproof"))
					j="com.mellano.voicerec";
				// Flags 0 omit BIND_AUTO_CREATE, so this bind attaches only to a service that is
				// already running; a false return leads to the built-in fallback.
				if ( !activity.bindService(new Intent().setClassName(j, j+".MediaPlaybackService"), 
															connection,0) ) {								
					// just default to ours, its the BP builtin one.
					try {
						// vendorName is switched before binding so the callback wraps the binder
						// with BulletproofPlayerFactory.
						vendorName="bulletproof";
						try {
							activity.startService(new Intent("com.mellano.voicerec.MUSIC_SERVICE"));
							Thread.sleep(2000); // give the service time to start
						} catch (Exception e) {
							activity.logException(e);
						}
						// This bind uses the action intent with BIND_AUTO_CREATE, so the system
						// creates the service if the start above did not.
						if (!activity.bindService(new Intent("com.mellano.voicerec.MUSIC_SERVICE"), connection,
								Context.BIND_AUTO_CREATE)) {
							showError("I encountered a problem connecting to the BP Music service.");
						}
					} catch (SecurityException e) {
						showError("Security exception thrown. Not permitted to bind to the service.");
					}
				}
			}
			catch (SecurityException e) {
				// just default to ours, its the BP builtin one.
				try {
					vendorName="bulletproof";
					try {
						activity.startService(new Intent("com.mellano.voicerec.MUSIC_SERVICE"));
						Thread.sleep(2000); // give the service time to start
					} catch (Exception ex) {
						activity.logException(ex);
					}
					if (!activity.bindService(new Intent("com.mellano.voicerec.MUSIC_SERVICE"), connection,
							Context.BIND_AUTO_CREATE)) {
						showError("I encountered a secondary problem connecting to the BP Music service.");
					}
				} catch (SecurityException ex) {
					showError("Security exception thrown. Not permitted to bind to the service.");
				}
			}
			// Reported as success once a bind was attempted, whatever its outcome; the handle
			// arrives later through the callback.
			success=true;
		}
		return success;
	}
	/**
	 * Vendor chosen by the last scan or fallback, "htc", "android" or "bulletproof"; null until
	 * connectService first scans.
	 */
	String vendorName=null;
	/**
	 * Adds ids to the player queue with k passed unchanged; an empty array returns true without
	 * connecting.
	 */
	public boolean enqueue(long[] ids, int k) {
		boolean s=true;
		if (ids.length==0) return s; // just consider this a success
		
		if (!ensureConnected()) return false;
		try {
			if (androidPlayer!=null) 
				androidPlayer.enqueue(ids,k);
			else if (bulletproofPlayer!=null) 
				bulletproofPlayer.enqueue(ids,k);
			else if (miuiPlayer!=null) 
				miuiPlayer.enqueue(ids, k);
			else if (htcPlayer!=null) { // the htc api enqueues with ints
				// The htcPlayer interface takes int ids, so each long is narrowed by an (int) cast
				// and must lie in int range to arrive unchanged.
				int x[] = new int[ids.length];
				for(int i=0; i<ids.length; i++) {
					x[i]=(int)ids[i];
				}
				htcPlayer.enqueue(x,k);
			}
		} catch (RemoteException e) {
			showError("failed to queue up ids");
		}
		// The result stays true when the remote call throws; that failure surfaces only through
		// showError.
		return s;
	}
	// remove tracks removes by order
	public int removeTracks(int start,int end) {
		// Returns the count from the first set handle, or -1 when not connected or on
		// RemoteException.
		int count=-1;
		if (ensureConnected()) {
			try {
				if (androidPlayer!=null) 
					count = androidPlayer.removeTracks(start,end);
				else if (bulletproofPlayer!=null) 
					count = bulletproofPlayer.removeTracks(start,end);
				else if (miuiPlayer!=null)
					count = miuiPlayer.removeTracks(start, end);
				else if (htcPlayer!=null) 
					count = htcPlayer.removeTracks(start,end);
			} catch (RemoteException e) {
				showError("failed to remove tracks");
			}
		}
		return count;
	}
	
	// removeTrack, removes by audioId
	public int removeTrack(long audioId) {
		// htcPlayer takes an int id, so audioId is narrowed on that path; -1 is returned when no
		// call succeeds.
		int i=-1;
				if (ensureConnected()) {
					try {
						if (androidPlayer!=null) 
							i = androidPlayer.removeTrack(audioId);
						else if (bulletproofPlayer!=null) 
							i = bulletproofPlayer.removeTrack(audioId);
						else if (miuiPlayer!=null)
							i = miuiPlayer.removeTrack(audioId);
						else if (htcPlayer!=null) 
							i = htcPlayer.removeTrack((int)audioId);
					} catch (RemoteException e) {
						showError("failed to remove track");
					}
				}
				return i;
		
	}
	/**
	 * Deletes every member row of playlist id whose AUDIO_ID equals audioId and returns the
	 * deleted row count, 0 when none matched; a non-numeric id throws NumberFormatException from
	 * Long.parseLong.
	 */
	public int removeFromPlaylist(String id,String audioId) {
		String cols[]={"count(*)"};
        ContentResolver resolver = context.getContentResolver();
        Uri base = MediaStore.Audio.Playlists.Members.getContentUri("external",
                                                                   Long.parseLong(id));
        Cursor cur = resolver.query(base,cols,null,null,null);
        cur.moveToFirst();
        int order=cur.getInt(0);
        cur.close();
        ContentValues values = new ContentValues();


	    Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(id));
	    return context.getContentResolver().delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID+" = ?", new String[]{audioId});
	}
	
	/**
	 * Exact-match artist lookup with single quotes doubled; rows are [id, title, album, artist].
	 */
	public ArrayList getTracksByArtist(String artist) {
		String allColumns[]={MediaStore.Audio.Media._ID,MediaStore.Audio.Media.TITLE,
		        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST};

        return query2(null,allColumns,MediaStore.Audio.Media.ARTIST + " = '"+artist.replace("'", "''")+"'",null,null);
	}
	
	/**
	 * Stops each bound vendor's service, unbinds, and clears the shared handles.
	 * serviceScanStarted is reset, so a later connectService scans and binds again. All exceptions
	 * are swallowed.
	 */
	public void disconnect() {
		try {
			// Without a connection nothing is stopped, unbound or reset.
			if (connection!=null) {
				if (androidPlayer!=null) {
					serviceIntent=new Intent().setClassName("com.android.music", "com.android.music.MediaPlaybackService");
					activity.stopService(serviceIntent);
				}
				if (htcPlayer!=null) {
			    	serviceIntent=new Intent().setClassName("com.htc.music", "com.htc.music.MediaPlaybackService");
					activity.stopService(serviceIntent);
				}
				if (bulletproofPlayer!=null) {
			    	serviceIntent=new Intent().setClassName("com.mellano.voicerec", "com.mellano.voicerec.MediaPlaybackService");
					activity.stopService(serviceIntent);
				}
				if (miuiPlayer != null) {
			    	serviceIntent=new Intent().setClassName("com.miui.player", "com.miui.player.MediaPlaybackService");
					activity.stopService(serviceIntent);
				}
				// Unbinding comes before the handles are cleared; if any stop or unbind throws,
				// the catch below skips the resets and the handles stay set.
				activity.unbindService(connection);
				connection=null;
				androidPlayer=null;
				htcPlayer=null;
				bulletproofPlayer=null;
				miuiPlayer = null;
				serviceScanStarted=false;
			}
		} catch (Exception e) {
			
		}
	}
	/**
	 * mode, e.g. SHUFFLE_NORMAL (1), goes unchanged to every set handle; true only when all calls
	 * complete.
	 */
	public boolean setShuffleMode(int mode) {
		boolean s=false;
		if (ensureConnected()) {
			try {
				if (androidPlayer!=null) 
					androidPlayer.setShuffleMode(mode);
				if (bulletproofPlayer!=null) 
					bulletproofPlayer.setShuffleMode(mode);
				if (miuiPlayer!=null)
					miuiPlayer.setShuffleMode(mode);
				if (htcPlayer!=null) 
					htcPlayer.setShuffleMode(mode);
				s=true;
			} catch (RemoteException e) {
				showError("failed to set shuffle mode");
			}
		}
		return s;
	}
	/**
	 * Here htcPlayer is tried before bulletproofPlayer and miuiPlayer; 0 is returned when not
	 * connected or on failure.
	 */
	public int getQueuePosition() {
		int pos=0;
		if (ensureConnected()) {
			try {
				if (androidPlayer!=null) 
					pos=androidPlayer.getQueuePosition();
				else if (htcPlayer!=null) 
					pos=htcPlayer.getQueuePosition();
				else if (bulletproofPlayer!=null) 
					pos=bulletproofPlayer.getQueuePosition();
				else if (miuiPlayer!=null)
					pos=miuiPlayer.getQueuePosition();
			} catch (RemoteException e) {
				showError("failed to get queue position");
			}
		}
		return pos;	
	}
	/**
	 * Exact-match album lookup with single quotes doubled; rows are [id, title, album, artist].
	 */
	public ArrayList getTracksByAlbum(String album) {
		String allColumns[]={MediaStore.Audio.Media._ID,MediaStore.Audio.Media.TITLE,
		        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST};

        return query2(null,allColumns,MediaStore.Audio.Media.ALBUM + " = '"+album.replace("'", "''")+"'",null,null);
	}
	/**
	 * REPEAT_NONE, REPEAT_CURRENT or REPEAT_ALL (0, 1, 2) go unchanged to every set handle.
	 */
	public boolean setRepeatMode(int mode) {
		boolean s=false;
		if (ensureConnected()) {
			try {
				if (androidPlayer!=null) 
					androidPlayer.setRepeatMode(mode);
				if (bulletproofPlayer!=null) 
					bulletproofPlayer.setRepeatMode(mode);
				if (miuiPlayer!=null)
					miuiPlayer.setRepeatMode(mode);
				if (htcPlayer!=null) 
					htcPlayer.setRepeatMode(mode);
				s=true;
			} catch (RemoteException e) {
				showError("failed to set repeat mode");
			}
		}
		return s;
	}
	/**
	 * Returns [audio id] rows for playlist id in play order: through query2's slots, {id} binds
	 * the ? placeholder and PLAY_ORDER becomes the sort order.
	 */
	public ArrayList getPlaylistAudioIds(String id) {
		String allColumns[]={MediaStore.Audio.Playlists.Members.AUDIO_ID};
	      
		    
	    Uri uri=MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(id));
	    
		    ArrayList r = query2(uri,allColumns,MediaStore.Audio.Playlists.Members.PLAYLIST_ID+" = ?",new String[]{id},MediaStore.Audio.Playlists.Members.PLAY_ORDER);
		    return r;
	}
	
	/**
	 * The help message appears only on the second failed connect: errorCount goes 0 to 1 silently,
	 * 1 to 2 with the message, and later failures stay silent.
	 */
	public boolean play() {
		boolean s=false;
		if (!connectService("Play")) {
			if (errorCount++==1)
				activity.showMessage("I encountered a problem connecting to the Music service. I suspect your device does not have a player that I can interface with. See the help topic 'Playing Music Issues' for some other suggestions.", 0);
		}
		else {
			try {
				if (androidPlayer!=null) 
					androidPlayer.play();
				if (bulletproofPlayer!=null) 
					bulletproofPlayer.play();
				if (miuiPlayer!=null)
					miuiPlayer.play();
				if (htcPlayer!=null) 
					htcPlayer.play();
			} catch (RemoteException e) {
				showError("failed to play");
			}
			// True once connected even if the play call threw, since the flag is set after the
			// catch.
			s=true;
		}
		return s;
	}
	/**
	 * Like getPlaylistAudioIds, with title, album and artist added to each member row.
	 */
	public ArrayList getPlaylistTracks(String id) {
		String allColumns[]={MediaStore.Audio.Playlists.Members.AUDIO_ID,MediaStore.Audio.Media.TITLE,
		        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST};
	      
		    
	    Uri uri=MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(id));
	    
		    ArrayList r = query2(uri,allColumns,MediaStore.Audio.Playlists.Members.PLAYLIST_ID+" = ?",new String[]{id},MediaStore.Audio.Playlists.Members.PLAY_ORDER);
		    return r;
	}
	
	/**
	 * Returns false only when not connected; a RemoteException is reported and the result is still
	 * true.
	 */
	public boolean stop() {
		boolean s=false;
		if (!ensureConnected()) return false;
		try {
			if (androidPlayer!=null) 
				androidPlayer.stop();
			if (bulletproofPlayer!=null) 
				bulletproofPlayer.stop();
			if (miuiPlayer!=null)
				miuiPlayer.stop();
			if (htcPlayer!=null) 
				htcPlayer.stop();
		} catch (RemoteException e) {
			showError("failed to stop");
		}
		s=true;
		return s;
	}
	
	/**
	 * Inserts one playlist row through a single-operation batch and returns the Uri from its first
	 * result, or null on any exception.
	 */
	public Uri createPlaylist(String playlistname) {
		
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		operations.add(ContentProviderOperation.newInsert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI)
		    .withValue(MediaStore.Audio.Playlists.NAME, playlistname)
		    .build());

		Uri newUri=null;
		
		try {
			 newUri = context.getContentResolver().applyBatch(MediaStore.AUTHORITY, operations)[0].uri;
			 return newUri;
		} catch (Exception e) {
			return newUri; // return null for error.
		}
	}
	/**
	 * Calls pause on every set handle; false only when not connected.
	 */
	public boolean pause() {
		if (!ensureConnected()) return false;
		boolean s=false;
		try {
			if (androidPlayer!=null) 
				androidPlayer.pause();
			if (bulletproofPlayer!=null) 
				bulletproofPlayer.pause();
			if (miuiPlayer!=null)
				miuiPlayer.pause();
			if (htcPlayer!=null) 
				htcPlayer.pause();
		} catch (RemoteException e) {
			showError("failed to pause");
		}
		s=true;
		return s;
	}
	/**
	 * Calls prev on every set handle; false only when not connected.
	 */
	public boolean previous() {
		if (!ensureConnected()) return false;
		boolean s=false;
		try {
			if (androidPlayer!=null) 
				androidPlayer.prev();
			if (bulletproofPlayer!=null) 
				bulletproofPlayer.prev();
			if (miuiPlayer!=null)
				miuiPlayer.prev();
			if (htcPlayer!=null) 
				htcPlayer.prev();
		} catch (RemoteException e) {
			showError("failed to skip to prev");
		}
		s=true;
		return s;
	}
	/**
	 * Deletes the playlist row by _id through a batch; a provider error is reported and yields
	 * false, while an id matching no row still returns true.
	 */
	public boolean deletePlaylist(String id) {
		boolean s=true;
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();     
		operations.add(ContentProviderOperation.newDelete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI).withSelection("_id=?",new String[]{id}).build());
		try {
			context.getContentResolver().applyBatch(MediaStore.AUTHORITY, operations);
		} catch (Exception e) {
			showError(e.getLocalizedMessage());
			s=false;
		}
		return s;
	}
	/**
	 * Messages are prefixed "MUSIC: " and are logged to the activity, spoken through the
	 * background service, or both, depending on which reference this controller holds.
	 */
	public void showError(String msg) {
		if (activity!=null)
			activity.logMessage("MUSIC: "+msg);
		if (backgroundService!=null)
			backgroundService.speakText("MUSIC: "+msg);
	}
	/**
	 * Calls next on every set handle; false only when not connected.
	 */
	public boolean next() {
		if (!ensureConnected()) return false;
		boolean s=false;
		try {
			if (androidPlayer!=null) 
				androidPlayer.next();
			if (bulletproofPlayer!=null) 
				bulletproofPlayer.next();
			if (miuiPlayer!=null)
				miuiPlayer.next();
			if (htcPlayer!=null) 
				htcPlayer.next();
		} catch (RemoteException e) {
			showError("failed to skip to next");
		}
		s=true;
		return s;
	}

	/**
	 * false when not connected, when no handle is set, or on RemoteException.
	 */
	public boolean isPlaying() {
		boolean playing=false;
		if (ensureConnected()) {
			try {
				if (androidPlayer!=null) 
					playing = androidPlayer.isPlaying();
				else if (bulletproofPlayer!=null) 
					playing = bulletproofPlayer.isPlaying();
				else if (miuiPlayer!=null)
					playing = miuiPlayer.isPlaying();
				else if (htcPlayer!=null) 
					playing = htcPlayer.isPlaying();
				
			} catch (RemoteException e) {
				showError("failed to check isPlaying");
			}
		}
		return playing;
	}
	// true while the player has a track open
	public boolean isPrepared() {
		// getAudioId also returns -1 when not connected or on failure, so those cases read as not
		// prepared.
		return getAudioId() != -1;
	}
	/**
	 * Returns the player's duration unchanged, or -1 when no call succeeds.
	 */
	public long getDuration() {
		long duration=-1;
		if (ensureConnected()) {
			try {
				if (androidPlayer!=null) 
					duration = androidPlayer.duration();
				else if (bulletproofPlayer!=null) 
					duration = bulletproofPlayer.duration();
				else if (miuiPlayer!=null)
					duration = miuiPlayer.duration();
				else if (htcPlayer!=null) 
					duration = htcPlayer.duration();
			} catch (RemoteException e) {
				showError("failed to get duration");
			}
		}
		return duration;
	}
	/**
	 * Returns the player's position unchanged, or -1 when no call succeeds.
	 */
	public long getPosition() {
		long position=-1;
		if (ensureConnected()) {
			try {
				if (androidPlayer!=null) 
					position = androidPlayer.position();
				else if (bulletproofPlayer!=null) 
					position = bulletproofPlayer.position();
				else if (miuiPlayer!=null)
					position = miuiPlayer.position();
				else if (htcPlayer!=null) 
					position = htcPlayer.position();
			} catch (RemoteException e) {
				showError("failed to get position");
			}
		}
		return position;
	}
	/**
	 * null when not connected, no handle is set, or the call throws; the same holds for the album
	 * and artist name getters below.
	 */
	public String getTrackName() {
		String trackName=null;
		if (ensureConnected()) {
			try {
				if (androidPlayer!=null) 
					trackName = androidPlayer.getTrackName();
				else if (bulletproofPlayer!=null) 
					trackName = bulletproofPlayer.getTrackName();
				else if (miuiPlayer!=null)
					trackName = miuiPlayer.getTrackName();
				else if (htcPlayer!=null) 
					trackName = htcPlayer.getTrackName();				
			} catch (RemoteException e) {
				showError("failed to get track name");
			}
		}
		return trackName;
	}
	public String getAlbumName() {
		String albumName=null;
		if (ensureConnected()) {
			try {
				if (androidPlayer!=null) 
					albumName = androidPlayer.getAlbumName();
				else if (bulletproofPlayer!=null) 
					albumName = bulletproofPlayer.getAlbumName();					
				else if (miuiPlayer!=null)
					albumName = miuiPlayer.getAlbumName();			
				else if (htcPlayer!=null) 
					albumName = htcPlayer.getAlbumName();
			} catch (RemoteException e) {
				showError("failed to get album name");
			}
		}
		return albumName;
	}
	/**
	 * -1 when no call succeeds, as for getArtistId and getAudioId.
	 */
	public long getAlbumId() {
		long albumId=-1;
		if (ensureConnected()) {
			try {
				if (androidPlayer!=null) 
					albumId = androidPlayer.getAlbumId();
				else if (bulletproofPlayer!=null) 
					albumId = bulletproofPlayer.getAlbumId();
				else if (miuiPlayer!=null)
					albumId = miuiPlayer.getAlbumId();
				else if (htcPlayer!=null) 
					albumId = htcPlayer.getAlbumId();
			} catch (RemoteException e) {
				showError("failed to get album id");
			}
		}
		return albumId;
	}
	public String getArtistName() {
		String artistName=null;
		if (ensureConnected()) {
			try {
				if (androidPlayer!=null) 
					artistName = androidPlayer.getArtistName();
				else if (bulletproofPlayer!=null) 
					artistName = bulletproofPlayer.getArtistName();
				else if (miuiPlayer!=null)
					artistName = miuiPlayer.getArtistName();					
				else if (htcPlayer!=null) 
					artistName = htcPlayer.getArtistName();
			} catch (RemoteException e) {
				showError("failed to get artist name");
			}
		}
		return artistName;
	}
	public long getArtistId() {
		long artistId=-1;
		if (ensureConnected()) {
			try {
				if (androidPlayer!=null) 
					artistId = androidPlayer.getArtistId();
				else if (bulletproofPlayer!=null) 
					artistId = bulletproofPlayer.getArtistId();
				else if (miuiPlayer!=null)
					artistId = miuiPlayer.getArtistId();
				else if (htcPlayer!=null) 
					artistId = htcPlayer.getArtistId();
			} catch (RemoteException e) {
				showError("failed to get artist id");
			}
		}
		return artistId;
	}
	/**
	 * Not connected gives an empty array, but no set handle or a thrown call gives null, so
	 * callers must handle both.
	 */
	public long[] getQueue() {
		
		if (!ensureConnected()) return new long[0];
		try {
			if (androidPlayer!=null) 
				return androidPlayer.getQueue();
			else if (bulletproofPlayer!=null) 
				return bulletproofPlayer.getQueue();
			else if (miuiPlayer!=null) 
				return miuiPlayer.getQueue();
			else if (htcPlayer!=null) { //the htc api isn't the same.
				// htcPlayer returns int ids, widened to long here without loss.
				int[] q=htcPlayer.getQueue();
				long[] q2=new long[q.length];
				for(int i=0; i<q.length; i++) {
					q2[i]=(long)q[i];
				}
				return q2;
			}			
		} catch (RemoteException e) {
			showError("failed to get queue");
		}
		return null;
	}
	public String getPath() {
		String path=null;
		if (ensureConnected()) {
			try {
				if (androidPlayer!=null) 
					path = androidPlayer.getPath();
				else if (bulletproofPlayer!=null) 
					path = bulletproofPlayer.getPath();
				else if (miuiPlayer!=null)
					path = miuiPlayer.getPath();
				else if (htcPlayer!=null) 
					path = htcPlayer.getPath();
			} catch (RemoteException e) {
				showError("failed to get path");
			}
		}
		return path;
	}
	public long getAudioId() {
		long audioId=-1;
		if (ensureConnected()) {
			try {
				if (androidPlayer!=null) 
					audioId = androidPlayer.getAudioId();
				else if (bulletproofPlayer!=null) 
					audioId = bulletproofPlayer.getAudioId();
				else if (miuiPlayer!=null)			
					audioId = miuiPlayer.getAudioId();
				else if (htcPlayer!=null) 
					audioId = htcPlayer.getAudioId();
			} catch (RemoteException e) {
				showError("failed to get audio id");
			}
		}
		return audioId;
	}
	/**
	 * 0, the SHUFFLE_NONE value, when no call succeeds.
	 */
	public int getShuffleMode() {
		int mode=0;
		if (ensureConnected()) {
			try {
				if (androidPlayer!=null) 
					mode = androidPlayer.getShuffleMode();
				else if (bulletproofPlayer!=null) 
					mode = bulletproofPlayer.getShuffleMode();
				else if (miuiPlayer!=null)
					mode = miuiPlayer.getShuffleMode();
				else if (htcPlayer!=null) 
					mode = htcPlayer.getShuffleMode();
			} catch (RemoteException e) {
				showError("failed to get shuffle mode");
			}
		}
		return mode;
	}
	/**
	 * 0, the REPEAT_NONE value, when no call succeeds.
	 */
	public int getRepeatMode() {
		int mode=0;
		if (ensureConnected()) {
			try {
				if (androidPlayer!=null) 
					mode = androidPlayer.getRepeatMode();
				else if (bulletproofPlayer!=null) 
					mode = bulletproofPlayer.getRepeatMode();
				else if (miuiPlayer!=null)
					mode = miuiPlayer.getRepeatMode();
				else if (htcPlayer!=null) 
					mode = htcPlayer.getRepeatMode();
			} catch (RemoteException e) {
				showError("failed to get repeat mode");
			}
		}
		return mode;
	}
	/**
	 * -1 when no call succeeds.
	 */
	public int getMediaMountedCount() {
		int count=-1;
		if (ensureConnected()) {
			try {
				if (androidPlayer!=null) 
					count = androidPlayer.getMediaMountedCount();
				else if (bulletproofPlayer!=null) 
					count = bulletproofPlayer.getMediaMountedCount();
				else if (miuiPlayer!=null)
					count = miuiPlayer.getMediaMountedCount();
				else if (htcPlayer!=null) 
					count = htcPlayer.getMediaMountedCount();
			} catch (RemoteException e) {
				showError("failed to get media mounted count");
			}
		}
		return count;
	}
	public ArrayList getArtists() {
		//return artist list [id,name]
		//						0	 1
		
		String[] k={MediaStore.Audio.Artists._ID,MediaStore.Audio.Artists.ARTIST};
		// ARTIST goes into query2's limit slot, which becomes the sort order, so artists come back
		// sorted by name.
		return query2(MediaStore.Audio.Artists.getContentUri("external"),k,null,null,MediaStore.Audio.Artists.ARTIST);
	}
	public ArrayList getAlbums() {
		String[] k={MediaStore.Audio.Albums._ID,MediaStore.Audio.Albums.ALBUM,MediaStore.Audio.Albums.ARTIST};
		// Rows are [id, album, artist], sorted by album through query2's sort-order slot.
		return query2(MediaStore.Audio.Albums.getContentUri("external"),k,null,null,MediaStore.Audio.Albums.ALBUM);
	}
}
