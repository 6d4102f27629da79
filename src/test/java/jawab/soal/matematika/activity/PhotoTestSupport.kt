/*
 * Helpers shared by screen tests. They give a polling wait that drives the main looper, small
 * one-colour pictures written to files and turned into Uris, and the steps that add a picture to a
 * feedback grid through its camera tile and the album choice. pickFromAlbum builds on
 * tapAddPicture, which measures and lays out the grid so that its first view holder exists.
 */
package jawab.soal.matematika.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import jawab.soal.matematika.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** Pictures for the feedback screens' grids, given the way the user gives them. */
object PhotoTestSupport {

    fun waitFor(what: String, done: () -> Boolean) {
        // The wait checks done first, then fails the test once 15 s of wall-clock time have
        // passed. Each round runs the pending main-looper tasks and sleeps 10 ms, so work on other
        // threads can post its result.
        val deadline = System.currentTimeMillis() + 15000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    /** A small PNG of one colour, written to file. */
    fun writePicture(file: File, color: Int = Color.RED): File {
        file.parentFile?.mkdirs()
        // The picture is 40×30 pixels filled with the colour. PNG is lossless, so the quality
        // value 100 has no effect on the output.
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /**
     * FileProvider keeps the roots it read in a static map, which outlives a test in Robolectric while
     * each test gets its own files dir: forget them before a test's camera writes through it.
     */
    fun forgetFileProviderRoots() =
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .get(null) as HashMap<*, *>).clear()

    fun grant(vararg permissions: String) = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

    /** Taps the grid's camera tile and picks camera or album in the sheet it opens. */
    fun tapAddPicture(grid: RecyclerView, choice: Int) {
        ShadowLooper.idleMainLooper()
        // The grid is measured 1080 wide with unbounded height and then laid out, so position 0
        // has a view holder. Without the layout, findViewHolderForAdapterPosition would return
        // null and the !! would throw.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        grid.layout(0, 0, 1080, grid.measuredHeight)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_camera).performClick()
        // choice is a view id inside the sheet, such as R.id.tv_album. The latest dialog is the
        // sheet the tile has just opened.
        ShadowDialog.getLatestDialog().findViewById<View>(choice).performClick()
        ShadowLooper.idleMainLooper()
    }

    /** Picks a picture from the album (permission granted): the album answers with uri. */
    fun pickFromAlbum(activity: Activity, grid: RecyclerView, uri: Uri) {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE)
        tapAddPicture(grid, R.id.tv_album)
        // The album is never really started. The recorded GET_CONTENT request is answered with
        // RESULT_OK and the uri as its data.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        ShadowLooper.idleMainLooper()
    }

    /**
     * Writes into the app's cache dir under name, so two calls with the same name overwrite the
     * same file.
     */
    fun pictureUri(name: String, color: Int = Color.RED): Uri =
        Uri.fromFile(writePicture(File(RuntimeEnvironment.getApplication().cacheDir, name), color))
}
