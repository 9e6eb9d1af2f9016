package com.facebook.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

// Stand-in for the social network SDK's image loader: a(key, url) returns the picture cached
// under key, or null while it loads it on a thread; once loaded it is shown in the given
// view and the adapter set with a(adapter) is told to redraw.
public class k {
	private final Hashtable cache = new Hashtable();
	private final Hashtable loading = new Hashtable();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BaseAdapter adapter;

	public void a(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	public Bitmap a(String key, String url) {
		return a(key, url, null);
	}

	public Bitmap a(final String key, final String url, final ImageView view) {
		Bitmap bitmap = (Bitmap) cache.get(key);
		if (bitmap != null || url == null || url.equals("") || loading.containsKey(key)) return bitmap;
		loading.put(key, url);
		new Thread() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap loaded = BitmapFactory.decodeStream(in);
					in.close();
					if (loaded != null) {
						cache.put(key, loaded);
						handler.post(new Runnable() {
							public void run() {
								if (view != null) view.setImageBitmap(loaded);
								if (adapter != null) adapter.notifyDataSetChanged();
							}
						});
					}
				} catch (Exception e) {
				}
				loading.remove(key);
			}
		}.start();
		return null;
	}
}
