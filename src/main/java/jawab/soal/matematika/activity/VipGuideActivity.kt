/*
 * A subscription paywall built on SubscribeActivity. onCreate creates the layout view and wires
 * the close, restore and terms buttons. When the base class delivers SKU details, the second entry
 * fills the price text and the free trial button, and tapping that button starts a purchase. The
 * progress bar appears when purchase is called and is hidden again when the base class reports a
 * failed purchase.
 */
package jawab.soal.matematika.activity

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import app.api.ApiFactory
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.BillingResult
import com.evlazo.common.setOnClick as setClickListener
import com.evlazo.subscription.SubscribeActivity
import util.WindowHelper
import jawab.soal.matematika.R
import jawab.soal.matematika.ui.AbsVipLayout
import jawab.soal.matematika.ui.VipLayoutA
import app.subscription.PurchaseApi
import util.chooseByFlag
import util.openWebUrl

class VipGuideActivity : SubscribeActivity() {

    private fun getLayout(context: Context): AbsVipLayout {
        return if (scenario.abTest.group() == "A") {
            VipLayoutA(context)
        } else {
            VipLayoutA(context)
        }
    }

    /**
     * The base URL is one of the two subscription addresses, picked by chooseByFlag.
     */
    override val api =  ApiFactory.createService(PurchaseApi::class.java,
        chooseByFlag("https://subscription-test.example", "https://subscription.example")) as PurchaseApi

    private var vipLayout: AbsVipLayout? = null

    private fun getRuleSpan(skuDetails: SkuDetails): CharSequence {
        // Maps the trial period code to a day count for the rule text, so "P3D" gives 3; any code
        // not listed gives 0.
        val trialDays = when (skuDetails.freeTrialPeriod) {
            "P1W" -> 7
            "P2W" -> 15
            "P1M" -> 30
            "P3D" -> 3
            "P4D" -> 4
            "P5D" -> 5
            "P6D" -> 6
            else -> 0
        }
        // Index into payment_cycle: 0 for "P1W", 1 for "P1M", 2 for any other period.
        val type = when(skuDetails.subscriptionPeriod) {
            "P1W" -> 0
            "P1M" -> 1
            else -> 2
        }

        val period = resources.getStringArray(R.array.payment_cycle)[type]
        val price = String.format("%s/%s", skuDetails.price, period)
        val content = getString(R.string.subscribe_rule2, trialDays.toString(), price)
        // Bolds only the price part. For a price "$4.99" and a cycle entry E, the text "$4.99/E"
        // is searched for in the rule text and spanned. If that text is missing or starts at index
        // 0, the plain string is returned.
        val index = content.indexOf(price)
        return if (index > 0) {
            SpannableString(content).also {
                it.setSpan(StyleSpan(Typeface.BOLD), index, index + price.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else {
            content
        }
    }

    private fun handleButtonFree(skuDetails: SkuDetails?) {
        skuDetails ?: return

        vipLayout?.tvPrice?.text = getRuleSpan(skuDetails)

        vipLayout?.btnTryFree?.setClickListener {
            purchase(skuDetails)
        }
    }

    private fun handleButtonSubscribe(skuDetails: SkuDetails?) {

    }

    override fun handlePurchasedFailed(result: BillingResult?) {
        super.handlePurchasedFailed(result)
        vipLayout?.progressBar?.visibility = View.GONE
    }

    /**
     * getOrNull keeps lists shorter than two entries from throwing; a missing second entry leaves
     * the free trial button unwired.
     */
    override fun handleSkuDetailsResponse(skuDetailsList: List<SkuDetails>?) {
        super.handleSkuDetailsResponse(skuDetailsList)
        handleButtonSubscribe(skuDetailsList?.getOrNull(0))
        handleButtonFree(skuDetailsList?.getOrNull(1))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowHelper.setEdgeToEdge(window)
        // The navigation bar colour is set only from API 27 (O_MR1) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            window.navigationBarColor = Color.WHITE
        }

        vipLayout = getLayout(this)
        setContentView(vipLayout)

        vipLayout?.btnClose?.setClickListener {
            finish()
        }

        vipLayout?.btnRestore?.setClickListener {
            restore()
        }

        vipLayout?.btnTerms?.setClickListener {
            openWebUrl(this, "https://cdn.example/inter-web/search-ques/terms.html")
        }


    }

    override fun purchase(skuDetails: SkuDetails?) {
        super.purchase(skuDetails)
        vipLayout?.progressBar?.visibility = View.VISIBLE
    }
}
