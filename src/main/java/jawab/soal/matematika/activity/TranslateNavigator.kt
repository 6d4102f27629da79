/*
 * Forwards all three arguments unchanged, so both ways into OCR behave the same.
 */
package jawab.soal.matematika.activity

import android.app.Activity
import android.net.Uri
import android.os.Bundle

/** The result screen's way into photo translation: the same job as PhotoViewUtils.startOcr. */
object TranslateNavigator {
    fun start(activity: Activity, photoUri: Uri, options: Bundle?) = PhotoViewUtils.startOcr(activity, photoUri, options)
}
