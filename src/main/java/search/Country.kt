/*
 * Enumerates the supported countries with their server code, language, guide and demo images and
 * phone-prefix details, and maps a code or a language back to an entry. EMPTY means no country is
 * known: its code and language are empty, and both maps leave it out. That makes fromCode the only
 * lookup here that can return EMPTY. Every entry, EMPTY included, shares the same guide and demo
 * drawables and the same school names.
 */
package search

import androidx.annotation.DrawableRes
import jawab.soal.matematika.R

/**
 * The user's country: its code (sent to the server, and the suffix of per-country arrays such as
 * "grades_<code>") and its language.
 */
enum class Country(
    val code: String,
    val language: String,
    @DrawableRes val guideImageRes: Int,
    @DrawableRes private val demoImageRes: Int,
    /** The name in the phone prefix list. */
    val displayName: String? = null,
    /** The phone prefix, "" for none. */
    val phonePrefix: String = "",
    /** The flag shown beside the phone prefix. */
    @DrawableRes val iconRes: Int = 0
) {
    /**
     * EMPTY keeps the defaults of the last three parameters, so it has a null display name, an
     * empty phone prefix and icon 0.
     */
    EMPTY("", "", R.drawable.guide_snap_example, R.drawable.crop_demo),
    INDONESIA("id", "id", R.drawable.guide_snap_example, R.drawable.crop_demo, "Indonesia", "+62", R.drawable.flag_indonesia),
    VIETNAM("vi", "vi", R.drawable.guide_snap_example, R.drawable.crop_demo, "Việt Nam", "+84", R.drawable.flag_vietnam);

    /** School names for answer authors of this country; none of its own yet, so the defaults. */
    fun schoolNames(): Array<out String> = school.DefaultSchoolNames.names

    /** The example photo the crop demo opens. */
    fun demoImageResId(): Int = demoImageRes

    /**
     * Both maps are built once from entries, and associateBy keeps the last entry for a repeated
     * key. Each real entry has the same code and language, so "vi" finds VIETNAM in either map,
     * while fromCode(null) or fromCode("xx") falls back to EMPTY.
     */
    companion object {
        /** Countries by their code, EMPTY left out. */
        val countryMap: Map<String, Country> = entries.filter { it != EMPTY }.associateBy { it.code }

        /** Countries by their language code, EMPTY left out. */
        val countryByLanguage: Map<String, Country> = entries.filter { it != EMPTY }.associateBy { it.language }

        /** The country of a code; an unknown or missing code gives EMPTY. */
        fun fromCode(code: String?): Country = countryMap[code] ?: EMPTY
    }

    /** Per-language lookups of the onboarding screens. */
    object lookup {
        /** The school categories of the languages whose identity screen shows no toolbar. */
        val schoolCategories: Map<String, List<String>> = mapOf("vi" to listOf("Tiểu học", "THCS", "THPT"))
    }
}
