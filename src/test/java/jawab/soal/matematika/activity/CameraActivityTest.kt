/*
 * Exercises the camera screen: shutter to crop, the mode switch's animation and hint, an album
 * pick, the recent-photo strip fed by a test media provider, and the first-run guide. startCamera
 * is shared with other test classes. It returns the screen past its guide with the permission
 * requests it fires at start drained, so each test's nextStartedActivity sees only what that test
 * triggered. Every path ends at CropActivity, checked by class name and by the PHOTO_KEY extra,
 * which carries the image as a URI string.
 */
package jawab.soal.matematika.activity

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.evlazo.common.PrefsUtils
import jawab.soal.matematika.R
import jawab.soal.matematika.view.CameraFunctionSwitch.CameraFunctionState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.provider.MediaStore
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CameraActivityTest {

    companion object {
        /** The camera screen as the app opens it (past its first-run guide), its permission requests drained. */
        fun startCamera(): CameraActivity {
            // Marks the guide as already seen; without it the guide covers the screen, as
            // firstRunGuideLeadsToTheCropDemo shows.
            PrefsUtils.putBooleanPref("first_camera", false)
            val activity = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
            ShadowLooper.idleMainLooper()
            // Pops started intents until the queue is empty; the loop body does nothing.
            while (shadowOf(activity).nextStartedActivity != null) Unit // the permission requests
            return activity
        }
    }

    /**
     * Pops exactly one started intent and fails unless it targets CropActivity, compared by class
     * name.
     */
    private fun nextCropIntent(activity: CameraActivity): Intent {
        val next = shadowOf(activity).nextStartedActivity
        assertEquals("jawab.soal.matematika.activity.CropActivity", next.component!!.className)
        return next
    }

    @Test
    fun shutterHandsThePictureToTheCropScreenTurnedWithTheDevice() {
        val activity = startCamera()
        // Reports the device turned by -90; the crop intent must carry that same value in
        // ROTATION_KEY.
        CameraRotationHandler(activity).invoke(-90)
        activity.findViewById<View>(R.id.iv_shutter).performClick()

        val crop = nextCropIntent(activity)
        // PHOTO_KEY holds a file URI whose path is the captured picture.
        val photo = File(Uri.parse(crop.getStringExtra("PHOTO_KEY")).path!!)
        assertEquals("answered-temp.jpg", photo.name)
        assertTrue(photo.length() > 0)
        assertEquals(-90, crop.getIntExtra("ROTATION_KEY", 0))
    }

    @Test
    fun modeSwitchChangesTheStateAndShowsItsHint() {
        val activity = startCamera()
        assertEquals(CameraFunctionState.SINGLE, activity.cameraButtonState)
        activity.cameraButton.thirdItem.performClick()
        // The switch stays ANIMATING until its animation ends.
        assertEquals(CameraFunctionState.ANIMATING, activity.cameraButtonState)
        // a tap while the switch moves is ignored
        activity.cameraButton.secondItem.performClick()
        // 300 ms lets the animation finish; the state lands on TRANSLATE (the third item), not on
        // the ignored second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

        assertEquals(CameraFunctionState.TRANSLATE, activity.cameraButtonState)
        assertEquals(activity.getString(R.string.camera_translate_title), activity.findViewById<TextView>(R.id.hint_title).text.toString())
        // The hint shows at full alpha, then has faded to 0 after another 2600 ms.
        assertEquals(1f, activity.hintView.alpha)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600))
        assertEquals(0f, activity.hintView.alpha)
    }

    @Test
    fun albumPickGoesToTheCropScreen() {
        val activity = startCamera()
        activity.onGalleryIconClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val picked = Uri.parse("content://media/external/images/media/7")
        // The album result's data URI is passed to the crop screen unchanged.
        shadowOf(activity).receiveResult(pick.intent, android.app.Activity.RESULT_OK, Intent().setData(picked))

        assertEquals(picked.toString(), nextCropIntent(activity).getStringExtra("PHOTO_KEY"))
    }

    /** MediaStore's images, newest first, as the device's media provider answers. */
    class MediaProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            val dir = context!!.cacheDir
            // Seconds, and row i is i seconds older than row 0, so the rows come out newest first
            // in list order.
            val now = System.currentTimeMillis() / 1000
            // Columns follow the caller's projection and values are positional, so addRow throws
            // unless the projection has exactly nine columns.
            val cursor = MatrixCursor(projection)
            val rows = listOf("answered-temp.jpg" to "image/jpeg", "a.gif" to "image/gif", "p1.jpg" to "image/jpeg",
                "p2.png" to "image/png", "missing.jpg" to "image/jpeg", "p3.jpg" to "image/jpeg", "p4.jpg" to "image/jpeg", "p5.jpg" to "image/jpeg")
            rows.forEachIndexed { i, (name, mime) ->
                val file = File(dir, name)
                // missing.jpg has a row but no file on disk.
                if (name != "missing.jpg") file.writeText("x")
                // Ids are i + 1: the temp capture is 1, the GIF 2, p1.jpg 3, p2.png 4.
                cursor.addRow(arrayOf<Any>(i + 1L, file.path, name, now - i, mime, 1L, 30, 40, 0))
            }
            return cursor
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun recentPhotoStripShowsTheFourNewestPhotosAndHandsOneOn() {
        // Registered under the "media" authority, so the screen's MediaStore queries reach this
        // provider.
        Robolectric.buildContentProvider(MediaProvider::class.java).create("media")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = startCamera()
        val strip = activity.findViewById<RecyclerView>(R.id.rvPreviewThumbnail)
        val deadline = System.currentTimeMillis() + 5000
        // the screen scans twice (on resume and on the granted permission); the last scan's list stays
        while (strip.adapter!!.itemCount != 4 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertEquals(4, strip.adapter!!.itemCount)
        assertEquals(View.VISIBLE, strip.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ivGallery).visibility)

        // Measure and layout create the view holder at position 1 so it can be clicked.
        strip.measure(0, 0)
        strip.layout(0, 0, 1000, 200)
        strip.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Id 4 is p2.png, so only one of the three newer rows appears before it in the strip.
        assertEquals("content://media/external/images/media/4", nextCropIntent(activity).getStringExtra("PHOTO_KEY"))
    }

    @Test
    fun firstRunGuideLeadsToTheCropDemo() {
        // The first_camera pref is left unset, so the guide shows.
        val activity = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        while (shadowOf(activity).nextStartedActivity != null) Unit
        val tip = activity.findViewById<View>(R.id.guide_preview_tip)
        assertNotNull(tip)
        // Tapping the tip stores first_camera as false and hides the tip.
        tip.performClick()
        assertFalse(PrefsUtils.getBooleanPref("first_camera", true))
        assertEquals(View.GONE, tip.visibility)

        activity.findViewById<View>(R.id.snap_tip_txt).performClick()
        val demo = nextCropIntent(activity).getStringExtra("PHOTO_KEY")!!
        // The demo picture is passed as an android.resource URI naming the crop_demo drawable.
        assertEquals("android.resource://jawab.soal.matematika/${R.drawable.crop_demo}", demo)
    }
}
