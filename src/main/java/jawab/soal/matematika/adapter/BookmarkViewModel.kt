/*
 * Holds the bookmark list's delete state shared with BookmarkAdapter; the id set starts empty,
 * while mode and count start unset.
 */
package jawab.soal.matematika.adapter

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.HashSet

class BookmarkViewModel: ViewModel() {
    var deletingMode = MutableLiveData<Boolean>()
    var deletingQuestionIds = MutableLiveData<HashSet<String>>()
    var deletingCount = MutableLiveData<Int>()

    init {
        deletingQuestionIds.value = HashSet()
    }
}
