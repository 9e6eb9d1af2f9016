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
       if ( convertView != null && holder != null && holder.type == item.type ) {
          holder = (ItemViewHolder) convertView.getTag();
          if( activity.textSizeChanged &&
              item.type != 11 && item.type != 12
              )   {
              holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.titleTextSize*(fontSizePref/10.0f));  
              holder.subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.subtitleTextSize*(fontSizePref/10.0f));  
              holder.labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.detailTextSize*(fontSizePref/10.0f));
              holder.footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.footerTextSize*(fontSizePref/10.0f));
              holder.topText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.captionTextSize*(fontSizePref/10.0f));
          }
          // reset title text size
          if( item.type != 9 &&
              item.type != 11 && 
              item.type != 12 ) {
              holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.titleTextSize*(fontSizePref/10.0f));  
          }
          else if( item.type == 12 ) {
              holder.saveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.socialTextSize*(fontSizePref/10.0f));  
              holder.secondaryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.socialTextSize*(fontSizePref/10.0f));  
              holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.socialTextSize*(fontSizePref/10.0f));  
              holder.valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.socialSmallTextSize*(fontSizePref/10.0f));  
              holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.socialSmallTextSize*(fontSizePref/10.0f));
              holder.actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.socialSmallTextSize*(fontSizePref/10.0f));  
              holder.shareButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.socialSmallTextSize*(fontSizePref/10.0f));  
              holder.moreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.socialTextSize*(fontSizePref/10.0f));  
          }
          itemView = convertView;
       }
       else {
           holder = new ItemViewHolder();
           holder.type = item.type;
           if( item.type == 11 ) {
               itemView = inflater.inflate(LayoutRes.carItem, null);
               holder.rowView = itemView.findViewById(FeedRowIds.loading); 
               holder.titleText = (TextView) itemView.findViewById(FeedRowIds.cardTitle); 

               holder.dateText = (TextView) itemView.findViewById(FeedRowIds.memo); 

               holder.sideText = (TextView) itemView.findViewById(FeedRowIds.subtitle); 
               holder.detailText = (TextView) itemView.findViewById(FeedRowIds.detail); 
               holder.timeText = (TextView) itemView.findViewById(FeedRowIds.footer);
               holder.iconView = (ImageView) itemView.findViewById(FeedRowIds.image);
               holder.statusText = (TextView) itemView.findViewById(FeedRowIds.cardFooter); 

               holder.primaryButton = (Button) itemView.findViewById(FeedRowIds.mainButton);
               holder.actionButton = (Button) itemView.findViewById(FeedRowIds.callButton);
               holder.secondaryButton = (Button) itemView.findViewById(FeedRowIds.mapButton);
               holder.cancelButton = (Button) itemView.findViewById(FeedRowIds.navButton);
               holder.shareButton = (Button) itemView.findViewById(FeedRowIds.shareButton);
               holder.moreButton = (Button) itemView.findViewById(FeedRowIds.webButton);

               holder.primaryButton.setOnClickListener( ActivityMain.instance );
               holder.actionButton.setOnClickListener( ActivityMain.instance );
               holder.secondaryButton.setOnClickListener( ActivityMain.instance );
               holder.shareButton.setOnClickListener( ActivityMain.instance );
               holder.cancelButton.setOnClickListener( ActivityMain.instance );
               holder.moreButton.setOnClickListener( ActivityMain.instance );
           }
           else if( item.type == 12 ) {
               itemView = inflater.inflate(LayoutRes.socialItem, null);

               holder.deleteButton = (ImageButton) itemView.findViewById(FeedRowIds.profileImage);
               holder.playButton = (ImageButton) itemView.findViewById(FeedRowIds.contentImage);

               holder.textView = (TextView) itemView.findViewById(FeedRowIds.socialText);
               holder.timeText = (TextView) itemView.findViewById(FeedRowIds.socialTime);
               holder.actionButton = (Button) itemView.findViewById(FeedRowIds.commentButton);
               holder.shareButton = (Button) itemView.findViewById(FeedRowIds.likeButton);
               holder.secondaryButton = (Button) itemView.findViewById(FeedRowIds.cardTitle);
               holder.moreButton = (Button) itemView.findViewById(FeedRowIds.contentLink);

               holder.saveButton = (Button) itemView.findViewById(FeedRowIds.subtitleButton);
               holder.valueText = (TextView) itemView.findViewById(FeedRowIds.description); 
               holder.contentView = (View) itemView.findViewById(FeedRowIds.contentPanel);
               holder.footerView = (View) itemView.findViewById(FeedRowIds.actionsPanel);

               holder.deleteButton.setOnClickListener( ActivityMain.instance );
               holder.playButton.setOnClickListener( ActivityMain.instance );
               holder.actionButton.setOnClickListener( ActivityMain.instance );
               holder.shareButton.setOnClickListener( ActivityMain.instance );
               holder.secondaryButton.setOnClickListener( ActivityMain.instance );
               holder.moreButton.setOnClickListener( ActivityMain.instance );

               if( ActivityMain.socialTextSize == 0.0f ) {
                   ActivityMain.socialTextSize = holder.secondaryButton.getTextSize();  
                   ActivityMain.socialSmallTextSize = holder.timeText.getTextSize();
               } 
               holder.saveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.socialTextSize*(fontSizePref/10.0f));  
               holder.secondaryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.socialTextSize*(fontSizePref/10.0f));  
               holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.socialTextSize*(fontSizePref/10.0f));  
               holder.valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.socialSmallTextSize*(fontSizePref/10.0f));  
               holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.socialSmallTextSize*(fontSizePref/10.0f));  
               holder.actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.socialSmallTextSize*(fontSizePref/10.0f));  
               holder.shareButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.socialSmallTextSize*(fontSizePref/10.0f));  
               holder.moreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.socialTextSize*(fontSizePref/10.0f));  
           }	
           else {
               itemView = inflater.inflate(LayoutRes.feedItem, null);

               holder.textView = (TextView) itemView.findViewById(FeedRowIds.text); 
               holder.labelText = (TextView) itemView.findViewById(FeedRowIds.label);
               holder.footerText = (TextView) itemView.findViewById(FeedRowIds.footerLabel);
               holder.subtitleText = (TextView) itemView.findViewById(FeedRowIds.subtitleText);
               holder.headerText = (TextView) itemView.findViewById(FeedRowIds.header);
               holder.topText = (TextView) itemView.findViewById(FeedRowIds.caption);
               holder.leftText = (TextView) itemView.findViewById(FeedRowIds.leftInfo);
               holder.rightText = (TextView) itemView.findViewById(FeedRowIds.rightInfo);
               holder.extraText = (TextView) itemView.findViewById(FeedRowIds.extraInfo);
               holder.timeText = (TextView) itemView.findViewById(FeedRowIds.footer);
               holder.countText = (TextView) itemView.findViewById(FeedRowIds.credit);

               holder.deleteButton = (ImageButton) itemView.findViewById(FeedRowIds.profileImage);

               holder.deleteButton.setOnClickListener( ActivityMain.instance );

               // remember the layout's default sizes the first time
               if( ActivityMain.titleTextSize == 0.0f ) {
                   ActivityMain.titleTextSize = holder.textView.getTextSize();   
                   ActivityMain.subtitleTextSize = holder.subtitleText.getTextSize();   
                   ActivityMain.detailTextSize = holder.labelText.getTextSize();
                   ActivityMain.footerTextSize = holder.footerText.getTextSize();
                   ActivityMain.captionTextSize = holder.topText.getTextSize();
               } 

               holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.titleTextSize*(fontSizePref/10.0f));  
               holder.subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.subtitleTextSize*(fontSizePref/10.0f));  
               holder.labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.detailTextSize*(fontSizePref/10.0f));
               holder.footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.footerTextSize*(fontSizePref/10.0f));
               holder.topText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.captionTextSize*(fontSizePref/10.0f));
           }
       }

       ((ViewGroup)itemView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
       holder.position=item.id;

       if( item.type != 11 && item.type != 12 ) {  
           if( item.text.contains("<center>") ) {
               holder.textView.setGravity( Gravity.CENTER);
               String replaceCenter = item.text.replace("<center>", "");
               holder.textView.setText(Html.fromHtml(replaceCenter,imageGetter,null));
           }
           else {
               holder.textView.setGravity( Gravity.LEFT);
               holder.textView.setText(Html.fromHtml(item.text,imageGetter,null));
           }

           if( item.text.contains("<a href") ) {
               holder.textView.setMovementMethod(LinkMovementMethod.getInstance());
           }
           else {
               holder.textView.setMovementMethod(null);
           }
           holder.textView.setVisibility(View.VISIBLE);

           holder.labelText.setText("");
           holder.subtitleText.setText("");
           holder.subtitleText.setGravity( Gravity.LEFT);
           holder.topText.setText("");
           holder.headerText.setText("");
           holder.extraText.setText("");
           holder.labelText.setText("");
           holder.labelText.setVisibility( View.INVISIBLE);
           holder.labelText.setWidth(  0 );
           holder.footerText.setVisibility( View.INVISIBLE);
           holder.timeText.setVisibility( View.GONE);
           holder.countText.setVisibility( View.GONE);
           holder.deleteButton.setVisibility( View.GONE);
           holder.deleteButton.setImageBitmap( null );

           if( item.type == 0 ) {
               holder.textView.setText("");
               holder.headerText.setText(item.text);
               holder.headerText.setVisibility(View.VISIBLE);

               if( ActivityMain.darkTheme == true ) {
                   itemView.setBackgroundResource(DrawableIds.statusDark);
               }
               else {
                   itemView.setBackgroundResource(DrawableIds.statusLight);
               }

               holder.leftText.setText(item.info);
               holder.rightText.setText("");
           }
           else if( item.type == 3 ) {
               holder.footerText.setText(item.footer);
               holder.footerText.setVisibility( View.VISIBLE);
               holder.textView.setText("");
               holder.topText.setText(item.text);
               holder.topText.setVisibility(View.VISIBLE);
               itemView.setBackgroundResource(DrawableIds.statusLight);
               holder.leftText.setText("");
               holder.rightText.setText("");
           }
           else if( item.type == 1 ) {
               if( ActivityMain.darkTheme == true ) {
                   float textSize = holder.textView.getTextSize();
                   holder.textView.setTextAppearance( activity.getApplicationContext(), StyleIds.meTextDark); 
                   holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);  

                   itemView.setBackgroundResource(DrawableIds.bubbleMeDark);
               }
               else {
                   itemView.setBackgroundResource(DrawableIds.bubbleDefault);
               }
               holder.leftText.setText("");
               holder.rightText.setText(item.info);
           }
           else if( item.type == 2 ) {
               if( ActivityMain.darkTheme == true ) {
                   float textSize = holder.textView.getTextSize();

                   if( ActivityMain.boldText == true ) {
                       holder.textView.setTextAppearance( activity.getApplicationContext(), StyleIds.themTextBold); 
                   }
                   else {
                       holder.textView.setTextAppearance( activity.getApplicationContext(), StyleIds.themTextDark);
                   }

                   holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);  
                   itemView.setBackgroundResource(DrawableIds.bubbleThemDark);
               }
               else {
                   itemView.setBackgroundResource(DrawableIds.bubbleThemLight);
               }
               holder.leftText.setText("");
               holder.rightText.setText(item.info);
           }
           else if( item.type == 4 ) {
               holder.textView.setText("");
               holder.subtitleText.setText(item.text);
               holder.subtitleText.setVisibility(View.VISIBLE);
               itemView.setBackgroundResource(DrawableIds.cardNormal);
               holder.leftText.setText("");
               holder.rightText.setText("");
           }
           else if( item.type == 5 ) { 
               holder.textView.setText("");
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
               holder.leftText.setText("");
               holder.rightText.setText("");
               holder.extraText.setText(item.info);
           }
           else if( item.type == 6 ) {
               // image spec: "prefix:filename[href:link][mode:mode]"
               if( item.path != null && item.path.equals("") == false ) {
                   String url = "";
                   String msg = item.path;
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
                       holder.deleteButton.setImageBitmap( image );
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
                       holder.deleteButton.setTag( url );
                   }
                   else {
                       holder.deleteButton.setTag( "" );
                   }

                   holder.deleteButton.setVisibility( View.VISIBLE);
               }

               if( item.label.equals("") == false ) {
                   holder.labelText.setText(item.label);
                   holder.labelText.setVisibility( View.VISIBLE);
                   holder.labelText.setWidth(  (int)(item.labelWidth*(fontSizePref/10.0f)) );
               }
               holder.textView.setText("");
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

               if( item.status == 0 ) {
                   itemView.setBackgroundResource(DrawableIds.cardNormal);
               }
               else if( item.status == 1 ) {
                   itemView.setBackgroundResource(DrawableIds.cardAccent);
               }
               else if( item.status == 2 ) {
                   itemView.setBackgroundResource(DrawableIds.cardPlain);
               }
               else if( item.status == 3 ) {
                   itemView.setBackgroundResource(DrawableIds.cardMuted);
               }
               holder.leftText.setText("");
               holder.rightText.setText("");
           }
           else if( item.type == 8 ) { 
               itemView.setBackgroundResource(DrawableIds.cardAccent);
               holder.textView.setText("");
               holder.subtitleText.setText(item.text);
               holder.subtitleText.setVisibility(View.VISIBLE);
               holder.leftText.setText("");
               holder.rightText.setText("");
               holder.timeText.setText("Powered by True Knowledge");
               holder.timeText.setVisibility( View.VISIBLE);
           }
           else if ( item.type == 9 ) {
               holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityMain.titleTextSize);  
               itemView.setBackgroundResource(DrawableIds.bubbleDefault);
               holder.leftText.setText("");
               holder.rightText.setText("");
               holder.countText.setText("Powered by World Weather Online");
               holder.countText.setVisibility( View.VISIBLE);
           }
           else if ( item.type == 10 ) {
               itemView.setBackgroundResource(DrawableIds.bubbleDefault);
               holder.leftText.setText("");
               holder.rightText.setText("");
           }
           else {
               itemView.setBackgroundResource(DrawableIds.bubbleDefault);
               holder.leftText.setText("");
               holder.rightText.setText(item.info);
           }

           if( holder.textView.getText().equals("") ) {
               holder.textView.setVisibility( View.GONE);
           }
           if( holder.subtitleText.getText().equals("") ) {
               holder.subtitleText.setVisibility( View.GONE);
           }
           if( holder.headerText.getText().equals("") ) {
               holder.headerText.setVisibility( View.GONE);
           }
           if( holder.topText.getText().equals("") ) {
               holder.topText.setVisibility( View.GONE);
           }

       }
       else {

           if( item.type == 11 ) {

               if( item.loading == true ) {
                   holder.rowView.setVisibility(View.VISIBLE);
               }
               else {
                   holder.rowView.setVisibility(View.GONE);
               }

               String delims = "|";

               StringTokenizer st;
               String token;

               st = new StringTokenizer(item.text,delims);

               if( st.hasMoreTokens() ) { // TOKEN 1: contact key used by the buttons
                   token = st.nextToken().trim();
                   item.key = token;

                   holder.primaryButton.setTag( "C:MAIN:" + Integer.toString(position) );
                   holder.actionButton.setTag( "C:CALL:" + token );
                   holder.secondaryButton.setTag( "C:MAP:" + token );
                   holder.cancelButton.setTag( "C:NAV:" + token );
                   holder.shareButton.setTag( "C:SHARE:" + token );
                   holder.moreButton.setTag( "C:WEB:" + token );
               }
               if( st.hasMoreTokens() ) { // TOKEN 2: title
                   token = st.nextToken().trim();
                   if( token.contains("<center>") ) {
                       holder.titleText.setGravity( Gravity.CENTER);
                       String replaceCenter = token.replace("<center>", "");
                       holder.titleText.setText(Html.fromHtml(replaceCenter,imageGetter,null));
                   }
                   else {
                       holder.titleText.setGravity( Gravity.LEFT);
                       holder.titleText.setText(Html.fromHtml(token,imageGetter,null));
                   }
               }
               if( st.hasMoreTokens() ) { // TOKEN 3
                   token = st.nextToken().trim();
                   if( token.contains("<center>") ) {
                       holder.sideText.setGravity( Gravity.CENTER);
                       String replaceCenter = token.replace("<center>", "");
                       holder.sideText.setText(Html.fromHtml(replaceCenter,imageGetter,null));
                   }
                   else {
                       holder.sideText.setGravity( Gravity.LEFT);
                       holder.sideText.setText(Html.fromHtml(token,imageGetter,null));
                   }
               }
               if( st.hasMoreTokens() ) { // TOKEN 4
                   token = st.nextToken().trim();
                   if( token.contains("<center>") ) {
                       holder.detailText.setGravity( Gravity.CENTER);
                       String replaceCenter = token.replace("<center>", "");
                       holder.detailText.setText(Html.fromHtml(replaceCenter,imageGetter,null));
                   }
                   else {
                       holder.detailText.setGravity( Gravity.LEFT);
                       holder.detailText.setText(Html.fromHtml(token,imageGetter,null));
                   }
               }
               boolean bShowImage = false;
               if( st.hasMoreTokens() ) { // TOKEN 5: flags for map/nav/share, web and image
                   token = st.nextToken().trim();
                   if( token.contains("MN") ) {
                       holder.secondaryButton.setVisibility( View.VISIBLE);
                       holder.cancelButton.setVisibility( View.VISIBLE);
                       holder.shareButton.setVisibility( View.VISIBLE);
                   }
                   else {
                       holder.secondaryButton.setVisibility( View.GONE);
                       holder.cancelButton.setVisibility( View.GONE);
                       holder.shareButton.setVisibility( View.GONE);
                   }
                   if( token.contains("W") ) { 
                       holder.moreButton.setVisibility( View.VISIBLE);
                   }
                   else {
                       holder.moreButton.setVisibility( View.GONE);
                   }
                   if( token.contains("G") ) { 
                       bShowImage = true;
                   }
               }
               if( st.hasMoreTokens() ) { // TOKEN 6: memo
                   token = st.nextToken().trim();
                   holder.dateText.setText(Html.fromHtml(token.replace("<center>", ""),imageGetter,null));
               }
               if( st.hasMoreTokens() ) { // TOKEN 7: footer
                   token = st.nextToken().trim();
                   if( token.startsWith("EXT:") ) {
                       token = token.substring(4);
                   }
                   if( token.trim().equals("") ) {
                       holder.statusText.setVisibility(View.GONE);
                   }
                   else {
                       holder.statusText.setVisibility(View.VISIBLE);
                       holder.statusText.setText(Html.fromHtml(token,imageGetter,null));
                   }
               }
               else if( item.loading == true ) {
                   // Set a loading message
                   holder.statusText.setText("Loading...");
               }

               holder.timeText.setVisibility( View.GONE );
               holder.iconView.setVisibility( View.GONE );

               // set the background
               if( item.status == 0 ) {
                   itemView.setBackgroundResource(DrawableIds.cardNormal);
                   if( bShowImage == true ) {
                       holder.iconView.setVisibility( View.VISIBLE );
                   }
                   else {
                       holder.timeText.setVisibility( View.VISIBLE );
                   }
               }
               else if( item.status == 1 ) {
                   itemView.setBackgroundResource(DrawableIds.cardAccent);
                   if( bShowImage == true ) {
                       holder.iconView.setVisibility( View.VISIBLE );
                   }
                   else {
                       holder.timeText.setVisibility( View.VISIBLE );
                   }
               }
               else if( item.status == 2 ) {
                   itemView.setBackgroundResource(DrawableIds.cardPlain);
               }
               else if( item.status == 3 ) {
                   itemView.setBackgroundResource(DrawableIds.cardMuted);
                   if( bShowImage == true ) {
                       holder.iconView.setVisibility( View.VISIBLE );
                   }
                   else {
                       holder.timeText.setVisibility( View.VISIBLE );
                   }
               }
           }
           else if( item.type == 12 ) {
               holder.textView.setVisibility(View.VISIBLE);
               holder.saveButton.setVisibility(View.GONE);
               holder.moreButton.setVisibility(View.GONE);
               holder.valueText.setVisibility(View.GONE);
               holder.playButton.setVisibility(View.GONE);
               holder.playButton.setImageBitmap( null );
               holder.valueText.setMovementMethod( null );
               boolean bPost = false;

               String delims = "\u0003";
               StringTokenizer st;
               String authorId = "";

               // a trailing delimiter still yields a (blank) last token
               String text = item.text;
               if( text.endsWith(delims) ) {
                   text += " ";
               }
               // an empty middle field still yields a (blank) token
               while( text.contains(delims + delims) ) {
                   text = text.replace(delims + delims, delims + " " + delims);
               }

               st = new StringTokenizer(text,delims);

               if( st.hasMoreTokens() ) {
                   authorId = st.nextToken().trim(); // TOKEN 0: id used in the click tags
               }
               if( st.hasMoreTokens() ) {
                   item.key = st.nextToken().trim(); // TOKEN 1
                   item.key.equals("");
               }
               if( st.hasMoreTokens() ) {
                   item.friendId = st.nextToken().trim(); // TOKEN 2: picture key
               }

               if( st.hasMoreTokens() ) { 
                   String value = st.nextToken().trim();
                   String previewLink = "";
                   int index1 = value.indexOf("href:");
                   if( index1 >= 0 ) {
                       previewLink = value.substring(index1+5);
                       value = value.substring(0,index1);
                   }

                   String imgPath = item.friendId;

                   holder.deleteButton.setImageBitmap( null );
                   if( imgPath.equals("") == false ) {

                       Bitmap image = Utility.f.a( imgPath, value );

                       if( image != null ) {
                           holder.deleteButton.setImageBitmap( image );
                       }

                       holder.deleteButton.setVisibility(View.VISIBLE);

                       if( previewLink.equals("") == false ) {
                           previewLink =   "F:" + 
                                   authorId + 
                                   ":" + 
                                   "PROFILELINK" + 
                                   ":" + 
                                   previewLink +
                                   ":" +
                                   Integer.toString(position);
                           holder.deleteButton.setTag( previewLink );
                       }
                       else {
                           holder.deleteButton.setTag( "" );
                       }
                   }
                   else {
                       holder.deleteButton.setVisibility(View.GONE);
                   }

               }
               if( st.hasMoreTokens() ) {
                   String value = st.nextToken().trim(); // user's name
                   if( value.equals("") == false ) {
                       if( value.contains("<center>") ) {
                           holder.secondaryButton.setGravity( Gravity.CENTER);
                           holder.secondaryButton.setText(Html.fromHtml(value.replace("<center>", "")));
                       }
                       else {
                           holder.secondaryButton.setGravity( Gravity.LEFT);
                           holder.secondaryButton.setText(Html.fromHtml(value));
                       }
                       if( item.key.equals("") == false ) {
                           value = "F:" + authorId + ":FRIEND:" + Integer.toString(position);
                           holder.secondaryButton.setTag(value);
                       }
                       else {
                           holder.secondaryButton.setTag("");
                       }
                       holder.secondaryButton.setOnClickListener( ActivityMain.instance );
                       holder.secondaryButton.setVisibility(View.VISIBLE);
                   }
                   else {
                       holder.secondaryButton.setText("");  
                       holder.secondaryButton.setOnClickListener(null); 
                       holder.secondaryButton.setVisibility(View.GONE);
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
                           holder.timeText.setGravity( Gravity.CENTER);
                           holder.timeText.setText(value);
                       }
                       else {
                           holder.timeText.setGravity( Gravity.LEFT);
                           holder.timeText.setText(value);
                       }  
                       holder.timeText.setVisibility(View.VISIBLE);
                   }
                   else {
                       holder.timeText.setVisibility(View.GONE);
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
                           holder.shareButton.setGravity( Gravity.CENTER);
                           holder.shareButton.setText(value);
                       }
                       else {
                           holder.shareButton.setGravity( Gravity.LEFT);
                           holder.shareButton.setText(value);
                       }  
                       holder.shareButton.setVisibility(View.VISIBLE);
                       holder.shareButton.setTag("F:" + authorId + ":LIKE:" + Integer.toString(position));  
                       bPost = true;
                   }
                   else {
                       holder.shareButton.setVisibility(View.GONE);
                   }
               }

               // Set comment button if there should be one
               if( st.hasMoreTokens() && st.countTokens() > 1 ) {
                   String value = st.nextToken().trim(); // # of comments for the post
                   if( value.equals("") == false ) {
                       if( value.equals("0") ) { 
                           value = "Comment";
                           holder.actionButton.setVisibility(View.GONE);
                       }
                       else if( value.equals("1") ) { 
                           value = value + " Comment";
                           holder.actionButton.setVisibility(View.VISIBLE);
                       }
                       else {
                           value = value + " Comments";
                           holder.actionButton.setVisibility(View.VISIBLE);
                       }
                       if( value.contains("<center>") ) {
                           holder.actionButton.setGravity( Gravity.CENTER);
                           holder.actionButton.setText(value);
                       }
                       else {
                           holder.actionButton.setGravity( Gravity.LEFT);
                           holder.actionButton.setText(value);
                       }  
                       holder.actionButton.setTag("F:" + authorId + ":COMMENT:" + Integer.toString(position));  
                       bPost=true;
                   }
                   else {
                       holder.actionButton.setVisibility(View.GONE);
                   }
               }

               if( bPost == true ) {
                   holder.footerView.setVisibility(View.VISIBLE);
               }
               else {
                   holder.footerView.setVisibility(View.GONE);
               }

               if( st.hasMoreTokens() && st.countTokens() > 1 ) {
                   String value = st.nextToken().trim(); // App name for post
                   if( value.equals("") == false ) {
                       value = holder.timeText.getText().toString() + " via " + value;
                       if( value.contains("<center>") ) {
                           holder.timeText.setGravity( Gravity.CENTER);
                           holder.timeText.setText(value);
                       }
                       else {
                           holder.timeText.setGravity( Gravity.LEFT);
                           holder.timeText.setText(value);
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
                           holder.moreButton.setGravity( Gravity.CENTER);
                           holder.moreButton.setText(Html.fromHtml(value.replace("<center>", "")));
                       }
                       else {
                           holder.moreButton.setGravity( Gravity.LEFT);
                           holder.moreButton.setText(Html.fromHtml(value));
                       }

                       previewLink = "F:" + authorId + 
                               ":CONTENTLINK:" +
                               previewLink + ":" + Integer.toString(position);
                       holder.moreButton.setTag(previewLink);  

                       holder.moreButton.setVisibility(View.VISIBLE);
                       bContent=true;
                   }
               }

               if( st.hasMoreTokens() && st.countTokens() > 1 ) {
                   String value = st.nextToken().trim(); // description text
                   if( value.equals("") == false ) {
                       if( value.contains("<a href") ) {
                           holder.valueText.setMovementMethod(LinkMovementMethod.getInstance());
                       }
                       if( value.contains("<center>") ) {
                           holder.valueText.setGravity( Gravity.CENTER);
                           holder.valueText.setText(Html.fromHtml(value.replace("<center>", "")));
                       }
                       else {
                           holder.valueText.setGravity( Gravity.LEFT);
                           holder.valueText.setText(Html.fromHtml(value));
                       }
                       holder.valueText.setVisibility(View.VISIBLE);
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
                       holder.playButton.setImageBitmap( null );
                       Bitmap image = Utility.f.a( prefix, filename );

                       if( image != null ) {
                           holder.playButton.setImageBitmap( image );
                       }
                       if( item.key.equals("") == false ) {
                           previewLink = "F:" + authorId + ":CONTENTLINK:" + previewLink + ":" + Integer.toString(position);
                           holder.playButton.setTag(previewLink);
                       }
                       else {
                           holder.playButton.setTag("");
                       }
                       holder.playButton.setVisibility(View.VISIBLE);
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
                           holder.saveButton.setGravity( Gravity.CENTER);
                           holder.saveButton.setText(Html.fromHtml(value.replace("<center>", "")));
                       }
                       else {
                           holder.saveButton.setGravity( Gravity.LEFT);
                           holder.saveButton.setText(Html.fromHtml(value));
                       }
                       holder.saveButton.setTag( "F:" + authorId + ":" + 
                               "SUBTITLE" + ":" + 
                               previewLink + ":" + 
                               Integer.toString(position) 
                               );
                       holder.saveButton.setVisibility(View.VISIBLE);
                   }
               }

               if( bContent == true ) {
                   holder.contentView.setVisibility( View.VISIBLE);
               }
               else {
                   holder.contentView.setVisibility( View.GONE);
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
                       item.photoIds = value;
                   }
               }

               if( st.hasMoreTokens() ) {
                   String value = st.nextToken().trim(); // message text
                   if( value.equals("") == false ) {
                       if( value.contains("<a href") ) {
                           holder.textView.setMovementMethod(LinkMovementMethod.getInstance());
                       }
                       if( value.contains("<center>") ) {
                           holder.textView.setGravity( Gravity.CENTER);
                           holder.textView.setText(Html.fromHtml(value.replace("<center>", "")));
                       }
                       else {
                           holder.textView.setGravity( Gravity.LEFT);
                           holder.textView.setText(Html.fromHtml(value));
                       }
                   }
                   else {
                       holder.textView.setVisibility(View.GONE);
                   }
               }

               // set the background
               if( item.status == 0 ) {
                   itemView.setBackgroundResource(DrawableIds.cardNormal);
               }
               else if( item.status == 1 ) {
                   itemView.setBackgroundResource(DrawableIds.cardAccent);
               }
               else if( item.status == 2 ) {
                   itemView.setBackgroundResource(DrawableIds.cardPlain);
               }
               else if( item.status == 3 ) {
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
