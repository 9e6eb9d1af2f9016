/*
 * Gives Facebook request listeners default handling for four failure callbacks. Each prints the
 * exception's stack trace and ignores the state argument, and subclasses supply the rest.
 */
package com.mellano.voicerec.facebook;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public abstract class RequestListenerAdapter implements AsyncFacebookRunner.RequestListener {

    @Override
    public void onMalformedURLException(MalformedURLException e, Object state) {
        e.printStackTrace();
    }

    @Override
    public void onIOException(IOException e, Object state) {
        e.printStackTrace();
    }

    @Override
    public void onFileNotFoundException(FileNotFoundException e, Object state) {
        e.printStackTrace();
    }

    /**
     * Facebook errors are handled like the I/O failures, by printing only.
     */
    @Override
    public void onFacebookError(FacebookError e, Object state) {
        e.printStackTrace();
    }

}
