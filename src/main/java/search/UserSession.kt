/*
 * Process-wide user profile. It mirrors fields into a User object, saves that object as JSON in
 * preferences and reports changes to analytics. On first access it restores the saved JSON through
 * the same setters, then falls back to a separate country preference. The country, identify and
 * grade setters save on their own; the other fields need a manual copy into user and a saveUser
 * call.
 */
package search

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.evlazo.common.PrefsUtils
import java.util.Locale
import analytics.AnswerAnalytics

object UserSession {
    const val KEY_USER_INFO = "user_info"
    /**
     * Property initializers bypass setters; the setters first touch user in init, which runs after
     * user exists.
     */
    var country: Country = Country.EMPTY
        set(value) {
            field = value
            user.country = value.code
            saveUser()
            // Analytics receives the country code string, not the Country object.
            AnswerAnalytics.setUserInfo(country = user.country)
        }
    val user = User()
    var nickname: String? = ""
    var avatar: String? = ""
    var identify: String? = ""
        set(value) {
            field = value
            user.identify = value
            // A label at index 1 sets role to "PARENTS" and uploads that code. An unknown label
            // keeps the previous role.
            val roleIdx = Roles.roleLabels.indexOf(value)
            if (roleIdx >= 0 && roleIdx <= 3) {
                role = Roles.ROLES[roleIdx]
                user.identifyUpload = role
            }

            // Analytics gets the role in lowercase English, for example "parents".
            AnswerAnalytics.setUserInfo(identity = role?.lowercase(Locale.ENGLISH))

            saveUser()
        }
    var grade: String? = ""
        set(value) {
            field = value
            user.grade = value
            saveUser()
            // Spaces become underscores for analytics, so "Grade 7" is sent as "Grade_7".
            AnswerAnalytics.setUserInfo(grade = value?.replace(" ", "_"))
        }
    /** The user's country, whose language the translations go to. */
    fun current(): Country = country

    var role: String? = ""
    var exam: String? = null

    init {
        val userInfo = PrefsUtils.getStringPref(KEY_USER_INFO, null)
        if (!TextUtils.isEmpty(userInfo)) {
            try {
                Gson().fromJson(userInfo, User::class.java).let {
                    country = Country.fromCode(it.country)
                    nickname = it.nickname
                    user.nickname = nickname
                    saveUser()

                    avatar = it.avatar
                    user.avatar = avatar
                    saveUser()

                    // The identify and grade setters do their own copy into user and their own
                    // save.
                    identify = it.identify

                    grade = it.grade

                    exam = it.exam
                    user.exam = exam
                    saveUser()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Runs only when no country came from the saved JSON.
        if (country == Country.EMPTY) {
            country = Country.fromCode(PrefsUtils.getStringPref("country", ""))
        }
    }

    fun saveUser(){
        try {
            PrefsUtils.putStringPref(KEY_USER_INFO, Gson().toJson(user))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Resolves a per-country array resource: prefix "options" with code "en" looks up
     * "options_en", and with no country it looks up the bare prefix. getIdentifier returns 0 when
     * nothing matches.
     */
    fun getArrayId(ctx: Context, prefix: String?): Int {
        return if (country == Country.EMPTY)
            ctx.resources.getIdentifier(prefix, "array", ctx.packageName)
        else ctx.resources.getIdentifier(prefix + "_" + country.code, "array", ctx.packageName)
    }
}
