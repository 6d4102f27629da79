/*
 * Function object returning the default FirebaseRemoteConfig instance; RemoteConfigHolder passes
 * it to lazy.
 */
package app.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

object ConfigInstanceProvider : () -> FirebaseRemoteConfig {
    override fun invoke(): FirebaseRemoteConfig =
        FirebaseRemoteConfig.getInstance()
}
