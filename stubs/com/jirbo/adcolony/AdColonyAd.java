/* Stand-in for the AdColony SDK, which is not served here: with no ad network, no ad is ever ready. */
package com.jirbo.adcolony;

public class AdColonyAd {
    /**
     * No network serves an ad, so none is ever ready.
     */
    public boolean isReady() {
        return false;
    }
}
