// Stand-in for Firebase Remote Config's value (com.google.firebase:firebase-config, not served by
// Maven Central): one value of FirebaseRemoteConfig.getAll().
package com.google.firebase.remoteconfig;

/**
 * Only asString exists here; Firebase's value also gives asLong, asDouble, asBoolean and
 * getSource.
 */
public class FirebaseRemoteConfigValue {

    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public String asString() {
        return value;
    }
}
