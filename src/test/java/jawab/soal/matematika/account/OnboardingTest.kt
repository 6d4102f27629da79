/*
 * Robolectric tests of the first-run path. The path runs from the welcome screen through phone
 * login, the country, identity and grade pickers, and the VIP guide to the camera. Each step
 * clicks a control or checks a chip, then reads the next started intent, and follow builds the
 * next screen from that intent; the screens are chained by hand rather than by a real task stack.
 * The login itself is not run: the tests answer the login request with RESULT_OK directly.
 * UserSession statics carry the choices between screens, and the offer config of
 * PurchaseScenario.FIRST_START decides whether the VIP guide appears before the camera.
 */
package jawab.soal.matematika.account

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import app.subscription.PurchaseScenario
import app.subscription.SubsConfig
import com.evlazo.common.PrefsUtils
import com.google.android.material.chip.ChipGroup
import jawab.soal.matematika.R
import jawab.soal.matematika.activity.CameraActivity
import jawab.soal.matematika.activity.CountrySelectActivity
import jawab.soal.matematika.activity.GradeSelectActivity
import jawab.soal.matematika.activity.IdentifySelectActivity
import jawab.soal.matematika.activity.LoginActivity
import jawab.soal.matematika.activity.VipGuideActivity
import jawab.soal.matematika.activity.WelcomeActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import search.Country
import search.UserSession

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    @Before
    fun useApplication() = useThisApplication(RuntimeEnvironment.getApplication())

    @After
    fun reset() = resetAccountState(RuntimeEnvironment.getApplication())

    /** Taps the link of the agreement text that reads [phrase]. */
    private fun tapLink(text: TextView, phrase: String) {
        // The agreement text must be a Spanned; a plain string would fail this cast.
        val spanned = text.text as Spanned
        // The phrase must appear in the text, and single() then requires exactly one clickable
        // span over it.
        val start = spanned.toString().indexOf(phrase)
        spanned.getSpans(start, start + phrase.length, ClickableSpan::class.java).single().onClick(text)
    }

    /**
     * This checks an item in the group, taps the button and returns the intent that the tap
     * started. ChipGroup.check takes a view id, so the index passed must also be the id of that
     * item.
     */
    private fun pick(screen: Activity, group: Int, index: Int, button: Int): Intent {
        screen.findViewById<ChipGroup>(group).check(index)
        screen.findViewById<View>(button).performClick()
        return shadowOf(screen).nextStartedActivity
    }

    @Test
    fun newUserGoesFromWelcomeThroughOnboardingToTheCamera() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // The phone-login link in the privacy text starts LoginActivity for a result.
        tapLink(welcome.findViewById(R.id.tvPrivacy), welcome.getString(R.string.login_by_phone_number))
        val login = shadowOf(welcome).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component!!.className)
        // The phone login signs in (its own test) and answers OK.
        shadowOf(welcome).receiveResult(login.intent, Activity.RESULT_OK, null)

        // The display language (English) names no country, so the user picks one.
        val country = follow(shadowOf(welcome).nextStartedActivity, CountrySelectActivity::class.java)
        // The welcome screen finishes once it hands over to country selection.
        assertTrue(welcome.isFinishing)
        // The country is picked by its ordinal and stored in UserSession.country before identity
        // selection starts.
        val identify = follow(pick(country, R.id.chips_country, Country.INDONESIA.ordinal, R.id.btn_start), IdentifySelectActivity::class.java)
        assertEquals(Country.INDONESIA, UserSession.country)
        // A single identity pick stores two values, a display label in identify and a role code,
        // and the two asserts below check them separately.
        val grade = follow(pick(identify, R.id.rv_identify, 1, R.id.btn_next), GradeSelectActivity::class.java)
        assertEquals("Parent", UserSession.identify)
        assertEquals("PARENTS", UserSession.role)

        // Start shows the VIP guide (FIRST_START is on by default); leaving it opens the camera.
        val guide = pick(grade, R.id.rv_grade, 2, R.id.btn_start)
        assertEquals(VipGuideActivity::class.java.name, guide.component!!.className)
        assertEquals(PurchaseScenario.FIRST_START, guide.getSerializableExtra("scenario"))
        // Cancelling the guide, rather than buying, is what leads on to the camera.
        shadowOf(grade).receiveResult(guide, Activity.RESULT_CANCELED, null)
        val camera = shadowOf(grade).nextStartedActivity
        assertEquals(CameraActivity::class.java.name, camera.component!!.className)
        // CLEAR_TASK makes the camera start a fresh task, so back cannot return into onboarding.
        assertTrue(camera.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals("SMA", UserSession.grade)
        assertTrue(grade.isFinishing)
        // The default passed here is true, so this assert holds only if the flag was actually
        // written as false.
        assertFalse(PrefsUtils.getBooleanPref("first_launch_homepage", true))
    }

    @Test
    fun afterLogoutWelcomeLeadsStraightBackToTheCamera() {
        // Settings opens the welcome screen with start_from 17 after a logout (country reset).
        val intent = Intent(RuntimeEnvironment.getApplication(), WelcomeActivity::class.java).putExtra("start_from", 17)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, intent).setup().get()
        tapLink(welcome.findViewById(R.id.tvPrivacy), welcome.getString(R.string.login_by_phone_number))
        val login = shadowOf(welcome).nextStartedActivityForResult
        shadowOf(welcome).receiveResult(login.intent, Activity.RESULT_OK, null)

        // With start_from 17 no country picker runs, and the next screen after login is the VIP
        // guide, started for a result.
        val guide = shadowOf(welcome).nextStartedActivityForResult
        assertEquals(VipGuideActivity::class.java.name, guide.intent.component!!.className)
        shadowOf(welcome).receiveResult(guide.intent, Activity.RESULT_CANCELED, null)
        assertEquals(CameraActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
        assertTrue(welcome.isFinishing)
        // The country stays unset because no picker ran.
        assertEquals(Country.EMPTY, UserSession.country)
    }

    @Test
    fun loginWithoutTheFirstStartOfferGoesStraightToTheCamera() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WelcomeActivity::class.java).putExtra("start_from", 17)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, intent).setup().get()
        // set once the start has run the app's remote config fetch, which sets each offer
        PurchaseScenario.FIRST_START.config = SubsConfig()
        // The config is a shared static. The finally block restores the default even when an
        // assertion fails, so later tests see the normal offer.
        try {
            tapLink(welcome.findViewById(R.id.tvPrivacy), welcome.getString(R.string.login_by_phone_number))
            val login = shadowOf(welcome).nextStartedActivityForResult
            shadowOf(welcome).receiveResult(login.intent, Activity.RESULT_OK, null)
            // With an empty SubsConfig the first-start offer is not shown, so the login leads
            // directly to the camera.
            assertEquals(CameraActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
            assertTrue(welcome.isFinishing)
        } finally {
            PurchaseScenario.FIRST_START.config = SubsConfig.DEFAULT
        }
    }
}
