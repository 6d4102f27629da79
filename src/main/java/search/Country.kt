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
    @DrawableRes private val demoImageRes: Int
) {
    EMPTY("", "", R.drawable.guide_snap_example, R.drawable.crop_demo),
    INDONESIA("id", "id", R.drawable.guide_snap_example, R.drawable.crop_demo);

    /** School names for answer authors of this country; none of its own yet, so the defaults. */
    fun schoolNames(): Array<out String> = school.DefaultSchoolNames.names

    /** The example photo the crop demo opens. */
    fun demoImageResId(): Int = demoImageRes

    companion object {
        /** Countries by their code, EMPTY left out. */
        val countryMap: Map<String, Country> = entries.filter { it != EMPTY }.associateBy { it.code }

        /** The country of a code; an unknown or missing code gives EMPTY. */
        fun fromCode(code: String?): Country = countryMap[code] ?: EMPTY
    }
}
