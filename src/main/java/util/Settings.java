/*
 * Wraps the application's manifest meta-data bundle, which get reads once, and answers string
 * lookups from it so callers need no null checks.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the app's manifest meta-data; a missing key gives null.
 */
public final class Settings {

    private final Bundle metaData;

    private Settings(Bundle metaData) {
        this.metaData = metaData;
    }

    public static Settings get(Context context) {
        Bundle metaData = null;
        // If the package lookup fails, the error is printed and metaData stays null, so every
        // later getString on this instance returns null.
        try {
            metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new Settings(metaData);
    }

    public String getString(String key) {
        // A key that holds a value of a type other than String also gives null, because
        // Bundle.getString returns null for it.
        return metaData == null ? null : metaData.getString(key);
    }
}
