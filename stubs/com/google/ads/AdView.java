package com.google.ads;

import android.content.Context;
import android.widget.LinearLayout;

// Stand-in for the ad library's view: no ad network is reachable, so it stays empty and
// every request fails with NO_FILL.
public class AdView extends LinearLayout implements Ad {
	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		if (listener != null) listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
	}
}
