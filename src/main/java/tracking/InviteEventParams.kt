/*
 * Supplies the two invite event values.
 */
package tracking

import com.evlazo.common.ContextProvider
import com.youdao.ydaccount.login.YDUserManager
import search.UserSession

/** The values the invite dialogs' events carry: label the inviting user's id, detail their country. */
object InviteEventParams {
    /**
     * If no application context has been set yet, let is skipped and the label is null.
     */
    fun label(): String? = ContextProvider.appContext?.let { YDUserManager.getInstance(it).userId }

    fun detail(): String? = UserSession.country.code
}
