// Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage (firebase-messaging): a push message,
// who sent it and its data map.
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    /**
     * Returns the map given to the constructor; Firebase reads the data from the message's Bundle.
     */
    public Map<String, String> getData() {
        return data;
    }
}
