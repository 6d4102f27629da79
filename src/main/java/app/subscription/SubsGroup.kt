/*
 * Holds the T1 and T2 configs and returns the one for the active group. If that one is absent, it
 * returns a default SubsConfig with the switch off and no SKUs.
 */
package app.subscription

import com.google.gson.annotations.SerializedName

data class SubsGroup(
    @SerializedName("T1")
    val t1: SubsConfig? = null,
    @SerializedName("T2")
    val t2: SubsConfig? = null
) {
    fun current(): SubsConfig = when (GroupFlag.flag.value) {
        GroupType.T1 -> t1
        GroupType.T2 -> t2
    } ?: SubsConfig()
}
