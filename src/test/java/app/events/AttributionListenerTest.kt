/*
 * Drives the AppsFlyer conversion listener that the app registered, using maps shaped like
 * attribution data. It then checks what the listener stored in PrefsUtils and InviterHolder, and
 * which fields later analytics events carry. One test also sends the stored inviter to the invite
 * API, as login would. The analytics user info, the debug flag and InviterHolder are process-wide
 * statics, so reset clears them after every test to keep one install's inviter out of the next.
 */
package app.events

import analytics.AnswerAnalytics
import app.api.ApiFactory
import app.api.StandInServerRule
import app.inviter.InviterHolder
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.evlazo.common.PrefsUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AttributionListenerTest {
    @get:Rule
    val standIn = StandInServerRule()

    @After
    fun reset() {
        AnswerAnalytics.debugEnabled = false
        AnswerAnalytics.setUserInfo(inviter = "")
        InviterHolder.inviterId = null
        InviterHolder.inviterCountry = null
        InviterHolder.inviterRewardN1 = 0
        InviterHolder.inviterRewardN2 = 0
        InviterHolder.inviterRewardN3 = 0
        // InviterHolder holds its values both in its own fields and in its inviter object. Both
        // are cleared, because clearing only one would leave the other set.
        InviterHolder.inviter.apply { inviterId = null; inviterCountry = null; inviterRewardN1 = 0; inviterRewardN2 = 0; inviterRewardN3 = 0 }
    }

    /** The listener the app registered with AppsFlyer, found by its type in AppsFlyer's instance. */
    private fun registeredListener(): AppsFlyerConversionListener {
        val lib = AppsFlyerLib.getInstance()
        val field = lib.javaClass.fields.single { it.type == AppsFlyerConversionListener::class.java }
        return field.get(lib) as AttributionListener
    }

    /**
     * With debug on, each event is logged under "answered_analyzer" as "key:value, key:value". The
     * string is split at the first colon of each pair, so "inviter:u-inviter,
     * media_source:af_app_invites" gives {inviter=u-inviter, media_source=af_app_invites}.
     */
    private fun lastEvent(): Map<String, String> = ShadowLog.getLogsForTag("answered_analyzer").last().msg
        .split(", ").associate { it.substringBefore(':') to it.substringAfter(':') }

    @Test
    fun anInvitedInstallStoresItsSourceAndInviterForWhomTheInviteIsAdded() {
        // As AppsFlyer calls the listener the app registered, with the data of the invite link.
        registeredListener().onConversionDataSuccess(mapOf(
            "media_source" to "af_app_invites", "campaign" to "invite", "install_time" to "2026-12-01 10:00:00",
            "af_referrer_customer_id" to "u-inviter", "inviter_country" to "id",
            "invite_ucreward_n1" to "3", "invite_ucreward_n2" to "7", "invite_ucreward_n3" to "30"))

        assertEquals("af_app_invites", PrefsUtils.getStringPref("media_source", null))
        assertEquals("invite", PrefsUtils.getStringPref("campaign", null))
        assertEquals("u-inviter", InviterHolder.inviterId)
        // The appsflyer_id is stored even though the conversion map has no such key.
        assertNotNull(PrefsUtils.getStringPref("appsflyer_id", null))
        // The reward strings are stored as numbers, so "3", "7" and "30" become 3, 7 and 30.
        assertEquals(
            """{"inviterId":"u-inviter","inviterCountry":"id","inviterRewardN1":3,"inviterRewardN2":7,"inviterRewardN3":30}""",
            PrefsUtils.getStringPref("inviter_info", null))
        // Debug is switched on only after the listener has run. Events logged now therefore show
        // the inviter and media source that were stored earlier.
        AnswerAnalytics.debugEnabled = true
        AnswerAnalytics.logEvent("homepage_snap_click")
        assertEquals("u-inviter", lastEvent()["inviter"])
        assertEquals("af_app_invites", lastEvent()["media_source"])

        // At login the invite is added with what was stored (LoginFlow sends these fields).
        val added = ApiFactory.createVipApi().addInvite(InviterHolder.inviterId.orEmpty(), InviterHolder.inviterCountry.orEmpty(),
            InviterHolder.inviterRewardN1, InviterHolder.inviterRewardN2, InviterHolder.inviterRewardN3, 0, 1).blockingGet()
        assertEquals(true, added.isSuccess())
        // The server keys invites by the inviter's id, and the country goes out as "inv_country".
        val invite = standIn.server.invites["u-inviter"]!!
        assertEquals("id", invite.field("inv_country"))
        assertEquals(listOf("3", "7", "30"), invite.form["v[]"])
    }

    @Test
    fun anOrganicInstallStoresNoInviter() {
        registeredListener().onConversionDataSuccess(mapOf("install_time" to "t"))
        // A map without media_source is stored as "Organic". No inviter_info is written and the
        // rewards stay at 0.
        assertEquals("Organic", PrefsUtils.getStringPref("media_source", null))
        assertNull(PrefsUtils.getStringPref("inviter_info", null))
        assertNull(InviterHolder.inviterId)
        assertEquals(0, InviterHolder.inviterRewardN1)
    }

    @Test
    fun anInviteWithoutRewardValuesStillStoresItsInviterAndSource() {
        registeredListener().onConversionDataSuccess(mapOf("media_source" to "af_app_invites",
            "af_referrer_customer_id" to "u-inviter", "invite_ucreward_n1" to "", "invite_ucreward_n2" to "7"))
        assertEquals("af_app_invites", PrefsUtils.getStringPref("media_source", null))
        // The empty n1 and the missing n3 both become 0. inviterCountry is left out of the JSON
        // because the map gave none.
        assertEquals(
            """{"inviterId":"u-inviter","inviterRewardN1":0,"inviterRewardN2":7,"inviterRewardN3":0}""",
            PrefsUtils.getStringPref("inviter_info", null))
    }
}
