package jawab.soal.matematika.activity

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.api.ApiFactory
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.evlazo.common.DeviceUtils
import com.evlazo.common.ToastUtils
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.youdao.ydaccount.login.YDUserManager
import app.device.DeviceInfo
import app.inviter.InviterHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jawab.soal.matematika.R
import jawab.soal.matematika.fragment.DebugConfigDetailFragment
import jwt.JwtTokenProvider
import app.remoteconfig.RemoteConfigHolder

class MoreDebugConfigActivity : BaseActivity() {

    override val layoutId: Int
        get() = R.layout.activity_more_debug_info

    private lateinit var tvImei: TextView

    private lateinit var tvUserId: TextView

    private lateinit var tvVersion: TextView

    private lateinit var tvInviteInfo: TextView

    private lateinit var toolbarTitle: TextView

    private val clipManager: ClipboardManager by lazy {
        getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    /**
     * Created once on first use and reused for every successful fetch.
     */
    private val detailFragment: DebugConfigDetailFragment by lazy {
        DebugConfigDetailFragment()
    }

    @SuppressLint("SetTextI18n")
    override fun initControls(savedInstanceState: Bundle?) {
        toolbarTitle.text = "更多信息"
        tvImei.text = "imei: ${DeviceUtils.getDeviceId()}"
        tvUserId.text = "userId: ${YDUserManager.getInstance(baseContext).userId}"
        // If packageInfo is null, this shows "null null".
        tvVersion.text = "${DeviceInfo.packageInfo?.versionName} ${DeviceInfo.packageInfo?.versionCode}"
        tvInviteInfo.text = "inviterId: ${InviterHolder.inviterId}, country: ${InviterHolder.inviterCountry}, " +
                "rewardN1: ${InviterHolder.inviterRewardN1}, rewardN2: ${InviterHolder.inviterRewardN2}, " +
                "rewardN3: ${InviterHolder.inviterRewardN3}"
    }

    /**
     * The lateinit views are assigned only here; reading one before this runs throws
     * UninitializedPropertyAccessException.
     */
    override fun findViews() {
        toolbarTitle = findViewById(R.id.toolbar_title)
        tvImei = findViewById(R.id.tv_imei)
        tvUserId = findViewById(R.id.tv_userId)
        tvVersion = findViewById(R.id.tv_version_code)
        tvInviteInfo = findViewById(R.id.tv_invite_info)
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.fetch_config -> {
                val config = RemoteConfigHolder.config
                config
                    .fetchAndActivate()
                    .addOnCompleteListener { task ->
                        onFetchComplete(config, this, task)
                    }

            }
            R.id.push_jwt -> {
                // Fetching runs on io and the result returns on the main thread; isSuccess counts as
                // success. AutoDispose drops the subscription when the activity's lifecycle ends,
                // so no toast follows a destroyed screen.
                JwtTokenProvider.fetchToken { token ->
                    ApiFactory.createVipApi()
                        .pushInvite(token, 1)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .`as`(
                            AutoDispose.autoDisposable(
                                AndroidLifecycleScopeProvider.from(this)
                            )
                        )
                        .subscribe(
                            { ToastUtils.showShortTextToast("推送jiawtoken通道：${if (it.isSuccess()) "成功" else "失败，${it.message}"}") },
                            { ToastUtils.showShortTextToast("推送jiawtoken通道失败，${it.message}") }
                        )
                }
            }
            // Copy the shown text without its "userId: " prefix
            R.id.tv_userId -> clipData(tvUserId.text.subSequence(8,
                tvUserId.text.length).toString())
            // Copy the shown text without its "imei: " prefix
            R.id.tv_imei -> clipData(tvImei.text.subSequence(6,
                tvImei.text.length).toString())
            // Unlike the two copies above, the whole text is copied, labels included.
            R.id.tv_invite_info -> clipData(tvInviteInfo.text.toString())
        }
    }

    private fun clipData(content: String) {
        clipManager.setPrimaryClip(ClipData.newPlainText("Label", content))
        ToastUtils.showShortTextToast("复制成功")
    }

    companion object {

        /**
         * Kept in the companion object, so the activity is passed in explicitly.
         */
        private fun onFetchComplete(
            firebaseConfig: FirebaseRemoteConfig,
            activity: MoreDebugConfigActivity,
            task: Task<*>
        ) {
            if (task.isSuccessful) {
                val bundle = Bundle()
                // HashMap is used because putSerializable needs a Serializable value; each key
                // maps to its value's string form.
                val map = HashMap<String, String>()
                for (entry in firebaseConfig.all.entries) map[entry.key] = entry.value.asString()
                bundle.putSerializable("data", map)
                activity.detailFragment.arguments = bundle
                val transaction = activity.supportFragmentManager.beginTransaction()
                // The fragment is one reused instance, so an added copy is removed in the same
                // transaction before being added again, always under the same tag (a fragment's
                // tag cannot change).
                if (activity.detailFragment.isAdded) {
                    transaction.remove(activity.detailFragment)
                }
                // The fetch listener can fire after the activity has saved its state, where a
                // plain commit would throw; this commit accepts losing the change instead, and
                // runs at once, so the next fetch sees isAdded as it is.
                transaction.add(activity.detailFragment,
                    "config_detail").commitNowAllowingStateLoss()
                ToastUtils.showShortTextToast("拉取成功")
            } else {
                ToastUtils.showShortTextToast("拉取失败")
            }
        }

    }
}
