/*
 * Handles Firebase Cloud Messaging callbacks. A data message that has both a title and a body is
 * reported as a push event. It is then shown as a notification that opens CameraActivity with the
 * push text. A message that lacks either key shows nothing. Each new token is stored in
 * preferences, passed to AppsFlyer for uninstall tracking, and sent to the server with the current
 * user id and time zone.
 */
package jawab.soal.matematika.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.util.Log
import androidx.core.app.NotificationCompat
import app.api.ApiFactory
import com.appsflyer.AppsFlyerLib
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.evlazo.common.PrefsUtils
import com.youdao.ydaccount.login.YDUserManager
import events.EventReporter
import events.PushEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jawab.soal.matematika.R
import jawab.soal.matematika.UGotItApplication
import jawab.soal.matematika.activity.CameraActivity
import java.util.TimeZone

class MyFirebaseMessagingService : FirebaseMessagingService() {


    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d("FCM", "onMessageReceived " + remoteMessage.data)
        // Only the data payload is read; a message with an empty data map shows nothing.
        if (remoteMessage.data.isNotEmpty()) {
            val title = remoteMessage.data["title"]
            if (title != null) {
                val body = remoteMessage.data["body"]
                if (body != null) {
                    EventReporter.report(PushEvent(title, body))
                    // CLEAR_TOP reuses a CameraActivity already in the task instead of stacking
                    // another. The extras carry start_from 1 and the title and body joined by a
                    // space, for example "Hi Solve now".
                    val intent = Intent(this, CameraActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        putExtra("start_from", 1)
                        putExtra("push_text", title + " " + body)
                    }

                    // Request code 0 together with FLAG_UPDATE_CURRENT means each push overwrites
                    // the extras of the previous pending intent. FLAG_IMMUTABLE is required when
                    // targeting Android 12 or later.
                    val pendingIntent: PendingIntent = PendingIntent.getActivity(this, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                    val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    // The channel id "invite" must match the channel created below. On Android 8.0
                    // and later, a notification posted to a channel that does not exist is not
                    // shown.
                    val builder = NotificationCompat.Builder(this, "invite")
                            .setColor(resources.getColor(R.color.colorPrimaryDark))
                            .setSmallIcon(R.drawable.ic_logo)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent)

                    val manager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    //for android 8.0 up
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        // Creating a channel that already exists only updates its name and
                        // description, so repeating this on every message leaves the user's
                        // settings as they are.
                        manager.createNotificationChannel(NotificationChannel("invite", getString(R.string.push_channel_invite), NotificationManager.IMPORTANCE_DEFAULT))
                    }
                    // The fixed id 0 makes each push replace the previous notification instead of
                    // adding another one.
                    manager.notify(0, builder.build())
                }
            }
        }
    }

    override fun onNewToken(token: String) {
        Log.d("FCM", "onNewToken " + token)
        PrefsUtils.putStringPref("key_token", token)
        AppsFlyerLib.getInstance().updateServerUninstallToken(applicationContext, token);
        //把token传出去
        val userId = YDUserManager.getInstance(UGotItApplication.instance).userId
        registerPushToken(userId, token)
    }


    companion object {
        /**
         * Returns without a request when either value is null or empty, so a token that arrives
         * before a user id is known is not sent here.
         */
        fun registerPushToken(userId: String?, pushToken: String?) {
            if (userId.isNullOrEmpty() || pushToken.isNullOrEmpty()) return

            // The time zone id, such as "Asia/Jakarta", is sent together with the token. The
            // subscription has no handlers, so the response is discarded.
            val timezone = TimeZone.getDefault().id
            ApiFactory.createVipApi()
                    .bindInvite(pushToken, timezone, 1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe()
        }
    }
}
