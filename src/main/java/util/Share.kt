/*
 * Builds one ACTION_SEND intent and opens it through the system chooser.
 */
package util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/**
 * Opens the system share sheet (titled chooserTitle) with subject and text; an image uri goes
 * along as the stream, packageName (when not empty) picks the app, extras are added as they are.
 */
fun Context.startShare(subject: String, text: String, chooserTitle: String, image: Uri?, packageName: String, extras: Bundle?) {
    val intent = Intent(Intent.ACTION_SEND)
        .putExtra(Intent.EXTRA_SUBJECT, subject)
        .putExtra(Intent.EXTRA_TEXT, text)
    intent.type = if (image != null) "image/*" else "text/plain"
    image?.let { intent.putExtra(Intent.EXTRA_STREAM, it) }
    // An empty packageName leaves the target open to any matching app.
    if (packageName.isNotEmpty()) intent.setPackage(packageName)
    // Extras are put last, so a caller's key such as EXTRA_TEXT replaces the value set above.
    extras?.let { intent.putExtras(it) }
    // NEW_TASK on the chooser lets a non-activity context start it.
    startActivity(Intent.createChooser(intent, chooserTitle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
