/* Stand-in for the AdColony SDK, which is not served here: with no ad network, no ad is ever ready. */
package com.jirbo.adcolony;

public class AdColonyInterstitialAd extends AdColonyAd {
    public AdColonyInterstitialAd(String zoneId) {
    }
}
