/*
 * Shared fixture for the ad tests. AdHostActivity supplies a themed screen with a native
 * container. AdTest builds such screens, runs the main looper, and writes placement configs as
 * one-element JSON arrays. serve overrides Firebase remote values for a key and first remembers
 * the key's previous value, so reset can put it back. The other helpers set VIP status and the
 * search count, and search the view tree for the full-screen ad's close button.
 */
package ads

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.remoteconfig.RemoteConfigHolder
import app.subscription.SubscriptionModel
import app.subscription.VipManager
import com.anythink.core.api.StandInFullScreenAd
import com.evlazo.common.PrefsUtils
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.evlazo.topon.loader.PendingLoaderRegistry
import jawab.soal.matematika.R
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

/** A plain screen holding a native ad container, as the result pages have. */
class AdHostActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate; host() runs setup, so the container exists before a test uses it.
     */
    lateinit var nativeContainer: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        // The AppCompat theme has to be applied before super.onCreate builds the window decor.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        nativeContainer = FrameLayout(this)
        setContentView(nativeContainer)
    }
}

object AdTest {
    /**
     * Each served key's value from before its first serve, kept for reset.
     */
    private val defaults = mutableMapOf<String, String>()

    /**
     * setup drives the activity through create, start and resume, so it is on screen.
     */
    fun host(): AdHostActivity = Robolectric.buildActivity(AdHostActivity::class.java).setup().get()

    fun idle() = ShadowLooper.idleMainLooper()

    /** One placement config of the shape the ad_* remote keys hold, with everything open. */
    fun config(space: String, format: String, vararg rules: Pair<String, Any>): String {
        // linkedMapOf keeps this key order in the JSON; the placement id is the format with a
        // prefix, for example standin_interstitial.
        val values = linkedMapOf<String, Any>(
            "space" to space, "switch" to true, "ad_format" to format, "mediation" to "topon",
            "placement_id" to "standin_$format"
        )
        // rules are put after the open defaults, so "switch" to false replaces true.
        values.putAll(rules)
        // Wrapped in brackets: the ad keys hold an array with one object per space.
        return "[" + Gson().toJson(values) + "]"
    }

    /** Serves the remote ad config key with this value, as a fetch would. */
    fun serve(key: String, value: String) {
        // getOrPut stores only the first value seen, so serving one key twice still restores the
        // app's own default.
        defaults.getOrPut(key) { RemoteConfigHolder.getString(key) }
        FirebaseRemoteConfig.getInstance().setValueForTest(key, value)
        // The cached spaces are dropped so the next load reads the new value.
        AdLoader.adSpaceCache.clear()
    }

    fun makeVip(untilMillis: Long) {
        // Only expireTime is set; Gson leaves every other field at its default.
        VipManager.currentModel = Gson().fromJson("{\"expireTime\":$untilMillis}", SubscriptionModel::class.java)
    }

    fun setTotalSearches(count: Int) = PrefsUtils.putIntPref(count, "total_search_count")

    /** Back to the app's own remote defaults, no VIP, no searches and no cached ad state. */
    fun reset() {
        // Puts back every served key, then forgets them so the next test starts clean.
        defaults.forEach { (key, value) -> FirebaseRemoteConfig.getInstance().setValueForTest(key, value) }
        defaults.clear()
        AdLoader.adSpaceCache.clear()
        // Drops preload entries that a test may have left pending.
        PendingLoaderRegistry.pendingLoaders.clear()
        VipManager.currentModel = null
        setTotalSearches(0)
    }

    /** The stand-in's full-screen ad's close button over the activity, if one shows. */
    fun fullScreenAdClose(activity: AppCompatActivity): View? =
        find(activity.window.decorView) { it.contentDescription == StandInFullScreenAd.CLOSE }

    /**
     * Depth-first and pre-order: the view itself is checked before its children, and the first
     * match wins; returns null when nothing matches.
     */
    fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }
}
