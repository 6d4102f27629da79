// Stand-in of TopOn's (AnyThink) image view for an ad's icon or main image. It loads nothing from
// the network: it keeps the url and shows a plain colour block.
package com.anythink.nativead.api;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

public class ATNativeImageView extends ImageView {
    private String url;

    public ATNativeImageView(Context context) {
        super(context);
    }

    public void setImage(String url) {
        this.url = url;
        setBackgroundColor(Color.rgb(0x90, 0xCA, 0xF9));
        setContentDescription(url);
    }

    public String getImageUrl() {
        return url;
    }
}
