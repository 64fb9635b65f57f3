// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging): an
// Android Service the app extends. Google's push service is the host: it (or a test) delivers a push by
// starting the service and calling onMessageReceived with a RemoteMessage, and a new token with onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Nothing here handles incoming intents, unlike Firebase's service, which routes pushes and tokens
 * to these callbacks itself.
 */
public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
