package com.mellano.voicerec;

import android.graphics.drawable.Drawable;
import android.text.Html;

/**
 * Used by TextViews to get the local drawable resources
 * referenced by HTML image tags in the source string.
 */
class HtmlImageGetter implements Html.ImageGetter {

    HtmlImageGetter(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public Drawable getDrawable(String source) {

        int resourceId;
        Drawable result = null;

        if (source != null) {

            try {

                // For example, "icon.png" becomes "icon", the resource name. Every ".png" in the
                // string is removed.
                source = source.replace(".png", "");

                // getIdentifier returns 0 when there is no such drawable. getDrawable(0) then
                // throws, the catch takes it, and null is returned.
                resourceId = activity.getResources().getIdentifier(source, "drawable", activity.getPackageName());
                Drawable iconDrawable = activity.getResources().getDrawable(resourceId);

                if (iconDrawable != null) {
                    // The bounds reach 5 px past each edge, so a 32x32 icon spans -5 to 37 on both
                    // axes.
                    iconDrawable.setBounds(-5, -5, iconDrawable.getIntrinsicWidth() + 5, iconDrawable.getIntrinsicHeight() + 5);
                    result = iconDrawable;
                }

            } catch (Exception e) {}

        }

        return result;
    }

    /** handle to the activity creating this instance */
    final ActivityMain activity;
}
