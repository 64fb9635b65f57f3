// Stand-in for Google's com.google.android.libraries.places.api.Places (Places SDK; the version with the
// Autocomplete widget is not served here). Google's Places service is the host's, so there is nothing to set up.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private Places() {
    }

    /**
     * Does nothing here, whereas Google's stores the key.
     */
    public static void initialize(Context context, String apiKey) {
    }

    public static void createClient(Context context) {
    }
}
