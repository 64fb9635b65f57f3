// Stand-in for Firebase's com.google.firebase.iid.InstanceIdResult (firebase-iid): the install's push token.
package com.google.firebase.iid;

/**
 * Holds only the token; Firebase's version also offers getId.
 */
public final class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
