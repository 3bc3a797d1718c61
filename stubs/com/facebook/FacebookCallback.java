// Plain stand-in for the Facebook SDK's FacebookCallback (the Facebook sign-in service cannot be
// had here): the outcome of a sign-in, registered on the LoginButton.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
