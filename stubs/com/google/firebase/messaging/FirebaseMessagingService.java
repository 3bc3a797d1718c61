// Plain stand-in for Firebase Cloud Messaging's FirebaseMessagingService (Google Play services on
// the phone cannot be had here). Nothing receives pushes from a network: a run delivers a push
// the way Play services would, by calling onMessageReceived with a RemoteMessage built from the
// push's data map.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called for each delivered push; the app overrides it. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
