/*
 * Declares a suspend config fetch plus a nullable flag and threshold.
 */
package app.settings

import data.Repository

interface RemoteConfig {

    val repository: Repository
    
    fun isEnabled(): Boolean?

    suspend fun fetchConfig()

    fun getUsersThreshold(): Double?

}
