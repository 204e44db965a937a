/* Stand-in for the AdColony SDK, which is not served here: with no ad network, no ad is ever ready. */
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColony {
    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
    }

    public static void removeAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
    }

    public static void removeV4VCListener(AdColonyV4VCListener listener) {
    }

    public static void resume(Activity activity) {
    }

    public static void pause() {
    }
}
