// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessaging (firebase-messaging): topic
// subscriptions live on Google's push service, the host's; subscribing succeeds at once.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Completes at once and contacts no server, unlike Firebase, which registers the topic with
     * its push service.
     */
    public Task<Void> subscribeToTopic(String topic) {
        return Tasks.forResult(null);
    }
}
