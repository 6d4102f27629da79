// Stand-in of TopOn's (AnyThink) loaded native ad. renderAdContainer puts the app's own ad layout
// in the ad view; prepare binds the click views (a click reports onAdClicked) and reports the
// impression on the main looper.
package com.anythink.nativead.api;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.anythink.core.api.ATAdInfo;

public class NativeAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final ATNativeMaterial material;
    private ATNativeEventListener eventListener;

    NativeAd(String placementId) {
        this.placementId = placementId;
        this.material = new ATNativeMaterial(placementId);
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        eventListener = listener;
    }

    public boolean isNativeExpress() {
        // Always false here, so every ad is self-rendered; TopOn returns true for template
        // (express) ads.
        return false;
    }

    public ATNativeMaterial getAdMaterial() {
        return material;
    }

    public void renderAdContainer(ATNativeAdView view, View selfRenderView) {
        if (selfRenderView == null) return;
        if (selfRenderView.getParent() instanceof ViewGroup) {
            ((ViewGroup) selfRenderView.getParent()).removeView(selfRenderView);
        }
        view.addView(selfRenderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void prepare(ATNativeAdView view, ATNativePrepareInfo prepareInfo) {
        ATAdInfo info = new ATAdInfo(placementId);
        if (prepareInfo != null) {
            for (View click : prepareInfo.getClickViewList()) {
                click.setOnClickListener(v -> {
                    if (eventListener != null) eventListener.onAdClicked(view, info);
                });
            }
        }
        // The impression is reported on the next main-looper turn whether or not the view is on
        // screen, where TopOn reports it once the ad is actually shown.
        main.post(() -> {
            if (eventListener != null) eventListener.onAdImpressed(view, info);
        });
    }
}
