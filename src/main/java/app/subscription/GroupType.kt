package app.subscription

/** The remote A/B group ("T1_Flag"); each remote per-group value has one entry for each. */
enum class GroupType { T1, T2 }
