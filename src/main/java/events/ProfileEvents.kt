/*
 * Shares one LiveData of the chosen grade across screens.
 */
package events

import androidx.lifecycle.MutableLiveData
import search.Country

/** Profile changes that other screens follow. */
object ProfileEvents {
    /**
     * A new observer receives the last value set, if there is one.
     */
    private val gradeChange = MutableLiveData<Country>()

    /** Set when the user changes the grade on the profile screen. */
    fun gradeChangeData(): MutableLiveData<Country>? = gradeChange
}
