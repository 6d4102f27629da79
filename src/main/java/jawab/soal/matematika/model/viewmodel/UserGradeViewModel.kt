/*
 * Exposes the user session through LiveData that is created on first access.
 */
package jawab.soal.matematika.model.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import search.UserSession

class UserGradeViewModel : ViewModel() {
    val gradeLiveData:MutableLiveData<UserSession> by lazy(GradeLiveDataFactory)

    /**
     * Serves as the lazy initializer. It seeds the LiveData with UserSession, so observers get a
     * value right away.
     */
    object GradeLiveDataFactory : () -> MutableLiveData<UserSession> {
        override fun invoke(): MutableLiveData<UserSession> {
            return MutableLiveData<UserSession>(UserSession)
        }
    }
}
