// Stand-in for the AnyThink (TopOn) ad SDK: the interstitial ad. The game only names the type and
// never creates one, so it has no members.
package com.anythink.interstitial.api;

public class ATInterstitial {
}
