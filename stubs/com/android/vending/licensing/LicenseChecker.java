package com.android.vending.licensing;

import android.content.Context;

// Stand-in for the licence checker and its server: no server can be asked here, so every
// check is refused.
public class LicenseChecker {

	public LicenseChecker(Context context) {
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		callback.b();
	}
}
