/*
 * Everything happens in one synchronous call on the caller's thread. The link is generated first,
 * so the share text already holds it when the chooser opens. The chooser is then started and
 * onShown follows at once. Nothing waits for the user's pick, which reaches ShareBroadcastReceiver
 * later, and only on API 22 and up.
 */
package invite

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import app.remoteconfig.RemoteConfigHolder
import com.appsflyer.share.ShareInviteHelper
import com.youdao.ydaccount.login.YDUserManager
import jawab.soal.matematika.R
import jawab.soal.matematika.appsflyer.ShareBroadcastReceiver
import search.UserSession

/**
 * Starts an invite: builds the AppsFlyer invite link that carries what AttributionListener reads on
 * the friend's install (the inviter's id and country, the reward levels), opens the system chooser
 * with the share text and tells ShareBroadcastReceiver, by "extra_share_from", which app was picked
 * from which screen. onShown runs once the chooser is opened.
 */
object InviteHelper {
    const val EXTRA_SHARE_FROM = "extra_share_from"

    fun inviteFriends(context: Context, from: String, onShown: () -> Unit) {
        // The reward levels are read from remote config at each call and sent as strings, so a
        // change in config reaches the next invite link.
        val link = ShareInviteHelper.generateInviteUrl(context)
            .setReferrerCustomerId(YDUserManager.getInstance(context).userId)
            .addParameter("inviter_country", UserSession.country.code)
            .addParameter("invite_ucreward_n1", RemoteConfigHolder.getIntValue("invite_ucreward_n1").toString())
            .addParameter("invite_ucreward_n2", RemoteConfigHolder.getIntValue("invite_ucreward_n2").toString())
            .addParameter("invite_ucreward_n3", RemoteConfigHolder.getIntValue("invite_ucreward_n3").toString())
            .generateLink()
        val share = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.invite_share_text, link))
        val title = context.getString(R.string.invite_chooser_title)
        // Only API 22 and up have the chooser overload that takes an IntentSender; on older
        // systems the share goes out without telling the receiver anything.
        val chooser = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            val callback = Intent(context, ShareBroadcastReceiver::class.java).putExtra(EXTRA_SHARE_FROM, from)
            // Mutable: the system adds the chosen component to it.
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
            // Request code 0 with the same receiver every time means one shared PendingIntent:
            // FLAG_UPDATE_CURRENT rewrites its extras, so the receiver is given the from value of
            // the latest invite.
            Intent.createChooser(share, title, PendingIntent.getBroadcast(context, 0, callback, flags).intentSender)
        } else {
            Intent.createChooser(share, title)
        }
        context.startActivity(chooser)
        onShown()
    }

    fun startInvite(context: Context, from: String, onShown: () -> Unit) = inviteFriends(context, from, onShown)
}
