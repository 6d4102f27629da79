/*
 * Checks that PrefsUtils stores each key in its own SharedPreferences file and reads it back from
 * the same file. It also checks that UserSession saves the country and role as JSON under
 * KEY_USER_INFO.
 */
package com.evlazo.common

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import search.Country
import search.UserSession

@RunWith(RobolectricTestRunner::class)
class PrefsUtilsTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * The file name is the base name plus the suffix, for example
     * "jawab.soal.matematika_appsflyer".
     */
    private fun file(suffix: String) = context.getSharedPreferences("jawab.soal.matematika$suffix", Context.MODE_PRIVATE)

    @Test
    fun eachKeyGoesToItsOwnFile() {
        PrefsUtils.putStringPref("campaign", "spring")
        PrefsUtils.putStringPref("android_version_install", "14")
        PrefsUtils.putBooleanPref("new_user", false)

        assertEquals("spring", file("_appsflyer").getString("campaign", null))
        assertEquals("14", file("_version_name").getString("android_version_install", null))
        assertFalse(file("_preferences").getBoolean("new_user", true))
        // campaign is written only to the "_appsflyer" file. getStringPref still finds it, so
        // reads use the same key-to-file routing as writes.
        assertFalse(file("_preferences").contains("campaign"))
        assertEquals("spring", PrefsUtils.getStringPref("campaign", null))
    }

    @Test
    fun userSessionSavesTheCountryAndMapsTheIdentityToItsRole() {
        UserSession.country = Country.fromCode("id")
        UserSession.identify = "Teacher"
        // Setting the unknown "Alien" after "Teacher" leaves role at "TEACHER".
        UserSession.identify = "Alien"

        assertEquals(Country.INDONESIA, UserSession.country)
        // An unknown country code gives Country.EMPTY rather than null.
        assertEquals(Country.EMPTY, Country.fromCode("xx"))
        assertEquals("TEACHER", UserSession.role)
        val saved = PrefsUtils.getStringPref(UserSession.KEY_USER_INFO, null)!!
        assertEquals(true, saved.contains("\"country\":\"id\""))
        assertEquals(true, saved.contains("\"identifyUpload\":\"TEACHER\""))
    }
}
