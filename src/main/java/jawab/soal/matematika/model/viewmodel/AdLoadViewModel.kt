/*
 * Holds Boolean LiveData for reward-ad loading and ad preloading, and logs ad events for the
 * query-result placements.
 */
package jawab.soal.matematika.model.viewmodel

import ads.AdLoader
import app.ad.AdEvent
import app.ad.AdPlacement
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class AdLoadViewModel : ViewModel() {
    val rewardAdLoadLiveData = MutableLiveData<Boolean>()
    val preloadAdLiveData = MutableLiveData<Boolean>()
    /**
     * Position 0 maps to QUERY_RESULT, 1 to QUERY_RESULT2 and 2 to QUERY_RESULT3. Each logs VISIT
     * and then PUBSHOW with true. Any other value logs nothing.
     */
    fun handleLogWithResult(logPosition:Int) {
        when(logPosition) {
            0 -> {
                AdLoader.getConfig(AdPlacement.QUERY_RESULT).logAdEvent(AdEvent.VISIT,true)
                AdLoader.getConfig(AdPlacement.QUERY_RESULT).logAdEvent(AdEvent.PUBSHOW,true)
            }
            1 -> {
                AdLoader.getConfig(AdPlacement.QUERY_RESULT2).logAdEvent(AdEvent.VISIT,true)
                AdLoader.getConfig(AdPlacement.QUERY_RESULT2).logAdEvent(AdEvent.PUBSHOW,true)
            }
            2 -> {
                AdLoader.getConfig(AdPlacement.QUERY_RESULT3).logAdEvent(AdEvent.VISIT,true)
                AdLoader.getConfig(AdPlacement.QUERY_RESULT3).logAdEvent(AdEvent.PUBSHOW,true)
            }
        }
    }
}
