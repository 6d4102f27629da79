/*
 * Tests of the event parameters and the id rule. Each test switches the debug flag on so that
 * events are written under the answered_analyzer tag. logged() reads the newest message and splits
 * it into name and value pairs.
 */
package analytics

import com.evlazo.common.PrefsUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AnswerAnalyticsTest {

    @After
    fun quiet() {
        // Turns the flag off after each test so that later tests do not log.
        AnswerAnalytics.debugEnabled = false
    }

    private fun logged(): Map<String, String> {
        // Only the last message is read, so earlier events in the same test are ignored.
        val message = ShadowLog.getLogsForTag("answered_analyzer").last().msg
        return message.split(", ").associate { it.substringBefore(':') to it.substringAfter(':') }
    }

    @Test
    fun eventCarriesItsNamedValuesUserAndInstallAttributes() {
        AnswerAnalytics.debugEnabled = true
        // Install attributes stored in the prefs and the grade set on the user are both added to
        // each event, next to its own values.
        PrefsUtils.putStringPref("media_source", "Organic")
        AnswerAnalytics.setUserInfo(grade = "grade_7")
        AnswerAnalytics.logEvent(action = "result_share", pageFrom = "result", category = "single", params = mapOf("index" to "2"))

        val params = logged()
        assertEquals("result_share", params["eventId"])
        assertEquals("result", params["pageFrom"])
        assertEquals("single", params["category"])
        assertEquals("2", params["index"])
        assertEquals("grade_7", params["grade"])
        assertEquals("Organic", params["media_source"])
    }

    @Test
    fun eventWithoutAnIdIsNotLogged() {
        AnswerAnalytics.debugEnabled = true
        // A call with no action logs nothing at all.
        AnswerAnalytics.logEvent(type = "single")
        assertTrue(ShadowLog.getLogsForTag("answered_analyzer").isEmpty())
    }
}
