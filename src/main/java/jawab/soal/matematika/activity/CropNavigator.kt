/*
 * Launches CropActivity with an image URI and a rotation. startCropDemo passes getDemoUri, a
 * resource image chosen by the user's country, into startCropActivity.
 */
package jawab.soal.matematika.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.evlazo.common.ContextProvider
import jawab.soal.matematika.R
import search.UserSession

object CropNavigator {

    fun getDemoUri(): Uri {
        // Builds an android.resource URI from the app package name and the country's demo image
        // resource id.
        return Uri.parse("android.resource://${ContextProvider.appContext?.packageName}/${UserSession.country.demoImageResId()}")
    }

    fun startCropDemo(context: Context) {
        val uri = getDemoUri()
        startCropActivity(context, uri)
    }

    fun startCropActivity(context: Context, uri: Uri, degree: Int = 0, transition: Int = 1) {
        val intent = Intent(context, CropActivity::class.java)
        intent.putExtra("PHOTO_KEY", uri.toString())
        intent.putExtra("ROTATION_KEY", degree)
        // The slide-up transition is used only when the context is an Activity and transition is
        // non-zero; otherwise the intent is started plainly.
        if (context is Activity && transition != 0) {
            context.startActivity(intent)
            context.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_no_change)
        } else {
            context.startActivity(intent)
        }
    }

}
