/*
 * Function over b8.f that ignores its argument and does nothing.
 */
package app.remoteconfig

object ConfigUpdateLambda : (b8.f) -> Unit {
    override fun invoke(it: b8.f) {}
}
