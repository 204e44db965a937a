/* Stand-in for the Vungle SDK, which is not served here: with no ad network, no ad is ever playable. */
package com.vungle.publisher;

import android.content.Context;

public class VunglePub {
    private static final VunglePub instance = new VunglePub();
    private EventListener[] eventListeners = new EventListener[0];

    public static VunglePub getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
    }

    public void setEventListeners(EventListener... eventListeners) {
        this.eventListeners = eventListeners;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public boolean isAdPlayable() {
        return false;
    }

    /**
     * Nothing can play: the listeners hear that no ad is available.
     */
    public void playAd() {
        for (EventListener eventListener : eventListeners) {
            eventListener.onAdUnavailable("No ad network");
        }
    }
}
