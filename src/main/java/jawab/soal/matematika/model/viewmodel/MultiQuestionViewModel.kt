/*
 * Keeps LiveData for a question of type T, a scroll value and a can-scroll flag. The getters
 * return the mutable instances, so callers can both set and observe them.
 */
package jawab.soal.matematika.model.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MultiQuestionViewModel<T> : ViewModel() {
    private val singleQuestionLiveData = MutableLiveData<T>()
    private val scrollListenerLiveData = MutableLiveData<Int>()
    private val canScrollLiveData = MutableLiveData<Boolean>()

    fun getQuestionLiveData(): MutableLiveData<T> {
        return singleQuestionLiveData
    }

    fun getScrollLiveData(): MutableLiveData<Int> {
        return scrollListenerLiveData
    }

    fun queryCanScrollLiveData(): MutableLiveData<Boolean> {
        return canScrollLiveData
    }

    companion object {
        /**
         * These are distinct integer codes from 32 to 34; this class never reads or sets them
         * itself.
         */
        const val SCROLL_BOTTOM = 32
        const val NO_SCROLL_BOTTOM = 33
        const val CAN_NOT_SCROLL = 34
    }
}
