package com.mellano.voicerec;

/**
 * Represents a single record / line item in the feed.
 */
public class FeedItem {

    /**
     * Constructor takes following parameters:
     * 
     * @param activity the activity creating this item
     * @param title first part of the label
     * @param path path value of the item
     * @param subtitle second part of the label
     * @param type type of the item
     * @param key key of the item
     * @param priority priority of the item
     * @param status status of the item
     */
    public FeedItem(ActivityMain activity, String title, String path, String subtitle, int type, String key, int priority, int status) {
        this.activity = activity;
        // Each new item takes the next value of the shared counter in ActivityMain, so ids follow
        // creation order.
        this.id = ActivityMain.nextFeedId++;
        this.title = title;
        this.subtitle = subtitle;
        this.type = type;
        this.key = key;
        this.priority = priority;
        this.status = status;
        // text starts as an empty string, not null.
        this.text = "";
        this.path = path;
        this.position = 0;
        this.extra = null;
        this.extraTwo = null;
    }

    /** handle to the activity creating this item */
    final ActivityMain activity;
    /** unique identifier, taken from a running counter */
    int id;
    /** first part of label */
    String title;
    /** second part of label */
    String subtitle;
    /** text of the item, empty when created */
    String text;
    /**
     * Not set by the constructor: rawValue and label start as null and selected as false.
     */
    String rawValue;
    String path;
    String key;
    String label;
    int type;
    int priority;
    int status;
    /** position, 0 when created */
    int position;
    String extra;
    String extraTwo;
    boolean selected;
    String info;
    String footer;
    String caption;
    String friendId;
    String photoIds;
    int labelWidth;
    int loadingRows;
    int commentRows;
    boolean loading;
    boolean expanded;
    boolean commentsExpanded;
}
