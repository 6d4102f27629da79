/*
 * Takes a push token and registers it with the messaging service, together with the current user
 * ID from YDUserManager.
 */
package jawab.soal.matematika.activity

import com.youdao.ydaccount.login.YDUserManager
import jawab.soal.matematika.UGotItApplication
import jawab.soal.matematika.push.MyFirebaseMessagingService

object PushTokenHandler : (String) -> Unit {
    override fun invoke(p1: String) {
        val userId = YDUserManager.getInstance(UGotItApplication.instance).userId
        MyFirebaseMessagingService.registerPushToken(userId, p1)
    }

}
