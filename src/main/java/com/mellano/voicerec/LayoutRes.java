/*
 * Exposes three generated layout resource ids as int constants under shorter names.
 */
package com.mellano.voicerec;

/**
 * Row layouts of the response list (FeedAdapter).
 */
public final class LayoutRes {
    public static final int carItem = R.layout.car_item;
    public static final int socialItem = R.layout.social_item;
    public static final int feedItem = R.layout.feed_item;
}
