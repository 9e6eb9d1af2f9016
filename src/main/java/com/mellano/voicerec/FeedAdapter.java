package com.mellano.voicerec;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.Utility;

import java.util.ArrayList;
import java.util.StringTokenizer;

class FeedAdapter extends BaseAdapter {
    private ArrayList items = new ArrayList(); 
    private LayoutInflater inflater;
    private HtmlImageGetter imageGetter;
    final String mimeType;
    final String encoding;
    final ActivityMain activity;
 
    public FeedAdapter(ActivityMain activity) {
        super();
        this.activity = activity;
        mimeType = "text/html";
        encoding = "utf-8";
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageGetter = new HtmlImageGetter(activity);

        if( Utility.f == null ) {
            Utility.f = new com.facebook.android.k();
        }
        Utility.f.a( this ); 
    }

    public FeedItem getEntry(int index) {
        return (FeedItem)items.get(index);
    }

    public void removeItems(int position, int indexFrom) {
        for( int i=0; i<indexFrom; i++ ) {
            if( items.size() > position ) {
                items.remove( position );
                notifyDataSetChanged();
            }
        }
    }

    public void addItem(int position, final FeedItem item) {
        items.add( position, item );
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return items.size();
    }
 
    @Override
    public Object getItem(int position) {
      return getEntry( position );
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

       FeedItem item = null;
       if( position < items.size() ) {
           item = (FeedItem)items.get( position );
       }
       ItemViewHolder holder = null;
       int fontSizePref = activity.baseTextSize;
       if( activity.isInCarMode() ) {
           fontSizePref = activity.carTextSize;
       }
       if (convertView != null && activity.textSizeChanged==false ) {
          holder = (ItemViewHolder) convertView.getTag();
       }
       View itemView = null;
       if ( convertView != null && holder != null && holder.itemType == item.type ) {
          holder = (ItemViewHolder) convertView.getTag();
          if( activity.textSizeChanged &&
              item.type != 11 && item.type != 12
              )   {
              holder.messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.titleTextSize*(fontSizePref/10.0f));  
              holder.subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.subtitleTextSize*(fontSizePref/10.0f));  
              holder.labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.detailTextSize*(fontSizePref/10.0f));
              holder.footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.footerTextSize*(fontSizePref/10.0f));
              holder.captionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.captionTextSize*(fontSizePref/10.0f));
          }
          // reset title text size
          if( item.type != 9 &&
              item.type != 11 && 
              item.type != 12 ) {
              holder.messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.titleTextSize*(fontSizePref/10.0f));  
          }
          else if( item.type == 12 ) {
              holder.subtitleButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.socialTextSize*(fontSizePref/10.0f));  
              holder.mapNameButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.socialTextSize*(fontSizePref/10.0f));  
              holder.messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.socialTextSize*(fontSizePref/10.0f));  
              holder.descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.socialSmallTextSize*(fontSizePref/10.0f));  
              holder.sourceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.socialSmallTextSize*(fontSizePref/10.0f));
              holder.callCommentButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.socialSmallTextSize*(fontSizePref/10.0f));  
              holder.shareLikeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.socialSmallTextSize*(fontSizePref/10.0f));  
              holder.webLinkButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.socialTextSize*(fontSizePref/10.0f));  
          }
          itemView = convertView;
       }
       else {
           holder = new ItemViewHolder();
           holder.itemType = item.type;
           if( item.type == 11 ) {
               itemView = inflater.inflate(LayoutRes.carItem, null);
               holder.loadingView = itemView.findViewById(ViewIds2.loading); 
               holder.cardTitle = (TextView) itemView.findViewById(ViewIds2.cardTitle); 

               holder.cardMemo = (TextView) itemView.findViewById(ViewIds2.memo); 

               holder.cardSubtitle = (TextView) itemView.findViewById(ViewIds2.subtitle); 
               holder.cardDetail = (TextView) itemView.findViewById(ViewIds2.detail); 
               holder.sourceText = (TextView) itemView.findViewById(ViewIds2.footer);
               holder.cardImage = (ImageView) itemView.findViewById(ViewIds2.image);
               holder.cardFooter = (TextView) itemView.findViewById(ViewIds2.cardFooter); 

               holder.mainButton = (Button) itemView.findViewById(ViewIds2.mainButton);
               holder.callCommentButton = (Button) itemView.findViewById(ViewIds2.callButton);
               holder.mapNameButton = (Button) itemView.findViewById(ViewIds2.mapButton);
               holder.navButton = (Button) itemView.findViewById(ViewIds2.navButton);
               holder.shareLikeButton = (Button) itemView.findViewById(ViewIds2.shareButton);
               holder.webLinkButton = (Button) itemView.findViewById(ViewIds2.webButton);

               holder.mainButton.setOnClickListener( ActivityMain.instance );
               holder.callCommentButton.setOnClickListener( ActivityMain.instance );
               holder.mapNameButton.setOnClickListener( ActivityMain.instance );
               holder.shareLikeButton.setOnClickListener( ActivityMain.instance );
               holder.navButton.setOnClickListener( ActivityMain.instance );
               holder.webLinkButton.setOnClickListener( ActivityMain.instance );
           }
           else if( item.type == 12 ) {
               itemView = inflater.inflate(LayoutRes.socialItem, null);

               holder.profileImage = (ImageButton) itemView.findViewById(ViewIds2.profileImage);
               holder.contentImage = (ImageButton) itemView.findViewById(ViewIds2.contentImage);

               holder.messageText = (TextView) itemView.findViewById(ViewIds2.socialText);
               holder.sourceText = (TextView) itemView.findViewById(ViewIds2.socialTime);
               holder.callCommentButton = (Button) itemView.findViewById(ViewIds2.commentButton);
               holder.shareLikeButton = (Button) itemView.findViewById(ViewIds2.likeButton);
               holder.mapNameButton = (Button) itemView.findViewById(ViewIds2.cardTitle);
               holder.webLinkButton = (Button) itemView.findViewById(ViewIds2.contentLink);

               holder.subtitleButton = (Button) itemView.findViewById(ViewIds2.subtitleButton);
               holder.descriptionText = (TextView) itemView.findViewById(ViewIds2.description); 
               holder.contentPanel = (View) itemView.findViewById(ViewIds2.contentPanel);
               holder.actionsPanel = (View) itemView.findViewById(ViewIds2.actionsPanel);

               holder.profileImage.setOnClickListener( ActivityMain.instance );
               holder.contentImage.setOnClickListener( ActivityMain.instance );
               holder.callCommentButton.setOnClickListener( ActivityMain.instance );
               holder.shareLikeButton.setOnClickListener( ActivityMain.instance );
               holder.mapNameButton.setOnClickListener( ActivityMain.instance );
               holder.webLinkButton.setOnClickListener( ActivityMain.instance );

               if( ActivityMain.socialTextSize == 0.0f ) {
                   ActivityMain.socialTextSize = holder.mapNameButton.getTextSize();  
                   ActivityMain.socialSmallTextSize = holder.sourceText.getTextSize();
               } 
               holder.subtitleButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.socialTextSize*(fontSizePref/10.0f));  
               holder.mapNameButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.socialTextSize*(fontSizePref/10.0f));  
               holder.messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.socialTextSize*(fontSizePref/10.0f));  
               holder.descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.socialSmallTextSize*(fontSizePref/10.0f));  
               holder.sourceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.socialSmallTextSize*(fontSizePref/10.0f));  
               holder.callCommentButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.socialSmallTextSize*(fontSizePref/10.0f));  
               holder.shareLikeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.socialSmallTextSize*(fontSizePref/10.0f));  
               holder.webLinkButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.socialTextSize*(fontSizePref/10.0f));  
           }	
           else {
               itemView = inflater.inflate(LayoutRes.feedItem, null);

               holder.messageText = (TextView) itemView.findViewById(ViewIds2.text); 
               holder.labelText = (TextView) itemView.findViewById(ViewIds2.label);
               holder.footerText = (TextView) itemView.findViewById(ViewIds2.footerLabel);
               holder.subtitleText = (TextView) itemView.findViewById(ViewIds2.subtitleText);
               holder.headerText = (TextView) itemView.findViewById(ViewIds2.header);
               holder.captionText = (TextView) itemView.findViewById(ViewIds2.caption);
               holder.leftInfoText = (TextView) itemView.findViewById(ViewIds2.leftInfo);
               holder.rightInfoText = (TextView) itemView.findViewById(ViewIds2.rightInfo);
               holder.extraInfoText = (TextView) itemView.findViewById(ViewIds2.extraInfo);
               holder.sourceText = (TextView) itemView.findViewById(ViewIds2.footer);
               holder.creditText = (TextView) itemView.findViewById(ViewIds2.credit);

               holder.profileImage = (ImageButton) itemView.findViewById(ViewIds2.profileImage);

               holder.profileImage.setOnClickListener( ActivityMain.instance );

               // remember the layout's default sizes the first time
               if( ActivityMain.titleTextSize == 0.0f ) {
                   ActivityMain.titleTextSize = holder.messageText.getTextSize();   
                   ActivityMain.subtitleTextSize = holder.subtitleText.getTextSize();   
                   ActivityMain.detailTextSize = holder.labelText.getTextSize();
                   ActivityMain.footerTextSize = holder.footerText.getTextSize();
                   ActivityMain.captionTextSize = holder.captionText.getTextSize();
               } 

               holder.messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.titleTextSize*(fontSizePref/10.0f));  
               holder.subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.subtitleTextSize*(fontSizePref/10.0f));  
               holder.labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.detailTextSize*(fontSizePref/10.0f));
               holder.footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.footerTextSize*(fontSizePref/10.0f));
               holder.captionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.captionTextSize*(fontSizePref/10.0f));
           }
       }

       ((ViewGroup)itemView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
       holder.itemId=item.id;

       if( item.type != 11 && item.type != 12 ) {  
           if( item.text.contains("<center>") ) {
               holder.messageText.setGravity( Gravity.CENTER);
               String replaceCenter = item.text.replace("<center>", "");
               holder.messageText.setText(Html.fromHtml(replaceCenter,imageGetter,null));
           }
           else {
               holder.messageText.setGravity( Gravity.LEFT);
               holder.messageText.setText(Html.fromHtml(item.text,imageGetter,null));
           }

           if( item.text.contains("<a href") ) {
               holder.messageText.setMovementMethod(LinkMovementMethod.getInstance());
           }
           else {
               holder.messageText.setMovementMethod(null);
           }
           holder.messageText.setVisibility(View.VISIBLE);

           holder.labelText.setText("");
           holder.subtitleText.setText("");
           holder.subtitleText.setGravity( Gravity.LEFT);
           holder.captionText.setText("");
           holder.headerText.setText("");
           holder.extraInfoText.setText("");
           holder.labelText.setText("");
           holder.labelText.setVisibility( View.INVISIBLE);
           holder.labelText.setWidth(  0 );
           holder.footerText.setVisibility( View.INVISIBLE);
           holder.sourceText.setVisibility( View.GONE);
           holder.creditText.setVisibility( View.GONE);
           holder.profileImage.setVisibility( View.GONE);
           holder.profileImage.setImageBitmap( null );

           if( item.type == 0 ) {
               holder.messageText.setText("");
               holder.headerText.setText(item.text);
               holder.headerText.setVisibility(View.VISIBLE);

               if( ActivityMain.darkTheme == true ) {
                   itemView.setBackgroundResource(DrawableIds.statusDark);
               }
               else {
                   itemView.setBackgroundResource(DrawableIds.statusLight);
               }

               holder.leftInfoText.setText(item.info);
               holder.rightInfoText.setText("");
           }
           else if( item.type == 3 ) {
               holder.footerText.setText(item.footer);
               holder.footerText.setVisibility( View.VISIBLE);
               holder.messageText.setText("");
               holder.captionText.setText(item.text);
               holder.captionText.setVisibility(View.VISIBLE);
               itemView.setBackgroundResource(DrawableIds.statusLight);
               holder.leftInfoText.setText("");
               holder.rightInfoText.setText("");
           }
           else if( item.type == 1 ) {
               if( ActivityMain.darkTheme == true ) {
                   float textSize = holder.messageText.getTextSize();
                   holder.messageText.setTextAppearance( activity.getApplicationContext(), StyleIds.meTextDark); 
                   holder.messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);  

                   itemView.setBackgroundResource(DrawableIds.bubbleMeDark);
               }
               else {
                   itemView.setBackgroundResource(DrawableIds.bubbleDefault);
               }
               holder.leftInfoText.setText("");
               holder.rightInfoText.setText(item.info);
           }
           else if( item.type == 2 ) {
               if( ActivityMain.darkTheme == true ) {
                   float textSize = holder.messageText.getTextSize();

                   if( ActivityMain.boldText == true ) {
                       holder.messageText.setTextAppearance( activity.getApplicationContext(), StyleIds.themTextBold); 
                   }
                   else {
                       holder.messageText.setTextAppearance( activity.getApplicationContext(), StyleIds.themTextDark);
                   }

                   holder.messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);  
                   itemView.setBackgroundResource(DrawableIds.bubbleThemDark);
               }
               else {
                   itemView.setBackgroundResource(DrawableIds.bubbleThemLight);
               }
               holder.leftInfoText.setText("");
               holder.rightInfoText.setText(item.info);
           }
           else if( item.type == 4 ) {
               holder.messageText.setText("");
               holder.subtitleText.setText(item.text);
               holder.subtitleText.setVisibility(View.VISIBLE);
               itemView.setBackgroundResource(DrawableIds.cardNormal);
               holder.leftInfoText.setText("");
               holder.rightInfoText.setText("");
           }
           else if( item.type == 5 ) { 
               holder.messageText.setText("");
               holder.subtitleText.setText(item.text);
               holder.subtitleText.setVisibility(View.VISIBLE);

               if( ActivityMain.darkTheme == true ) {
                   float textSize = holder.subtitleText.getTextSize();
                   holder.subtitleText.setTextAppearance( activity.getApplicationContext(), StyleIds.moreTextDark); 
                   holder.subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);  
                   itemView.setBackgroundResource(DrawableIds.bubbleMoreDark);
               }
               else {
                   itemView.setBackgroundResource(DrawableIds.bubbleMoreLight);
               }
               holder.leftInfoText.setText("");
               holder.rightInfoText.setText("");
               holder.extraInfoText.setText(item.info);
           }
           else if( item.type == 6 ) {
               // image spec: "prefix:filename[href:link][mode:mode]"
               if( item.imageSpec != null && item.imageSpec.equals("") == false ) {
                   String url = "";
                   String msg = item.imageSpec;
                   String mode = "";
                   int index1;
                   int index2 = 0;
                   index1 = msg.indexOf("mode:");
                   if( index1 >= 0 ) {
                       mode = msg.substring(index1+5);
                       msg = msg.substring(0,index1);
                   }
                   index1 = msg.indexOf("href:");
                   if( index1 >= 0 ) {
                       url = msg.substring(index1+5);
                       msg = msg.substring(0,index1);
                   }

                   index2 = msg.indexOf(":");
                   String previewPath = msg.substring(0,index2);
                   msg = msg.substring(index2+1);

                   Bitmap image = Utility.f.a( previewPath, msg );

                   if( image != null ) {
                       holder.profileImage.setImageBitmap( image );
                   }

                   if( url.equals("") == false ) {
                       url =   "F:" + 
                               mode + 
                               ":" + 
                               "PROFILELINK" + 
                               ":" + 
                               url +
                               ":" +
                               Integer.toString(position);
                       holder.profileImage.setTag( url );
                   }
                   else {
                       holder.profileImage.setTag( "" );
                   }

                   holder.profileImage.setVisibility( View.VISIBLE);
               }

               if( item.label.equals("") == false ) {
                   holder.labelText.setText(item.label);
                   holder.labelText.setVisibility( View.VISIBLE);
                   holder.labelText.setWidth(  (int)(item.labelWidth*(fontSizePref/10.0f)) );
               }
               holder.messageText.setText("");
               if( item.text.contains("<center>") ) {
                   holder.subtitleText.setGravity( Gravity.CENTER);
                   String replaceCenter = item.text.replace("<center>", "");
                   holder.subtitleText.setText(Html.fromHtml(replaceCenter,imageGetter,null));
               }
               else {
                   holder.subtitleText.setGravity( Gravity.LEFT);
                   holder.subtitleText.setText(Html.fromHtml(item.text,imageGetter,null));
               }
               holder.subtitleText.setVisibility(View.VISIBLE);

               if( item.state == 0 ) {
                   itemView.setBackgroundResource(DrawableIds.cardNormal);
               }
               else if( item.state == 1 ) {
                   itemView.setBackgroundResource(DrawableIds.cardAccent);
               }
               else if( item.state == 2 ) {
                   itemView.setBackgroundResource(DrawableIds.cardPlain);
               }
               else if( item.state == 3 ) {
                   itemView.setBackgroundResource(DrawableIds.cardMuted);
               }
               holder.leftInfoText.setText("");
               holder.rightInfoText.setText("");
           }
           else if( item.type == 8 ) { 
               itemView.setBackgroundResource(DrawableIds.cardAccent);
               holder.messageText.setText("");
               holder.subtitleText.setText(item.text);
               holder.subtitleText.setVisibility(View.VISIBLE);
               holder.leftInfoText.setText("");
               holder.rightInfoText.setText("");
               holder.sourceText.setText("Powered by True Knowledge");
               holder.sourceText.setVisibility( View.VISIBLE);
           }
           else if ( item.type == 9 ) {
               holder.messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.titleTextSize);  
               itemView.setBackgroundResource(DrawableIds.bubbleDefault);
               holder.leftInfoText.setText("");
               holder.rightInfoText.setText("");
               holder.creditText.setText("Powered by World Weather Online");
               holder.creditText.setVisibility( View.VISIBLE);
           }
           else if ( item.type == 10 ) {
               itemView.setBackgroundResource(DrawableIds.bubbleDefault);
               holder.leftInfoText.setText("");
               holder.rightInfoText.setText("");
           }
           else {
               itemView.setBackgroundResource(DrawableIds.bubbleDefault);
               holder.leftInfoText.setText("");
               holder.rightInfoText.setText(item.info);
           }

           if( holder.messageText.getText().equals("") ) {
               holder.messageText.setVisibility( View.GONE);
           }
           if( holder.subtitleText.getText().equals("") ) {
               holder.subtitleText.setVisibility( View.GONE);
           }
           if( holder.headerText.getText().equals("") ) {
               holder.headerText.setVisibility( View.GONE);
           }
           if( holder.captionText.getText().equals("") ) {
               holder.captionText.setVisibility( View.GONE);
           }

       }
       else {

           if( item.type == 11 ) {

               if( item.loading == true ) {
                   holder.loadingView.setVisibility(View.VISIBLE);
               }
               else {
                   holder.loadingView.setVisibility(View.GONE);
               }

               String delims = "|";

               StringTokenizer st;
               String token;

               st = new StringTokenizer(item.text,delims);

               if( st.hasMoreTokens() ) { // TOKEN 1: contact key used by the buttons
                   token = st.nextToken().trim();
                   item.senderId = token;

                   holder.mainButton.setTag( "C:MAIN:" + Integer.toString(position) );
                   holder.callCommentButton.setTag( "C:CALL:" + token );
                   holder.mapNameButton.setTag( "C:MAP:" + token );
                   holder.navButton.setTag( "C:NAV:" + token );
                   holder.shareLikeButton.setTag( "C:SHARE:" + token );
                   holder.webLinkButton.setTag( "C:WEB:" + token );
               }
               if( st.hasMoreTokens() ) { // TOKEN 2: title
                   token = st.nextToken().trim();
                   if( token.contains("<center>") ) {
                       holder.cardTitle.setGravity( Gravity.CENTER);
                       String replaceCenter = token.replace("<center>", "");
                       holder.cardTitle.setText(Html.fromHtml(replaceCenter,imageGetter,null));
                   }
                   else {
                       holder.cardTitle.setGravity( Gravity.LEFT);
                       holder.cardTitle.setText(Html.fromHtml(token,imageGetter,null));
                   }
               }
               if( st.hasMoreTokens() ) { // TOKEN 3
                   token = st.nextToken().trim();
                   if( token.contains("<center>") ) {
                       holder.cardSubtitle.setGravity( Gravity.CENTER);
                       String replaceCenter = token.replace("<center>", "");
                       holder.cardSubtitle.setText(Html.fromHtml(replaceCenter,imageGetter,null));
                   }
                   else {
                       holder.cardSubtitle.setGravity( Gravity.LEFT);
                       holder.cardSubtitle.setText(Html.fromHtml(token,imageGetter,null));
                   }
               }
               if( st.hasMoreTokens() ) { // TOKEN 4
                   token = st.nextToken().trim();
                   if( token.contains("<center>") ) {
                       holder.cardDetail.setGravity( Gravity.CENTER);
                       String replaceCenter = token.replace("<center>", "");
                       holder.cardDetail.setText(Html.fromHtml(replaceCenter,imageGetter,null));
                   }
                   else {
                       holder.cardDetail.setGravity( Gravity.LEFT);
                       holder.cardDetail.setText(Html.fromHtml(token,imageGetter,null));
                   }
               }
               boolean bShowImage = false;
               if( st.hasMoreTokens() ) { // TOKEN 5: flags for map/nav/share, web and image
                   token = st.nextToken().trim();
                   if( token.contains("MN") ) {
                       holder.mapNameButton.setVisibility( View.VISIBLE);
                       holder.navButton.setVisibility( View.VISIBLE);
                       holder.shareLikeButton.setVisibility( View.VISIBLE);
                   }
                   else {
                       holder.mapNameButton.setVisibility( View.GONE);
                       holder.navButton.setVisibility( View.GONE);
                       holder.shareLikeButton.setVisibility( View.GONE);
                   }
                   if( token.contains("W") ) { 
                       holder.webLinkButton.setVisibility( View.VISIBLE);
                   }
                   else {
                       holder.webLinkButton.setVisibility( View.GONE);
                   }
                   if( token.contains("G") ) { 
                       bShowImage = true;
                   }
               }
               if( st.hasMoreTokens() ) { // TOKEN 6: memo
                   token = st.nextToken().trim();
                   holder.cardMemo.setText(Html.fromHtml(token.replace("<center>", ""),imageGetter,null));
               }
               if( st.hasMoreTokens() ) { // TOKEN 7: footer
                   token = st.nextToken().trim();
                   if( token.startsWith("EXT:") ) {
                       token = token.substring(4);
                   }
                   if( token.trim().equals("") ) {
                       holder.cardFooter.setVisibility(View.GONE);
                   }
                   else {
                       holder.cardFooter.setVisibility(View.VISIBLE);
                       holder.cardFooter.setText(Html.fromHtml(token,imageGetter,null));
                   }
               }
               else if( item.loading == true ) {
                   // Set a loading message
                   holder.cardFooter.setText("Loading...");
               }

               holder.sourceText.setVisibility( View.GONE );
               holder.cardImage.setVisibility( View.GONE );

               // set the background
               if( item.state == 0 ) {
                   itemView.setBackgroundResource(DrawableIds.cardNormal);
                   if( bShowImage == true ) {
                       holder.cardImage.setVisibility( View.VISIBLE );
                   }
                   else {
                       holder.sourceText.setVisibility( View.VISIBLE );
                   }
               }
               else if( item.state == 1 ) {
                   itemView.setBackgroundResource(DrawableIds.cardAccent);
                   if( bShowImage == true ) {
                       holder.cardImage.setVisibility( View.VISIBLE );
                   }
                   else {
                       holder.sourceText.setVisibility( View.VISIBLE );
                   }
               }
               else if( item.state == 2 ) {
                   itemView.setBackgroundResource(DrawableIds.cardPlain);
               }
               else if( item.state == 3 ) {
                   itemView.setBackgroundResource(DrawableIds.cardMuted);
                   if( bShowImage == true ) {
                       holder.cardImage.setVisibility( View.VISIBLE );
                   }
                   else {
                       holder.sourceText.setVisibility( View.VISIBLE );
                   }
               }
           }
           else if( item.type == 12 ) {
               holder.messageText.setVisibility(View.VISIBLE);
               holder.subtitleButton.setVisibility(View.GONE);
               holder.webLinkButton.setVisibility(View.GONE);
               holder.descriptionText.setVisibility(View.GONE);
               holder.contentImage.setVisibility(View.GONE);
               holder.contentImage.setImageBitmap( null );
               holder.descriptionText.setMovementMethod( null );
               boolean bPost = false;

               String delims = "\u0003";
               StringTokenizer st;
               String authorId = "";

               // a trailing delimiter still yields a (blank) last token
               String text = item.text;
               if( text.endsWith(delims) ) {
                   text += " ";
               }

               st = new StringTokenizer(text,delims);

               if( st.hasMoreTokens() ) {
                   authorId = st.nextToken().trim(); // TOKEN 0: id used in the click tags
               }
               if( st.hasMoreTokens() ) {
                   item.senderId = st.nextToken().trim(); // TOKEN 1
                   item.senderId.equals("");
               }
               if( st.hasMoreTokens() ) {
                   item.picKey = st.nextToken().trim(); // TOKEN 2: picture key
               }

               if( st.hasMoreTokens() ) { 
                   String value = st.nextToken().trim();
                   String previewLink = "";
                   int index1 = value.indexOf("href:");
                   if( index1 >= 0 ) {
                       previewLink = value.substring(index1+5);
                       value = value.substring(0,index1);
                   }

                   String imgPath = item.picKey;

                   holder.profileImage.setImageBitmap( null );
                   if( imgPath.equals("") == false ) {

                       Bitmap image = Utility.f.a( imgPath, value );

                       if( image != null ) {
                           holder.profileImage.setImageBitmap( image );
                       }

                       holder.profileImage.setVisibility(View.VISIBLE);

                       if( previewLink.equals("") == false ) {
                           previewLink =   "F:" + 
                                   authorId + 
                                   ":" + 
                                   "PROFILELINK" + 
                                   ":" + 
                                   previewLink +
                                   ":" +
                                   Integer.toString(position);
                           holder.profileImage.setTag( previewLink );
                       }
                       else {
                           holder.profileImage.setTag( "" );
                       }
                   }
                   else {
                       holder.profileImage.setVisibility(View.GONE);
                   }

               }
               if( st.hasMoreTokens() ) {
                   String value = st.nextToken().trim(); // user's name
                   if( value.equals("") == false ) {
                       if( value.contains("<center>") ) {
                           holder.mapNameButton.setGravity( Gravity.CENTER);
                           holder.mapNameButton.setText(Html.fromHtml(value.replace("<center>", "")));
                       }
                       else {
                           holder.mapNameButton.setGravity( Gravity.LEFT);
                           holder.mapNameButton.setText(Html.fromHtml(value));
                       }
                       if( item.senderId.equals("") == false ) {
                           value = "F:" + authorId + ":FRIEND:" + Integer.toString(position);
                           holder.mapNameButton.setTag(value);
                       }
                       else {
                           holder.mapNameButton.setTag("");
                       }
                       holder.mapNameButton.setVisibility(View.VISIBLE);
                   }
                   else {
                       holder.mapNameButton.setText("");  
                       holder.mapNameButton.setOnClickListener(null); 
                       holder.mapNameButton.setVisibility(View.GONE);
                   }
               }

               if( st.hasMoreTokens() ) {
                   String value = st.nextToken().trim(); // time of the post
                   if( value.equals("") == false ) {
                       value = FacebookClient.formatTimeAgo(value);
                       if( value.equals("") ) { 
                           value = "Just now";
                       }
                       if( value.contains("<center>") ) {
                           holder.sourceText.setGravity( Gravity.CENTER);
                           holder.sourceText.setText(value);
                       }
                       else {
                           holder.sourceText.setGravity( Gravity.LEFT);
                           holder.sourceText.setText(value);
                       }  
                       holder.sourceText.setVisibility(View.VISIBLE);
                   }
                   else {
                       holder.sourceText.setVisibility(View.GONE);
                   }
               }

               // Set the like button if there
               if( st.hasMoreTokens() && st.countTokens() > 1 ) {
                   String value = st.nextToken().trim(); // # of likes for the post
                   if( value.equals("") == false ) {
                       if( value.equals("0") ) { 
                           value = "Like";
                       }
                       else if( value.equals("1") ) { 
                           value = value + " Like";
                       }
                       else {
                           value = value + " Likes";
                       }
                       if( value.contains("<center>") ) {
                           holder.shareLikeButton.setGravity( Gravity.CENTER);
                           holder.shareLikeButton.setText(value);
                       }
                       else {
                           holder.shareLikeButton.setGravity( Gravity.LEFT);
                           holder.shareLikeButton.setText(value);
                       }  
                       holder.shareLikeButton.setVisibility(View.VISIBLE);
                       holder.shareLikeButton.setTag("F:" + authorId + ":LIKE:" + Integer.toString(position));  
                       bPost = true;
                   }
                   else {
                       holder.shareLikeButton.setVisibility(View.GONE);
                   }
               }

               // Set comment button if there should be one
               if( st.hasMoreTokens() && st.countTokens() > 1 ) {
                   String value = st.nextToken().trim(); // # of comments for the post
                   if( value.equals("") == false ) {
                       if( value.equals("0") ) { 
                           value = "Comment";
                           holder.callCommentButton.setVisibility(View.GONE);
                       }
                       else if( value.equals("1") ) { 
                           value = value + " Comment";
                           holder.callCommentButton.setVisibility(View.VISIBLE);
                       }
                       else {
                           value = value + " Comments";
                           holder.callCommentButton.setVisibility(View.VISIBLE);
                       }
                       if( value.contains("<center>") ) {
                           holder.callCommentButton.setGravity( Gravity.CENTER);
                           holder.callCommentButton.setText(value);
                       }
                       else {
                           holder.callCommentButton.setGravity( Gravity.LEFT);
                           holder.callCommentButton.setText(value);
                       }  
                       holder.callCommentButton.setTag("F:" + authorId + ":COMMENT:" + Integer.toString(position));  
                       bPost=true;
                   }
                   else {
                       holder.callCommentButton.setVisibility(View.GONE);
                   }
               }

               if( bPost == true ) {
                   holder.actionsPanel.setVisibility(View.VISIBLE);
               }
               else {
                   holder.actionsPanel.setVisibility(View.GONE);
               }

               if( st.hasMoreTokens() && st.countTokens() > 1 ) {
                   String value = st.nextToken().trim(); // App name for post
                   if( value.equals("") == false ) {
                       value = holder.sourceText.getText().toString() + " via " + value;
                       if( value.contains("<center>") ) {
                           holder.sourceText.setGravity( Gravity.CENTER);
                           holder.sourceText.setText(value);
                       }
                       else {
                           holder.sourceText.setGravity( Gravity.LEFT);
                           holder.sourceText.setText(value);
                       }
                   }
               }

               boolean bContent = false;
               if( st.hasMoreTokens() && st.countTokens() > 1 ) {
                   String value = st.nextToken().trim(); // web text
                   if( value.equals("") == false ) {

                       String previewLink = "";

                       int index1 = value.indexOf("href:");
                       if( index1 >= 0 ) {
                           previewLink = value.substring(index1+5);
                           value = value.substring(0,index1);
                       }

                       if( value.contains("<center>") ) {
                           holder.webLinkButton.setGravity( Gravity.CENTER);
                           holder.webLinkButton.setText(Html.fromHtml(value.replace("<center>", "")));
                       }
                       else {
                           holder.webLinkButton.setGravity( Gravity.LEFT);
                           holder.webLinkButton.setText(Html.fromHtml(value));
                       }

                       previewLink = "F:" + authorId + 
                               ":CONTENTLINK:" +
                               previewLink + ":" + Integer.toString(position);
                       holder.webLinkButton.setTag(previewLink);  

                       holder.webLinkButton.setVisibility(View.VISIBLE);
                       bContent=true;
                   }
               }

               if( st.hasMoreTokens() && st.countTokens() > 1 ) {
                   String value = st.nextToken().trim(); // description text
                   if( value.equals("") == false ) {
                       if( value.contains("<a href") ) {
                           holder.descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
                       }
                       if( value.contains("<center>") ) {
                           holder.descriptionText.setGravity( Gravity.CENTER);
                           holder.descriptionText.setText(Html.fromHtml(value.replace("<center>", "")));
                       }
                       else {
                           holder.descriptionText.setGravity( Gravity.LEFT);
                           holder.descriptionText.setText(Html.fromHtml(value));
                       }
                       holder.descriptionText.setVisibility(View.VISIBLE);
                       bContent=true;
                   }
               }

               if( st.hasMoreTokens() && st.countTokens() > 1 ) {
                   String previewLink = "";
                   String value = st.nextToken().trim(); // image for post

                   int index1 = value.indexOf("href:");
                   if( index1 >= 0 ) {
                       previewLink = value.substring(index1+5);
                       value = value.substring(0,index1);
                   }

                   int index = value.indexOf(":");
                   if( index > 0 ) {
                       String prefix = value.substring(0,index);
                       String filename = value.substring(index+1);
                       holder.contentImage.setImageBitmap( null );
                       Bitmap image = Utility.f.a( prefix, filename );

                       if( image != null ) {
                           holder.contentImage.setImageBitmap( image );
                       }
                       if( item.senderId.equals("") == false ) {
                           previewLink = "F:" + authorId + ":CONTENTLINK:" + previewLink + ":" + Integer.toString(position);
                           holder.contentImage.setTag(previewLink);
                       }
                       else {
                           holder.contentImage.setTag("");
                       }
                       holder.contentImage.setVisibility(View.VISIBLE);
                       bContent=true;
                   }
               }

               if( st.hasMoreTokens() && st.countTokens() > 1 ) {
                   String value = st.nextToken().trim(); // title for post

                   if( value.equals("") == false ) {
                       String previewLink = "";

                       int index1 = value.indexOf("href:");
                       if( index1 >= 0 ) {
                           previewLink = value.substring(index1+5);
                           value = value.substring(0,index1);
                       }

                       if( value.contains("<center>") ) {
                           holder.subtitleButton.setGravity( Gravity.CENTER);
                           holder.subtitleButton.setText(Html.fromHtml(value.replace("<center>", "")));
                       }
                       else {
                           holder.subtitleButton.setGravity( Gravity.LEFT);
                           holder.subtitleButton.setText(Html.fromHtml(value));
                       }
                       holder.subtitleButton.setTag( "F:" + authorId + ":" + 
                               "SUBTITLE" + ":" + 
                               previewLink + ":" + 
                               Integer.toString(position) 
                               );
                       holder.subtitleButton.setVisibility(View.VISIBLE);
                   }
               }

               if( bContent == true ) {
                   holder.contentPanel.setVisibility( View.VISIBLE);
               }
               else {
                   holder.contentPanel.setVisibility( View.GONE);
               }
               if( st.hasMoreTokens() && st.countTokens() > 1 ) {
                   String value = st.nextToken().trim(); // caption for photo 
                   if( value.equals("") == false ) {
                       item.caption = value;
                   }
               }
               if( st.hasMoreTokens() && st.countTokens() > 1 ) {
                   String value = st.nextToken().trim(); // photo file name
                   if( value.equals("") == false ) {
                       item.photoName = value;
                   }
               }

               if( st.hasMoreTokens() ) {
                   String value = st.nextToken().trim(); // message text
                   if( value.equals("") == false ) {
                       if( value.contains("<a href") ) {
                           holder.messageText.setMovementMethod(LinkMovementMethod.getInstance());
                       }
                       if( value.contains("<center>") ) {
                           holder.messageText.setGravity( Gravity.CENTER);
                           holder.messageText.setText(Html.fromHtml(value.replace("<center>", "")));
                       }
                       else {
                           holder.messageText.setGravity( Gravity.LEFT);
                           holder.messageText.setText(Html.fromHtml(value));
                       }
                   }
                   else {
                       holder.messageText.setVisibility(View.GONE);
                   }
               }

               // set the background
               if( item.state == 0 ) {
                   itemView.setBackgroundResource(DrawableIds.cardNormal);
               }
               else if( item.state == 1 ) {
                   itemView.setBackgroundResource(DrawableIds.cardAccent);
               }
               else if( item.state == 2 ) {
                   itemView.setBackgroundResource(DrawableIds.cardPlain);
               }
               else if( item.state == 3 ) {
                   itemView.setBackgroundResource(DrawableIds.cardMuted);
               }
           }
       }

      /*
       * Save the ViewHolder object inside convertView
       */
      itemView.setTag(holder);
      itemView.invalidate();
      itemView.forceLayout();

      return itemView;
    }
}
