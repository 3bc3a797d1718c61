// Plain stand-in for Firebase Cloud Messaging's RemoteMessage (Google Play services on the phone
// cannot be had here): a push message made of its data map, so a run can deliver a push the way
// Play services would.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<String, String>(data));
    }

    public Map<String, String> getData() {
        return data;
    }
}
