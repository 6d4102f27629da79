/*
 * A fixed list of fallback school names; Country.schoolNames returns this same array for every
 * country, so a change here reaches them all.
 */
package school

/** School names shown under an answer's author when the author's country has none of its own (8, a power of 2). */
object DefaultSchoolNames {
    val names = arrayOf(
        "Green Valley High School", "Riverside Academy", "Hillcrest School", "Lakeside College",
        "Sunrise Secondary School", "Maple Grove School", "Harbor View Academy", "Cedar Park High School"
    )
}
