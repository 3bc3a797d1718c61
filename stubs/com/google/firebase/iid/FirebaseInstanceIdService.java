// Plain stand-in for Firebase's FirebaseInstanceIdService (Google Play services on the phone
// cannot be had here). Play services would call onTokenRefresh when the install's token changes;
// here a run calls it.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called when the token for this install changes; the app overrides it. */
    public void onTokenRefresh() {
    }
}
