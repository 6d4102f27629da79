package jawab.soal.matematika.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import jawab.soal.matematika.R
import util.dpToPx

object MultiResultLauncher {

    @JvmField
    val DEFAULT_WIDTH: Int = 360.dpToPx()

    fun start(context: Context, photoUri: Uri, rotation: Int) {
        val launchIntent = Intent(context, MultiResultActivity::class.java)
        // The photo is passed as a string under PHOTO_KEY, so the receiver reads a string, not a
        // Uri.
        launchIntent.putExtra("PHOTO_KEY", photoUri.toString())
        launchIntent.putExtra("ROTATION_KEY", rotation)

        // overridePendingTransition exists only on Activity, so other contexts launch with the
        // default animation, in a new task (a context outside an Activity has no task to join).
        if (context is Activity) {
            context.startActivity(launchIntent)
            context.overridePendingTransition(R.anim.fast_fade_slide_in_from_right, R.anim.slide_out_to_left)
        } else {
            context.startActivity(launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
