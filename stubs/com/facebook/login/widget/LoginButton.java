// Plain stand-in for the Facebook SDK's LoginButton (the Facebook sign-in service cannot be had
// here). A click signs in as the account the run names with the system property
// "facebook.account" (an id in com.facebook.StandInAccounts) and makes no network call. As with a
// real sign-in, which ends after the user returns from the sign-in screen, the registered callback
// is called afterwards on the main thread, not inside performClick().
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.StandInAccounts;
import com.facebook.login.LoginResult;

import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {

    private FacebookCallback<LoginResult> callback;

    /** Inflated from the login layout. */
    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Ignored: the stand-in grants every permission asked for, so none is declined. */
    public void setReadPermissions(List<String> permissions) {
    }

    /** Ignored: the stand-in starts no sign-in screen whose result the fragment would receive. */
    public void setFragment(Fragment fragment) {
    }

    /**
     * The callback that receives the outcome of the next click. The stand-in delivers it directly,
     * so the CallbackManager has no result to route.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        final FacebookCallback<LoginResult> target = callback;
        if (target != null) {
            final StandInAccounts.Account account = StandInAccounts.signedInAccount();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (account == null) {
                        target.onError(new FacebookException("No Facebook account is signed in on this device"));
                    } else {
                        AccessToken token = new AccessToken("stand-in-token-" + account.id, account.id,
                                Collections.<String>emptySet());
                        target.onSuccess(new LoginResult(token));
                    }
                }
            });
            handled = true;
        }
        return handled;
    }
}
