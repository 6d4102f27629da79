/*
 * Covers account rules: parsing login cookies, the host of the login service URLs, picking
 * country-specific resource arrays, and where the grade screen's start button leads.
 * useThisApplication runs before each test and resetAccountState after it, and the FIRST_START
 * config is put back, so no account or scenario state carries over.
 */
package jawab.soal.matematika.account

import android.view.View
import com.google.android.material.chip.ChipGroup
import com.youdao.ydaccount.constant.LoginConsts
import com.youdao.ydaccount.internet.LoginLoader
import app.subscription.PurchaseScenario
import app.subscription.SubsConfig
import jawab.soal.matematika.R
import jawab.soal.matematika.activity.CameraActivity
import jawab.soal.matematika.activity.GradeSelectActivity
import org.apache.http.message.BasicHeader
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
class AccountRulesTest {

    @Before
    fun useApplication() = useThisApplication(RuntimeEnvironment.getApplication())

    @After
    fun reset() {
        PurchaseScenario.FIRST_START.config = SubsConfig.DEFAULT
        resetAccountState(RuntimeEnvironment.getApplication())
    }

    @Test
    fun sessionCookiesAreReadFromAnyPlaceOfTheirHeader() {
        // The two header names differ in case, and DICT_LOGIN appears after other attributes. Both
        // cookies are still found.
        val headers = arrayOf(
            BasicHeader("Set-cookie", "DICT_SESS=s1; Path=/"),
            BasicHeader("Set-Cookie", "Path=/; DICT_LOGIN=l2=x; HttpOnly"))
        assertEquals("s1", LoginLoader.parseSetCookie(headers, "DICT_SESS"))
        // Only the first "=" separates the name from the value, so the value "l2=x" is kept whole.
        assertEquals("l2=x", LoginLoader.parseSetCookie(headers, "DICT_LOGIN"))
        // A cookie name that is in neither header gives null.
        assertNull(LoginLoader.parseSetCookie(headers, "DICT-PC"))
    }

    @Test
    fun loginServiceUrlsHaveAHost() {
        for (url in listOf(LoginConsts.CQ_URL, LoginConsts.SSO_HTTP_LOGIN_URL, LoginConsts.GOOGLE_LOGIN_URL, LoginConsts.PHONE_OVERSEAS_LOGIN_URL)) {
            // The URL is the assertion message, so a failure shows which URL is wrong.
            assertTrue(url, url.startsWith("https://login.example/"))
        }
    }

    @Test
    fun anUnchosenCountryStaysEmptyAndUsesTheCommonArrays() {
        val context = RuntimeEnvironment.getApplication()
        UserSession.country = Country.EMPTY
        // EMPTY reads back as EMPTY and is not replaced by another country.
        assertEquals(Country.EMPTY, UserSession.country)
        // With no country chosen, the plain array is used. Vietnam gives the "_vi" variant.
        assertEquals(R.array.GradeArray, UserSession.getArrayId(context, "GradeArray"))
        UserSession.country = Country.VIETNAM
        assertEquals(R.array.GradeArray_vi, UserSession.getArrayId(context, "GradeArray"))
    }

    @Test
    fun gradeStartOpensTheCameraWhenTheGuideIsOff() {
        val grade = Robolectric.buildActivity(GradeSelectActivity::class.java).setup().get()
        // The config is changed after the activity is built, so the guide switch must be read at
        // click time.
        PurchaseScenario.FIRST_START.config = SubsConfig.DEFAULT.copy(switch = false)
        val start = grade.findViewById<View>(R.id.btn_start)
        // The start button stays disabled until a grade is checked.
        assertFalse(start.isEnabled)
        grade.findViewById<ChipGroup>(R.id.rv_grade).check(0)
        start.performClick()
        assertEquals(CameraActivity::class.java.name, shadowOf(grade).nextStartedActivity.component!!.className)
        // Checking the chip with id 0 makes UserSession record "Grade 1-6".
        assertEquals("Grade 1-6", UserSession.grade)
    }
}
