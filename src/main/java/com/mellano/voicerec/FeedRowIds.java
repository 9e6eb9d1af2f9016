/*
 * Collects the view ids that the response-list rows use into one holder of static constants, each
 * taken from the generated R.id class. Code that builds or fills a row can name its views through
 * this class. The fields have no behaviour of their own. Their values are whatever R.id assigns at
 * build time, so a view added to the row layouts also needs an entry here before row code can use
 * it by this name.
 */
package com.mellano.voicerec;

/**
 * View ids of the response-list rows (FeedAdapter).
 */
public final class FeedRowIds {
    public static final int loading = R.id.loading;
    public static final int cardTitle = R.id.cardTitle;
    public static final int memo = R.id.memo;
    public static final int subtitle = R.id.subtitle;
    public static final int detail = R.id.detail;
    public static final int footer = R.id.footer;
    public static final int image = R.id.image;
    public static final int cardFooter = R.id.cardFooter;
    public static final int mainButton = R.id.mainButton;
    public static final int callButton = R.id.callButton;
    public static final int mapButton = R.id.mapButton;
    public static final int navButton = R.id.navButton;
    public static final int shareButton = R.id.shareButton;
    public static final int webButton = R.id.webButton;
    public static final int profileImage = R.id.profileImage;
    public static final int contentImage = R.id.contentImage;
    public static final int socialText = R.id.socialText;
    public static final int socialTime = R.id.socialTime;
    public static final int commentButton = R.id.commentButton;
    public static final int likeButton = R.id.likeButton;
    public static final int contentLink = R.id.contentLink;
    public static final int subtitleButton = R.id.subtitleButton;
    public static final int description = R.id.description;
    public static final int contentPanel = R.id.contentPanel;
    public static final int actionsPanel = R.id.actionsPanel;
    public static final int text = R.id.text;
    public static final int label = R.id.label;
    public static final int footerLabel = R.id.footerLabel;
    public static final int subtitleText = R.id.subtitleText;
    public static final int header = R.id.header;
    public static final int caption = R.id.caption;
    public static final int leftInfo = R.id.leftInfo;
    public static final int rightInfo = R.id.rightInfo;
    public static final int extraInfo = R.id.extraInfo;
    public static final int credit = R.id.credit;
}
