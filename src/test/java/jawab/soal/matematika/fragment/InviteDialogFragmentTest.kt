package jawab.soal.matematika.fragment

import android.content.Intent
import android.content.IntentSender
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.api.ApiFactory
import app.api.StandInServerRule
import com.youdao.ydaccount.login.YDUserManager
import jawab.soal.matematika.R
import jawab.soal.matematika.dialog.RewardUnlimitedCardDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InviteDialogFragmentTest {
    @get:Rule
    val standIn = StandInServerRule()

    @After
    fun logOut() = YDUserManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).logout()

    @Test
    fun inviteToUnlockStartsTheShareFromTheResultAndAClaimedRewardIsShown() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = InviteDialogFragment.create()
        dialog.show(host.supportFragmentManager)
        ShadowLooper.idleMainLooper()
        val root = dialog.requireView()
        fun level(id: Int) = root.findViewById<View>(id).findViewById<TextView>(R.id.rewardDuration).text.toString()
        assertEquals(listOf("+ 3 days", "+ 7 days", "+ 1 month"), listOf(level(R.id.invite_level_1), level(R.id.invite_level_2), level(R.id.invite_level_3)))
        assertEquals("Invites left this round: 0", root.findViewById<TextView>(R.id.bottom_tip_tv).text.toString())

        root.findViewById<Button>(R.id.invite_friends).performClick()
        ShadowLooper.idleMainLooper()
        val chooser = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertFalse(dialog.isAdded)
        chooser.getParcelableExtra<IntentSender>("android.intent.extra.CHOOSER_RESULT_INTENT_SENDER")!!
            .sendIntent(host, 0, Intent(), null, null)
        assertEquals("ResultActivity", shadowOf(host.application).broadcastIntents.single().getStringExtra("extra_share_from"))

        // The friend joined: the user claims the reward and the reward sheet shows it.
        YDUserManager.getInstance(host).update("yd1", "ani", "u1", "pc", "sess", "login", "PHONE", null)
        assertTrue(ApiFactory.createVipApi().claimInviteReward(3, "INVITE", 1).blockingGet().isSuccess())
        assertEquals(3, standIn.server.rewards["u1"])
        val card = RewardUnlimitedCardDialog(host)
        card.show()
        val receive = card.findViewById<Button>(R.id.btnReceive)!!
        assertEquals("Receive 0 gold", receive.text.toString())
        receive.performClick()
        assertEquals("0 gold added", ShadowToast.getTextOfLatestToast())
        assertFalse(card.isShowing)
    }
}
