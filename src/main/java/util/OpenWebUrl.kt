/*
 * Hands a URL to whatever app handles ACTION_VIEW; NEW_TASK lets any context start it.
 */
package util

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens the page in the browser. */
fun openWebUrl(context: Context, url: String) {
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
