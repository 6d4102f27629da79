package app.subscription

data class CountryGroupIntData(
    @k8.b("T1")
    val t1: Int = 0,
    @k8.b("T2")
    val t2: Int = 0,
) {
    /**
     * Picks the value for the remote group; a field missing from the JSON yields 0.
     */
    fun getForGroup() = when (GroupFlag.flag.value) {
        GroupType.T1 -> t1
        GroupType.T2 -> t2
    }
}
