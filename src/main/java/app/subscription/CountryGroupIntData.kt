/*
 * Holds one integer for each country group, parsed from JSON by Gson, and returns the one for the
 * active group.
 */
package app.subscription

import com.google.gson.annotations.SerializedName

data class CountryGroupIntData(
    @SerializedName("T1")
    val t1: Int = 0,
    @SerializedName("T2")
    val t2: Int = 0,
) {
    fun getForGroup() = when (GroupFlag.flag.value) {
        GroupType.T1 -> t1
        GroupType.T2 -> t2
    }
}
