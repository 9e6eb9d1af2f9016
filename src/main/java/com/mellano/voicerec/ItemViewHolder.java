/*
 * A plain holder with only public fields and no behavior. The code that fills it decides which
 * views are set for a given row; any view it leaves unset stays null.
 */
package com.mellano.voicerec;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

//****************************************************
//Class: ItemViewHolder
//Holds references to the views of a list row, so that
//findViewById need not be called for every use.
//
//****************************************************
public class ItemViewHolder {
    public View contentView;
    public TextView textView;
    public TextView countText;
    public TextView topText;
    public TextView sideText;
    public TextView extraText;
    public TextView labelText;
    public TextView valueText;
    public TextView leftText;
    public TextView rightText;
    public TextView titleText;
    public TextView dateText;
    public TextView subtitleText;
    public TextView timeText;
    public TextView detailText;
    public TextView footerText;
    public ListView listView;
    public TextView headerText;
    public ImageView iconView;
    public ImageButton playButton;
    public Button secondaryButton;
    public Button primaryButton;
    public Button cancelButton;
    public Button shareButton;
    public Button saveButton;
    public ImageButton deleteButton;
    public Button actionButton;
    public View footerView;
    public Button moreButton;
    /**
     * position and type default to 0 until assigned, and they are the only fields here that are
     * not views.
     */
    public int position;
    public int type;
    public TextView statusText;
    public View rowView;
}
