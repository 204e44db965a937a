/* Stand-in for the AdColony SDK, which is not served here: with no ad network, no ad is ever ready. */
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
