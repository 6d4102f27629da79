/*
 * Base for fragments that show a native ad in a view with id adNative and hide it after a
 * successful purchase. onViewCreated registers a result launcher and finds the container before
 * calling super, which runs initControls, so subclasses can call loadNativeAdInternal from there.
 * NativeAdListener uses the launcher to open the purchase screen, and an OK result hides the ad in
 * each BaseAdFragment listed by the activity's fragment manager.
 */
package jawab.soal.matematika.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.ad.AdPlacement
import com.evlazo.common.setGone
import ads.AdLoader
import jawab.soal.matematika.R

abstract class BaseAdFragment : BaseFragment() {

    var activityLauncher: ActivityResultLauncher<Intent>? = null
    private var adNativeContainer: ViewGroup? = null

    /**
     * Placement passed to AdLoader; subclasses override it to load a different slot.
     */
    open val adSpace = AdPlacement.QUERY_RESULT

    private fun handleRemoveAd() {
        adNativeContainer?.setGone()
    }

    private fun initActivityLauncher() {
        activityLauncher = activity?.activityResultRegistry?.register(
            this.javaClass.simpleName,
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            // After a successful purchase, hide the ads in every ad fragment
            if (result.resultCode == Activity.RESULT_OK) {
                activity
                    ?.supportFragmentManager
                    ?.fragments?.forEach {
                        (it as? BaseAdFragment)?.handleRemoveAd()
                    }
            }
        }
    }

    fun loadNativeAdInternal(onAdImpress: () -> Unit = {}) {
        // Without a context or an adNative view the call returns and loads nothing.
        val context = context ?: return
        val adNativeContainer = adNativeContainer ?: return
        AdLoader.loadAd(
            context,
            adSpace,
            callbacks = NativeAdListener(onAdImpress, this),
            parentViewGroup = adNativeContainer
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initActivityLauncher()
        adNativeContainer = root?.findViewById(R.id.adNative)
        super.onViewCreated(view, savedInstanceState)
    }
}
