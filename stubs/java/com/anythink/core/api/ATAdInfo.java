// Stand-in for the AnyThink (TopOn) ad SDK: facts about one shown ad. The eCPM of every new ad is
// the default set with setDefaultEcpm (0 unless the launcher or a test sets it).
package com.anythink.core.api;

public class ATAdInfo {

    private static volatile double sDefaultEcpm = 0;

    private final String mPlacementId;
    private final double mEcpm;

    public ATAdInfo(String placementId) {
        mPlacementId = placementId;
        // Fixed default here; TopOn reports each ad's eCPM.
        mEcpm = sDefaultEcpm;
    }

    public static void setDefaultEcpm(double ecpm) {
        sDefaultEcpm = ecpm;
    }

    public double getEcpm() {
        return mEcpm;
    }

    public String getTopOnPlacementId() {
        return mPlacementId;
    }
}
