// Stand-in of TopOn's (AnyThink) banner view. loadAd fills it, on the main looper, with a plain
// banner (a coloured strip saying "Ad"), then reports loaded and shown; a click on the banner
// reports a click; destroy empties it and drops a load still on its way.
package com.anythink.banner.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public class ATBannerView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String placementId;
    private ATBannerListener listener;
    private boolean destroyed;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    /**
     * Loads never leave the device and fail only for a missing placement id, while TopOn's load
     * can also fail for network or no-fill reasons.
     */
    public void loadAd() {
        destroyed = false;
        main.post(() -> {
            if (destroyed || listener == null) return;
            if (placementId == null || placementId.isEmpty()) {
                listener.onBannerFailed(new AdError("3001", "no placement id"));
                return;
            }
            TextView ad = new TextView(getContext());
            ad.setText("Ad · " + placementId);
            ad.setTextColor(Color.BLACK);
            ad.setGravity(Gravity.CENTER);
            ad.setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
            removeAllViews();
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            ATAdInfo info = new ATAdInfo(placementId);
            ad.setOnClickListener(v -> listener.onBannerClicked(info));
            listener.onBannerLoaded();
            listener.onBannerShow(info);
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
