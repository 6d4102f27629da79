/*
 * Reads the platform SDK level by reflection once, when SdkIntHolder is first accessed, and keeps
 * null when the lookup fails or gives a non-positive value.
 */
package compat

import exceptions.ThrowableSuppressor

class VersionCompat : ThrowableSuppressor() {

    object SdkIntHolder {
        val sdkInt: Int?

        init {
            val valueFromField =
                try {
                    val buildVersionClass =
                            Class.forName("android.os.Build\$VERSION")
                    val field =
                            buildVersionClass.getField("SDK_INT")

                    val value =
                            field.get(null)

                    if (value is Int) value else null
                } catch (t: Throwable) {
                    null
                }

            sdkInt = if (valueFromField != null && valueFromField > 0) {
                valueFromField
            } else {
                null
            }
        }
    }

}
