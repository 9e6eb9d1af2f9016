/*
 * Gives Facebook dialog listeners default handling: cancel does nothing and both error callbacks
 * print the stack trace, leaving subclasses to override only what they need.
 */
package com.mellano.voicerec.facebook;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public abstract class DialogListenerAdapter implements Facebook.DialogListener {

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(DialogError dialogError) {
        dialogError.printStackTrace();
    }

    @Override
    public void onFacebookError(FacebookError fbError) {
        fbError.printStackTrace();
    }

}
