// Stand-in of TopOn's (AnyThink) ad info, handed to the show, click and reward callbacks. The ad SDK
// is an outside ad service: this stand-in fills every ad itself, so the values are plain ones.
package com.anythink.core.api;

public class ATAdInfo {
    /** Revenue of one show in the stand-in's plain fill, per ad. */
    public static final double STAND_IN_ECPM = 0.01;

    private static int shows;

    private final String showId;
    private final String placementId;

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
        this.showId = placementId + "_" + (++shows);
    }

    public double getEcpm() {
        // Every show reports this fixed value, where TopOn reports the eCPM of the network that
        // filled the ad.
        return STAND_IN_ECPM;
    }

    /** No outside network serves the stand-in's ads. */
    public int getNetworkFirmId() {
        return 0;
    }

    public String getShowId() {
        return showId;
    }

    public String getTopOnPlacementId() {
        return placementId;
    }
}
