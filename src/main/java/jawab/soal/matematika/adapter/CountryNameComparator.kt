/*
 * Orders Country values by displayName, putting a null Country or a null name before all others;
 * equal names, including both null, compare as 0.
 */
package jawab.soal.matematika.adapter

import search.Country
import java.util.Comparator

class CountryNameComparator : Comparator<Country> {
    override fun compare(o1: Country?, o2: Country?): Int {
        val a = o1?.displayName
        val b = o2?.displayName
        return if (a == b) {
            0
        } else if (a == null) {
            -1
        } else if (b == null) {
            1
        } else a.compareTo(b)
    }
}
