/*
 * Shares three Boolean LiveData flags among observers: unlock, check web, and hide the check-web
 * button.
 */
package jawab.soal.matematika.model.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class QuestionViewModel : ViewModel() {
    val unlockLiveData = MutableLiveData<Boolean>()
    val checkWebLiveData = MutableLiveData<Boolean>()
    val hideCheckWebBtnLiveData = MutableLiveData<Boolean>()
}
