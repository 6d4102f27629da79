/*
 * Starts a screen from any context and asks for a result only when an activity can receive it.
 */
package util

import android.app.Activity
import android.content.Context
import android.content.Intent

/** Starts the screen, for a result under [requestCode] when [context] is an activity. */
fun launchActivity(context: Context, cls: Class<*>, requestCode: Int) {
    val intent = Intent(context, cls)
    if (context is Activity) {
        context.startActivityForResult(intent, requestCode)
    } else {
        // A non-activity context has no task to join, so NEW_TASK is required, and no result comes
        // back under requestCode.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
