package app.guide

object GuideState {
    @JvmField
    var enabled: Boolean = false
}
