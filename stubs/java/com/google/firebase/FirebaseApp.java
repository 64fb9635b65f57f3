// Stand-in for Firebase's com.google.firebase.FirebaseApp (firebase-common): the app's Firebase instance,
// holding the application context the other Firebase stand-ins keep their state with.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        // The app is always made here. Google's returns null when the app's resources hold no
        // Firebase options.
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp asked for before initializeApp(context) made it (the login screens do)");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
