// Plain stand-in for the Facebook SDK's FacebookSdk (the Facebook sign-in service cannot be had
// here). Initialising it sets nothing up: the stand-in needs no application id and makes no
// network call.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /**
     * Called by the app before a LoginButton is inflated and before LoginManager is used. Nothing
     * needs initialising in the stand-in.
     */
    public static void sdkInitialize(Context applicationContext) {
    }
}
