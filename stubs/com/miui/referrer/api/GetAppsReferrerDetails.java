// Stand-in for Xiaomi's GetApps install-referrer details (see GetAppsReferrerClient): never handed out here.
package com.miui.referrer.api;

public class GetAppsReferrerDetails {
    /**
     * Every getter gives a fixed null or zero, not the store's referrer data.
     */
    public String getInstallReferrer() {
        return null;
    }

    public long getReferrerClickTimestampSeconds() {
        return 0;
    }

    public long getInstallBeginTimestampSeconds() {
        return 0;
    }

    public long getReferrerClickTimestampServerSeconds() {
        return 0;
    }

    public long getInstallBeginTimestampServerSeconds() {
        return 0;
    }

    public String getInstallVersion() {
        return null;
    }
}
