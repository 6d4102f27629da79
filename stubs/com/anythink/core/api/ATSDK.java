// Stand-in of TopOn's (AnyThink) SDK entry: init keeps the app context and ids; the stand-in's ads
// load with or without it, as they come from no server.
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {
    private static Context context;
    private static String appId;

    public static void init(Context context, String appId, String appKey) {
        // The app key is dropped, unlike TopOn's init, which uses it with the app id.
        ATSDK.context = context.getApplicationContext();
        ATSDK.appId = appId;
    }

    public static boolean isInited() {
        return context != null;
    }
}
