/*
 * Attaches one throwable to another as suppressed, deferring to the parent implementation when the
 * Android SDK level, read by reflection, is below 19.
 */
package exceptions

open class ThrowableSuppressor : qd.a_2() {
    final override fun a(cause: Throwable, exception: Throwable) {
        // A null level, including any failed lookup, takes the addSuppressed branch.
        if (SdkVersion.sdkInt != null && SdkVersion.sdkInt!! < 19) {
            super.a(cause, exception)
        } else {
            cause.addSuppressed(exception)
        }
    }

    object SdkVersion {
        @JvmField
        val sdkInt: Int? = try {
            val sdkIntField = Class.forName("android.os.Build\$VERSION").getField("SDK_INT")
            (sdkIntField.get(null) as? Int)?.takeIf { it > 0 }
        } catch (t: Throwable) {
            null
        }
    }
}
