/*
 * Robolectric tests of the profile screen for a signed-in user. Each test stores a profile on the
 * StandInServerRule server, signs in by phone through the account SDK on a host activity, and then
 * opens ProfileActivity. Edits to the nickname, grade and avatar are driven through the screen's
 * dialogs. Each edit is then checked on the server, in UserSession and in the views, and logout is
 * checked to clear the session. The avatar tests run with native graphics, so real bitmaps are
 * decoded and their sizes can be measured.
 */
package jawab.soal.matematika.account

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.StandInServerRule
import com.youdao.ydaccount.login.YDUserManager
import jawab.soal.matematika.R
import jawab.soal.matematika.activity.CameraActivity
import jawab.soal.matematika.activity.PhotoTestSupport
import jawab.soal.matematika.activity.ProfileActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import search.Country
import search.LoginChecker
import search.UserSession
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule
    val standIn = StandInServerRule()

    @Before
    fun useApplication() = useThisApplication(RuntimeEnvironment.getApplication())

    @After
    fun reset() = resetAccountState(RuntimeEnvironment.getApplication())

    /**
     * This full international number is the key for both the stored profile and the signed-in
     * account.
     */
    private val phone = "+6281233330000"

    private fun signedInProfile(): ProfileActivity {
        // The host is created but not set up; it only gives signInByPhone an activity context.
        val host = Robolectric.buildActivity(CameraActivity::class.java).get()
        // The profile is stored before sign-in so that the login's profile fetch fills UserSession
        // from it.
        standIn.server.profiles[phone] = mutableMapOf("nickname" to "Budi", "option_courseworkIdentity" to "Student", "option_grade" to "SMP")
        UserSession.country = Country.INDONESIA
        signInByPhone(host, standIn.server, phone)
        return Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
    }

    /**
     * Each profile row is a layout holding a tvName text view, and this reads the value the row
     * shows.
     */
    private fun shown(profile: Activity, row: Int) =
        profile.findViewById<android.view.View>(row).findViewById<TextView>(R.id.tvName).text.toString()

    @Test
    fun profileShowsTheFetchedProfileAndEditsReachTheServer() {
        val profile = signedInProfile()
        assertEquals("Budi", shown(profile, R.id.profile_nickname))
        assertEquals("Student", shown(profile, R.id.profile_identity))
        assertEquals("SMP", shown(profile, R.id.profile_grade))

        // Nickname: confirm only with text.
        profile.findViewById<android.view.View>(R.id.profile_nickname).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val input = dialog.findViewById<EditText>(R.id.et_input)
        val confirm = dialog.findViewById<Button>(R.id.btn_confirm)
        // Text made only of spaces must leave the confirm button disabled, just as empty text
        // would.
        input.setText("  ")
        assertFalse(confirm.isEnabled)
        input.setText("Ani")
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        // The upload runs off the main thread, and the server's stored nickname changing marks it
        // done.
        waitFor("the nickname upload") { standIn.server.profiles[phone]!!["nickname"] == "Ani" }
        assertEquals("Ani", shown(profile, R.id.profile_nickname))
        assertEquals("Ani", UserSession.nickname)

        // Grade: the chosen row is shown, kept and uploaded.
        profile.findViewById<android.view.View>(R.id.profile_grade).performClick()
        val grades = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.top_recycler)
        // The dialog's list gets no layout pass in the test, so it is measured and laid out by
        // hand. Without this, findViewHolderForAdapterPosition finds no holder for position 2.
        grades.measure(0, 0); grades.layout(0, 0, 1000, 1000)
        // Tapping the row is the only step: no confirm button follows before the upload is
        // awaited.
        grades.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        waitFor("the grade upload") { standIn.server.profiles[phone]!!["option_grade"] == "SMA" }
        assertEquals("SMA", shown(profile, R.id.profile_grade))
        assertEquals("SMA", UserSession.grade)
        // The screen reports the change to its caller with result code 101.
        assertEquals(101, shadowOf(profile).resultCode)
    }

    /** Taps the avatar and picks camera or album in the sheet it opens. */
    private fun tapAvatar(profile: Activity, choice: Int) {
        profile.findViewById<android.view.View>(R.id.cl_avatar).performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(choice).performClick()
        // Running the work that the tap posted ensures the picker or camera intent has been
        // started before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The new avatar is uploaded, shown as the picture taken, kept and sent to the profile. */
    private fun assertAvatarChanged(profile: Activity) {
        waitFor("the avatar upload") { standIn.server.profiles[phone]!!["option_avatar"] != null }
        val url = standIn.server.profiles[phone]!!["option_avatar"]!!
        // The avatar URL must point into the server's file store, so that it can be fetched back
        // on the next line.
        assertTrue(url.startsWith(standIn.server.address() + "/files/"))
        // The uploaded file is downloaded and decoded to check that its width of 40 matches the
        // test picture.
        val uploaded = java.net.URL(url).openStream().use { BitmapFactory.decodeStream(it) }
        assertEquals(40, uploaded.width)
        assertEquals(url, UserSession.avatar)
        val shown = (profile.findViewById<ImageView>(R.id.iv_avatar).drawable as BitmapDrawable).bitmap
        // Width and height are compared as a pair, so a picture turned on its side also fails.
        assertEquals(40 to 30, shown.width to shown.height)
        assertEquals(101, shadowOf(profile).resultCode)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anAvatarPickedFromTheAlbumIsUploadedShownAndKept() {
        val profile = signedInProfile()
        // Read permission is granted up front, so the album path runs with no permission prompt.
        PhotoTestSupport.grant(Manifest.permission.READ_EXTERNAL_STORAGE)
        tapAvatar(profile, R.id.tv_album)
        val pick = shadowOf(profile).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // The picked picture comes back as the data URI of the result.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(PhotoTestSupport.pictureUri("avatar.png")))
        assertAvatarChanged(profile)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anAvatarTakenWithTheCameraIsUploadedShownAndKept() {
        val profile = signedInProfile()
        // The camera path writes to app external storage, so that storage must report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        PhotoTestSupport.forgetFileProviderRoots()
        PhotoTestSupport.grant(Manifest.permission.CAMERA)
        tapAvatar(profile, R.id.tv_camera)
        val capture = shadowOf(profile).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The capture result carries no data, so the picture must already be in the file the
        // screen reads once the result arrives.
        PhotoTestSupport.writePicture(File(profile.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "0-temp_photo.jpg"), Color.BLUE)
        shadowOf(profile).receiveResult(capture.intent, Activity.RESULT_OK, null)
        assertAvatarChanged(profile)
    }

    @Test
    fun logoutClearsTheSessionAndAnswers100() {
        val profile = signedInProfile()
        assertTrue(LoginChecker.isLoggedIn)
        // The asserts right after the click show that logout finishes and clears the state without
        // waiting on any network answer.
        profile.findViewById<Button>(R.id.btn_logout).performClick()
        assertTrue(profile.isFinishing)
        assertEquals(100, shadowOf(profile).resultCode)
        assertFalse(LoginChecker.isLoggedIn)
        // After logout userId is null, not an empty string.
        assertEquals(null, YDUserManager.getInstance(profile).userId)
    }
}
