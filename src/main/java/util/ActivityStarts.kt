/*
 * An Activity extension that starts a screen and clears every activity below it in the task.
 */
package util

import android.app.Activity
import android.content.Intent

/** Starts the activity as the only one of a new task (NEW_TASK | CLEAR_TASK). */
fun Activity.startActivityNewTask(cls: Class<*>) {
    startActivity(Intent(this, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
}
