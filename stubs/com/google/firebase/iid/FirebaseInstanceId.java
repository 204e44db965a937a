/* Stand-in for Firebase's instance id, which the served versions dropped: no token server reaches this machine. */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * No token server is reachable, so no token has been issued yet.
     */
    public String getToken() {
        return null;
    }
}
