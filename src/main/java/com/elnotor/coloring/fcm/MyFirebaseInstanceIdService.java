/*
 * On an instance-ID token refresh, fetches the new token from FirebaseInstanceId; the returned
 * value is discarded and not passed on.
 */
package com.elnotor.coloring.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private final String LOG_TAG = getClass().getSimpleName();

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        FirebaseInstanceId.getInstance().getToken();
    }
}
