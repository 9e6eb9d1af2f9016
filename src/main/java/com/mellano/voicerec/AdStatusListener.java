package com.mellano.voicerec;

import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

//****************************************************
//Class: AdStatusListener
//Listens for events of the ad displayed on top of the primary view
//and redraws the ad layout when notified through a(Ad).
//****************************************************
public class AdStatusListener implements AdListener {



	ActivityMain activity;

	public AdStatusListener (ActivityMain activityMain) {
		activity = activityMain;
	}

	/**
	 * Only a(Ad) does any work. The other callbacks are left empty.
	 */
	@Override
	public void b(Ad arg0) { }

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) { }

	@Override
	public void c(Ad arg0) { }

	@Override
	public void d(Ad arg0) { }

	@Override
	public void a(Ad arg0) {


		// The layout may not contain the ad view, in which case nothing is redrawn.
		LinearLayout adlayout = (LinearLayout)activity.findViewById(ViewIds.adLayout);

		if (adlayout != null) {
			// postInvalidate may be called from any thread, unlike invalidate.
			adlayout.postInvalidate();
		}
		
	}
	
}
