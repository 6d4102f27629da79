/*
 * Handles a profile response. On success it copies the returned values into UserSession, persists
 * them and signals completion; on failure it reports the error text to the callback.
 */
package search

import app.api.ProfileApi
import com.google.gson.Gson
import com.evlazo.common.PrefsUtils

class ProfileFetchSuccessHandler(val callback: ResultCallback?)
    : (ProfileApi.ProfileResponse) -> Unit {
    override fun invoke(r: ProfileApi.ProfileResponse) {
        if (r.isSuccess) {
            // Null values skip the copy, but onFinished still fires.
            r.values?.run {
                try {
                    UserSession.nickname = nickName
                    UserSession.user.nickname = nickName
                    UserSession.saveUser()
                    UserSession.avatar = avatarUrl
                    UserSession.user.avatar = avatarUrl
                    UserSession.saveUser()
                    // The identify, grade and country setters save and update analytics
                    // themselves, so these lines need no extra saveUser call.
                    UserSession.identify = identify
                    UserSession.grade = grade
                    UserSession.exam = exam
                    UserSession.user.exam = exam
                    UserSession.saveUser()
                    UserSession.country = Country.fromCode(country)

                    // The full user is written again as JSON under KEY_USER_INFO.
                    PrefsUtils.putStringPref(UserSession.KEY_USER_INFO, Gson().toJson(UserSession.user))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            callback?.onFinished()
        } else {
            callback?.onResult("get profile failed: ${r.error}")
        }
    }
}
