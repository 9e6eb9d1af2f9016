package com.android.vending.licensing;

// Stand-in for the licence library's callback: a() allowed, b() not allowed.
public interface LicenseCheckerCallback {
	public void a();
	public void b();
	public void applicationError(ApplicationErrorCode errorCode);
}
