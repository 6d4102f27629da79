/*
 * Holds the country picked in PhonePrefixAdapter as LiveData for observers.
 */
package jawab.soal.matematika.adapter

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import search.Country

class PhonePrefixViewModel : ViewModel() {
    var country = MutableLiveData<Country>()
}
