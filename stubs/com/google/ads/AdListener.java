package com.google.ads;

// Stand-in for the ad library's listener; a(Ad) is the ad-received callback.
public interface AdListener {
	public void a(Ad ad);
	public void b(Ad ad);
	public void c(Ad ad);
	public void d(Ad ad);
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);
}
