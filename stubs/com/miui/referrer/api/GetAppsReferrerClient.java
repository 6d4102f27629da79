// Stand-in for Xiaomi's GetApps install-referrer client (com.miui.referrer, not served by Maven Central),
// which AppsFlyer's SDK asks at init. It is a device service: this machine has no GetApps store, so a
// connection is never set up and the client never becomes ready.
package com.miui.referrer.api;

import android.content.Context;

public class GetAppsReferrerClient {
    public static final Companion Companion = new Companion();

    /**
     * The listener is dropped and never called, so no setup-finished or disconnected callback ever
     * arrives.
     */
    public void startConnection(GetAppsReferrerStateListener listener) {
    }

    public boolean isReady() {
        return false;
    }

    public GetAppsReferrerDetails getInstallReferrer() {
        throw new IllegalStateException("GetApps referrer service is not connected");
    }

    public void endConnection() {
    }

    public static final class Companion {
        public Builder newBuilder(Context context) {
            return new Builder();
        }
    }

    public static final class Builder {
        public GetAppsReferrerClient build() {
            return new GetAppsReferrerClient();
        }
    }
}
