/* Stand-in for the AdColony SDK, which is not served here: with no ad network, no ad is ever ready. */
package com.jirbo.adcolony;

public class AdColonyV4VCReward {
    /**
     * No ad is ever watched, so no reward succeeds.
     */
    public boolean success() {
        return false;
    }
}
