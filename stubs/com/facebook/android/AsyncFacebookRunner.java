package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

// Stand-in for the social network SDK's background runner: each request runs the
// Facebook request on its own thread and hands the reply text to the listener.
public class AsyncFacebookRunner {
	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public void request(Bundle parameters, RequestListener listener) {
		request(null, parameters, "GET", listener, null);
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state) {
		new Thread() {
			public void run() {
				try {
					listener.onComplete(graphPath == null ? fb.request(parameters)
							: fb.request(graphPath, parameters, httpMethod), state);
				} catch (IOException e) {
					// FileNotFoundException and MalformedURLException land here too, while the
					// SDK's runner reports them through their own listener methods.
					listener.onIOException(e, state);
				}
			}
		}.start();
	}

	public static interface RequestListener {
		public void onComplete(String response, Object state);
		public void onIOException(IOException e, Object state);
		public void onFileNotFoundException(FileNotFoundException e, Object state);
		public void onMalformedURLException(MalformedURLException e, Object state);
		public void onFacebookError(FacebookError e, Object state);
	}
}
