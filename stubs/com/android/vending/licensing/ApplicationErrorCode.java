package com.android.vending.licensing;

// Stand-in for the licence library's error codes; the refusing checker reports none.
public enum ApplicationErrorCode {
}
