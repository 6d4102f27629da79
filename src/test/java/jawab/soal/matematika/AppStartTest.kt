/*
 * Walks the app from SplashActivity, one started activity at a time. Each intent is popped from
 * the current activity's shadow and built with Robolectric. show() idles the main looper, records
 * the class name, prints the visible texts found by walking the view tree, and draws the decor
 * view into a PNG. The walk stops after 10 visited screens or when nothing more was started. The
 * test passes if the last screen was CameraActivity and its screenshot file is not empty.
 */
package jawab.soal.matematika

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import jawab.soal.matematika.activity.CameraActivity
import jawab.soal.matematika.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import server.standin.StandInServer
import java.io.File

/**
 * The app's start, as the README runs it: SplashActivity as the launcher, then each screen it
 * starts, printing each screen's class and visible texts and saving its screenshot under
 * target/screens/. A screen started for a result is closed (back) once shown, and its caller goes
 * on; a screen whose class is not in the build yet is reported and closed the same way. System
 * screens (the permission dialogs) are reported and left unanswered. The stand-in server is started
 * first and the app's servers are pointed at it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {

    @Test
    fun startReachesTheCameraScreen() {
        // The app's servers: the stand-in on this machine, which every base URL is pointed at.
        println("== stand-in server: " + StandInServer.start().address())
        // Holds every screen shown or closed, in order. The final assertion reads its last entry.
        val visited = mutableListOf<String>()
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        show(activity, visited)
        // The limit of 10 ends the walk if screens keep starting one another.
        while (visited.size < 10) {
            // The peek must come before nextStartedActivity, which removes the intent. A plain
            // startActivity records requestCode -1, so only requests for a result pass the >= 0
            // test.
            val forResult = shadowOf(activity).peekNextStartedActivityForResult()?.takeIf { it.requestCode >= 0 }
            val next = shadowOf(activity).nextStartedActivity ?: break
            val name = next.component?.className
            // An intent with no component is implicit, such as a permission request. It is printed
            // and not followed.
            if (name == null) {
                println("== system screen ${next.action}: left as it is")
                continue
            }
            val cls = try { Class.forName(name) } catch (e: ClassNotFoundException) { null }
            if (cls == null) {
                println("== ${name.substringAfterLast('.')}: not in the build yet, closed")
                visited += name.substringAfterLast('.')
                // Delivering RESULT_CANCELED lets the caller go on as if the user had backed out.
                if (forResult != null) shadowOf(activity).receiveResult(next, Activity.RESULT_CANCELED, null)
                ShadowLooper.idleMainLooper()
                continue
            }
            @Suppress("UNCHECKED_CAST")
            val started = Robolectric.buildActivity(cls as Class<Activity>, next).setup().get()
            show(started, visited)
            // A screen started for a result by a caller that is still running is finished, and its
            // caller gets the cancel. Otherwise the walk continues from the new screen.
            if (forResult != null && !activity.isFinishing) {
                started.finish()
                shadowOf(activity).receiveResult(next, Activity.RESULT_CANCELED, null)
                ShadowLooper.idleMainLooper()
            } else {
                activity = started
            }
        }
        assertEquals("CameraActivity", visited.last())
        assertTrue(File("target/screens/CameraActivity.png").length() > 0)
    }

    private fun show(activity: Activity, visited: MutableList<String>) {
        ShadowLooper.idleMainLooper()
        val name = activity.javaClass.simpleName
        visited += name
        val decor = activity.window.decorView
        val texts = mutableListOf<String>()
        collectTexts(decor, texts)
        println("== $name: ${texts.joinToString(" | ")}")
        // The decor view has a size only after layout. A zero width or height skips the
        // screenshot, since createBitmap rejects zero sizes.
        if (decor.width > 0 && decor.height > 0) {
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            File("target/screens").mkdirs()
            File("target/screens/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        // isShown also checks the ancestors, so the texts of hidden views and their subtrees are
        // left out.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), texts)
    }
}
