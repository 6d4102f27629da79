// Part of the TopOn (AnyThink) ad SDK stand-in, no TopOn class: the full-screen ad that the
// interstitial and rewarded stand-ins show. It lays a plain screen with a close button over the
// activity; the close button takes it away and reports the close.
package com.anythink.core.api;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class StandInFullScreenAd {
    /** Content description of the close button, for finding it on screen. */
    public static final String CLOSE = "Close ad";

    private StandInFullScreenAd() {
    }

    /** Shows the ad screen over the activity; onClose runs once its close button is clicked. */
    public static void show(Activity activity, String label, Runnable onClose) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        FrameLayout screen = new FrameLayout(activity);
        screen.setBackgroundColor(Color.rgb(0x26, 0x32, 0x38));
        screen.setClickable(true);
        TextView text = new TextView(activity);
        text.setText(label);
        text.setTextColor(Color.WHITE);
        text.setTextSize(22);
        screen.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView close = new TextView(activity);
        close.setText("✕");
        close.setTextColor(Color.BLACK);
        close.setTextSize(20);
        close.setBackgroundColor(Color.rgb(0xFF, 0xD5, 0x4F));
        close.setPadding(24, 12, 24, 12);
        close.setContentDescription(CLOSE);
        close.setOnClickListener(v -> {
            decor.removeView(screen);
            onClose.run();
        });
        screen.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        decor.addView(screen, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
