/*
 * Tests the feedback form: submit enablement and the character counter, the upload-then-submit
 * flow, the failure path when the server can't be reached, and adding screenshots from the camera
 * or album, including refused permissions. PhotoTestSupport supplies the shared steps: tapping the
 * add-picture cell, answering an album pick, writing picture files and waiting on background work.
 * Native graphics mode makes bitmap decoding run on real image data, which the not-a-picture case
 * relies on. The server's recorded feedback is cleared before each test, so single() and isEmpty()
 * see only this test's submission.
 */
package jawab.soal.matematika.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Environment
import android.provider.MediaStore
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.api.StandInServerRule
import jawab.soal.matematika.R
import jawab.soal.matematika.activity.PhotoTestSupport.grant
import jawab.soal.matematika.activity.PhotoTestSupport.pickFromAlbum
import jawab.soal.matematika.activity.PhotoTestSupport.pictureUri
import jawab.soal.matematika.activity.PhotoTestSupport.tapAddPicture
import jawab.soal.matematika.activity.PhotoTestSupport.waitFor
import jawab.soal.matematika.activity.PhotoTestSupport.writePicture
import jawab.soal.matematika.view.PhotoRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

/** App feedback (from the result's "other" reason and from the FAQ), and taking or picking its screenshots. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FeedbackActivityTest {

    @get:Rule
    val server = StandInServerRule()

    // as ResultFeedbackDialog and FaqActivity start it
    private fun start() = Robolectric.buildActivity(FeedbackActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), FeedbackActivity::class.java)).setup().get()

    /**
     * Runs before each test, so leftovers from an earlier test never count.
     */
    @Before
    fun clear() = server.server.feedback.clear()

    /** The system's permission dialog was all that opened. */
    private fun assertPermissionRequestOnly(activity: Activity) {
        // The first started intent must be the permission request, and popping again must give
        // null, so nothing else opened.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).nextStartedActivity.action)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun emailCommentAndScreenshotReachTheServerAndAnEmptyCommentCannotBeSent() {
        val activity = start()
        val submit = activity.findViewById<Button>(R.id.btn_submit)
        val comment = activity.findViewById<EditText>(R.id.et_comment)
        // Submit stays disabled while the comment is empty.
        assertFalse(submit.isEnabled)
        activity.findViewById<EditText>(R.id.et_email).setText("ana@example.com")
        comment.setText("The answer page stays blank")
        assertTrue(submit.isEnabled)
        // The comment is 27 characters against a limit of 240.
        assertEquals("27/240", activity.findViewById<TextView>(R.id.tv_comment_size).text.toString())
        comment.setText("")
        assertFalse(submit.isEnabled)
        comment.setText("The answer page stays blank")
        val grid = activity.findViewById<PhotoRecyclerView>(R.id.rv_screenshot)
        pickFromAlbum(activity, grid, pictureUri("shot.png"))
        assertEquals(1, grid.list.size)

        submit.performClick()
        // Submission uploads and then posts on background threads, so the test waits until the
        // server has recorded feedback.
        waitFor("the feedback") { server.server.feedback.isNotEmpty() }
        val upload = server.last("/client/upload")
        assertEquals("interqsearch", upload.field("product"))
        assertEquals(upload.field("t")!!.length, 13)
        val sent = server.server.feedback.single()
        assertTrue(sent.path.endsWith("/feedback/open/feedback/add"))
        assertEquals("ana@example.com", sent.field("email"))
        // The server names an upload after its 1-based place in the request log; if the upload was
        // the first request (index 0), the URL ends in upload-1.bin.
        val uploaded = server.server.address() + "/files/upload-" + (server.server.requests.indexOf(upload) + 1) + ".bin"
        // The sent comment is the typed text followed by an [oimage:...] tag for each uploaded
        // screenshot.
        assertEquals("The answer page stays blank[oimage:$uploaded]", sent.field("comments"))
        assertEquals("interqsearch", sent.field("platform"))
        assertEquals("2", sent.field("type"))
        // The screen finishes only after the server answers; the success toast is the last one
        // shown.
        waitFor("the screen to close") { activity.isFinishing }
        assertEquals(activity.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPickedScreenshotIsReadAndItsFileClosedAgain() {
        val activity = start()
        val shot = pictureUri("closed.png")
        pickFromAlbum(activity, activity.findViewById(R.id.rv_screenshot), shot)
        assertEquals(1, activity.findViewById<PhotoRecyclerView>(R.id.rv_screenshot).list.size)
        // the files this process still holds open
        val open = File("/proc/self/fd").listFiles()!!.filter { runCatching { it.canonicalPath }.getOrNull() == File(shot.path!!).canonicalPath }
        assertEquals(emptyList<File>(), open)
    }

    @Test
    fun aFailedScreenshotUploadSendsNoFeedbackAndKeepsTheForm() {
        val activity = start()
        activity.findViewById<EditText>(R.id.et_comment).setText("Crashes on start")
        pickFromAlbum(activity, activity.findViewById(R.id.rv_screenshot), pictureUri("crash.png"))
        // the servers can't be reached: a port nothing listens on
        val closedPort = java.net.ServerSocket(0).use { it.localPort }
        // Points the app at the dead port; finally restores the rule's address even if the wait
        // fails, so later tests still reach the server.
        System.setProperty("app.server", "http://127.0.0.1:$closedPort")
        try {
            activity.findViewById<Button>(R.id.btn_submit).performClick()
            waitFor("the failure") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.image_upload_failed) }
        } finally {
            System.setProperty("app.server", server.server.address())
        }
        // The failed upload stopped the flow before any feedback was sent, and the form keeps its
        // text.
        assertTrue(server.server.feedback.isEmpty())
        assertFalse(activity.isFinishing)
        assertEquals("Crashes on start", activity.findViewById<EditText>(R.id.et_comment).text.toString())
    }

    @Test
    fun cameraNeedsItsPermissionAndItsPhotoJoinsTheScreenshots() {
        val activity = start()
        val grid = activity.findViewById<PhotoRecyclerView>(R.id.rv_screenshot)
        // External storage must be mounted for getExternalFilesDir to give the pictures directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        PhotoTestSupport.forgetFileProviderRoots()

        // refused: asked, denied, told, no camera
        tapAddPicture(grid, R.id.tv_camera)
        // Request code 1 belongs to the camera, and -1 is PackageManager.PERMISSION_DENIED.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        activity.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA), intArrayOf(-1))
        assertEquals(activity.getString(R.string.Camera_Permission_Tips), ShadowToast.getTextOfLatestToast())
        assertPermissionRequestOnly(activity)

        // granted: the camera writes into the app's temp file
        grant(Manifest.permission.CAMERA)
        tapAddPicture(grid, R.id.tv_camera)
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The capture goes to a fixed temp file in the app's pictures directory, exposed to the
        // camera through the app's FileProvider authority.
        val file = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "0-temp_photo.jpg")
        assertEquals(activity.packageName + ".fileprovider",
            capture.intent.getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT)!!.authority)
        // Writes the picture the camera would have saved before the result arrives; the result
        // carries no data because the output went to EXTRA_OUTPUT.
        writePicture(file, Color.BLUE)
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null)
        ShadowLooper.idleMainLooper()
        assertEquals(1, grid.list.size)
        assertEquals(activity.packageName + ".fileprovider", grid.list[0].authority)
        // The added entry is the FileProvider URI, and it can be read back with bytes in it.
        assertTrue(activity.contentResolver.openInputStream(grid.list[0])!!.use { it.readBytes() }.isNotEmpty())
    }

    @Test
    fun albumPermissionRefusedOrAPictureThatDoesNotDecodeAddsNothing() {
        val activity = start()
        val grid = activity.findViewById<PhotoRecyclerView>(R.id.rv_screenshot)
        tapAddPicture(grid, R.id.tv_album)
        // Request code 2 belongs to the album permission.
        activity.onRequestPermissionsResult(2, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(-1))
        assertEquals(activity.getString(R.string.Album_Permission_Tips), ShadowToast.getTextOfLatestToast())
        assertPermissionRequestOnly(activity)

        val notAPicture = File(activity.cacheDir, "notes.txt").apply { writeText("not a picture") }
        // A text file fails to decode, so the screen shows a loading-failed toast and adds
        // nothing.
        pickFromAlbum(activity, grid, android.net.Uri.fromFile(notAPicture))
        assertEquals(activity.getString(R.string.Tips_Image_Loading_Failed), ShadowToast.getTextOfLatestToast())
        assertTrue(grid.list.isEmpty())
    }
}
