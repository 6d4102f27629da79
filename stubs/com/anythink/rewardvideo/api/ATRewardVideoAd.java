// Stand-in of TopOn's (AnyThink) rewarded video ad. load gets the ad ready on the main looper and
// reports loaded; show lays the stand-in's full-screen ad over the activity and reports the play
// start, then (on the main looper) the play end and the reward, as a video watched to its end
// would; its close button reports the close. Each load serves one show.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInFullScreenAd;

public class ATRewardVideoAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private ATRewardVideoListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        main.post(() -> {
            if (listener == null) return;
            if (placementId == null || placementId.isEmpty()) {
                listener.onRewardedVideoAdFailed(new AdError("3001", "no placement id"));
                return;
            }
            ready = true;
            listener.onRewardedVideoAdLoaded();
        });
    }

    public void load(Context context) {
        load();
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        if (!ready) return;
        ready = false;
        ATAdInfo info = new ATAdInfo(placementId);
        StandInFullScreenAd.show(activity, "Rewarded video · " + placementId, () -> {
            if (listener != null) listener.onRewardedVideoAdClosed(info);
        });
        if (listener == null) return;
        listener.onRewardedVideoAdPlayStart(info);
        // Play end and reward follow on the next main-looper turn with no video played, and no
        // click is ever reported; in TopOn the reward comes only after the video has played
        // through.
        main.post(() -> {
            listener.onRewardedVideoAdPlayEnd(info);
            listener.onReward(info);
        });
    }
}
