// Stand-in of TopOn's (AnyThink) native ad material: the texts and image urls of the stand-in's
// plain native ad. It has no SDK icon or media view, so the app shows its own image views.
package com.anythink.nativead.api;

import android.view.View;

public class ATNativeMaterial {
    private final String placementId;

    ATNativeMaterial(String placementId) {
        this.placementId = placementId;
    }

    public String getTitle() { return "Ad · " + placementId; }

    public String getDescriptionText() { return "A plain ad from the ad stand-in"; }

    public String getCallToActionText() { return "Open"; }

    public View getAdIconView() { return null; }

    /**
     * These urls are built from the placement id, where TopOn gives the image urls of the network
     * that filled the ad.
     */
    public String getIconImageUrl() { return "standin://icon/" + placementId; }

    public String getMainImageUrl() { return "standin://image/" + placementId; }

    public View getAdMediaView(Object... args) { return null; }
}
