// Plain stand-in for the Facebook SDK's FacebookException (the Facebook sign-in service cannot be
// had here): the error handed to FacebookCallback.onError; the app shows getMessage().
package com.facebook;

public class FacebookException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
