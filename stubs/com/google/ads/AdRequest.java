package com.google.ads;

// Stand-in for the ad library's request.
public class AdRequest {

	public enum ErrorCode {
		/**
		 * Only NO_FILL exists here; the ad library's ErrorCode also has INVALID_REQUEST,
		 * NETWORK_ERROR and INTERNAL_ERROR.
		 */
		NO_FILL
	}
}
