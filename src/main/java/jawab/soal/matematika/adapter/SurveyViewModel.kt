/*
 * Holds the survey's selected index, which starts out null.
 */
package jawab.soal.matematika.adapter

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SurveyViewModel : ViewModel() {
    var selectedPosition: MutableLiveData<Int> = MutableLiveData()
}
