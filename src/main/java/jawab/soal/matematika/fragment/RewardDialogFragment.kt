/*
 * Shows a top-aligned dialog that cannot be cancelled, holding a native ad and a VIP message.
 * onCreateView inflates the layout, logs the ad visit and show events and loads the ad into its
 * container. onStart applies the window size, dim and gravity. The close and get-VIP buttons both
 * just dismiss, and onDismiss then runs the callback passed to setOnDismiss.
 */
package jawab.soal.matematika.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.anythink.core.api.ATAdInfo
import com.anythink.nativead.api.ATNativeAdView
import com.evlazo.common.DisplayLocaleUtils
import com.evlazo.common.setOnClick
import ads.AdCallbacks
import ads.AdLoader
import app.ad.AdEvent
import app.ad.AdPlacement
import app.subscription.VipManager
import util.dpToPx
import util.dpToPxFloat
import util.setRoundedOutline
import jawab.soal.matematika.R

class RewardDialogFragment : DialogFragment() {

  private lateinit var adNativeContainer: FrameLayout
  /**
   * setOnDismiss replaces this. It is not saved with state, so a recreated dialog goes back to the
   * no-op.
   */
  private var onDismiss: () -> Unit = DefaultDismissAction

  private fun initViewAndEvent(root: View) {
    // ad native
    adNativeContainer = root.findViewById(R.id.ad_native)
    // Clips the ad container to corners rounded by 12 dp.
    adNativeContainer.setRoundedOutline(dpToPxFloat(12))
    AdLoader.getConfig(AdPlacement.QUERY_GET_REWARD).logAdEvent(AdEvent.VISIT, true)
    AdLoader.getConfig(AdPlacement.QUERY_GET_REWARD).logAdEvent(AdEvent.PUBSHOW, true)
    AdLoader.loadAd(context = adNativeContainer.context,
                    adSpace = AdPlacement.QUERY_GET_REWARD,
                    callbacks = object : AdCallbacks {
                      override fun onAdImpressed(view: ATNativeAdView?, info: ATAdInfo?) {
                        // 广告展示后调整边距
                        val params = adNativeContainer.layoutParams as? ConstraintLayout.LayoutParams
                        if (params != null) {
                          // The margins change only after an impression, and only if the
                          // container's params are ConstraintLayout params.
                          params.topMargin = 11.dpToPx()
                          params.bottomMargin = 12.dpToPx()
                          adNativeContainer.layoutParams = params
                        }
                      }
                    },
                    parentViewGroup = adNativeContainer)
    // 关闭
    val closeVip = root.findViewById<ImageView>(R.id.iv_close)
    closeVip.setOnClick {
      dismiss()
    }
    val be_vip_message = root.findViewById<TextView>(R.id.be_vip_message)
    // The default VIP value is truncated to an Int before it is formatted into the message.
    be_vip_message.text = getString(R.string.be_vip_message, VipManager.vipDefault.value.toInt())
    val get_vip_btn = root.findViewById<TextView>(R.id.get_vip_btn)
    get_vip_btn.setOnClick {
      dismiss()
    }
  }

  // 初始化窗口参数
  private fun initWindowParams() {
    val window = dialog?.window
    if (window != null) {
      val windowParams = window.attributes
      if (windowParams != null) {
        //透明度
        windowParams.dimAmount = 0.5f
        //顶部对齐
        windowParams.gravity = Gravity.TOP
        windowParams.width = DisplayLocaleUtils.getScreenWidth()
        windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT
      }
      window.attributes = windowParams
    }
    // Back presses and taps outside are ignored, so only the buttons dismiss the dialog.
    isCancelable = false
  }

  // 添加OnDismiss回调，在Fragment被移除后执行该callback
  fun setOnDismiss(onDismiss: () -> Unit): RewardDialogFragment {
    this.onDismiss = onDismiss
    // Returns this so the call can be chained with show.
    return this
  }


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The style is set in onCreate, before the dialog is built.
    setStyle(STYLE_NO_TITLE, R.style.DialogFullScreenTransparent)
  }


  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View {
    val root = inflater.inflate(R.layout.frag_reward_dialog, container, false)
    initViewAndEvent(root)
    return root
  }


  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    onDismiss.invoke()
  }


  override fun onStart() {
    super.onStart()
    // Window params are set here because the dialog's window exists by onStart.
    initWindowParams()
  }

  companion object {
  }

  fun show(fm: FragmentManager) {
    val ft = fm.beginTransaction()
    // An instance that is already added is removed in the same transaction before it is added
    // again.
    if (isAdded) {
      ft.remove(this)
    }
    // The current time gives each call its own tag. commitAllowingStateLoss lets show run even
    // after state is saved.
    ft.add(this, System.currentTimeMillis().toString()).commitAllowingStateLoss()
  }

}
