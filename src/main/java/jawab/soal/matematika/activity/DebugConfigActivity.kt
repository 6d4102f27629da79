/*
 * Shows a debug settings screen whose four switches start from the DebugSettings flags. Each
 * toggle writes its flag back, and it updates DebugSettings.store and a boolean preference only
 * when the stored value differs. findViews has to run before initControls, because initControls
 * reads the lateinit switches, which throw if they are still unassigned. onClick branches on the
 * view id to flip the enabled/disabled pair, ask the VIP API to delete an invite record for the
 * current user, clear the app's data through a shell command, or open MoreDebugConfigActivity.
 */
package jawab.soal.matematika.activity

import analytics.AnswerAnalytics
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.api.ApiFactory
import util.startActivityNoAnimation
import com.google.android.material.switchmaterial.SwitchMaterial
import com.evlazo.common.BaseModel
import com.evlazo.common.DeviceUtils
import com.evlazo.common.PrefsUtils
import com.evlazo.common.ToastUtils
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.youdao.ydaccount.login.YDUserManager
import debug.DebugSettings
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jawab.soal.matematika.R
import kotlin.concurrent.thread

class DebugConfigActivity : BaseActivity() {

    private lateinit var serverSwitch: SwitchMaterial

    private lateinit var logSwitch: SwitchMaterial

    private lateinit var loginPrefix: SwitchMaterial

    private lateinit var lockMask: SwitchMaterial

    private lateinit var toolbarTitle: TextView

    override val layoutId: Int = R.layout.activity_debug_config

    override fun findViews() {
        serverSwitch = findViewById(R.id.server_switch)
        logSwitch = findViewById(R.id.log_switch)
        loginPrefix = findViewById(R.id.login_no_prefix)
        lockMask = findViewById(R.id.lock_photo_mask)
        toolbarTitle = findViewById(R.id.toolbar_title)
    }

    override fun initControls(savedInstanceState: Bundle?) {
        toolbarTitle.text = "测试设置"
        // isChecked is seeded before any listener is attached, so these initial assignments do not
        // fire the handlers below or write preferences.
        serverSwitch.isChecked = DebugSettings.server
        logSwitch.isChecked = DebugSettings.log
        loginPrefix.isChecked = DebugSettings.phonePrefix
        lockMask.isChecked = DebugSettings.lockMask

        serverSwitch.setOnCheckedChangeListener { _, isChecked ->
            DebugSettings.server = isChecked
            val store = DebugSettings.store
            // Comparing with the store skips redundant writes. If store.server is already true and
            // the switch turns on, only DebugSettings.server is assigned and no preference is
            // written.
            if (store.server != isChecked) {
                store.server = isChecked
                PrefsUtils.putBooleanPref("debug_server", isChecked)
            }
        }
        logSwitch.setOnCheckedChangeListener { _, isChecked ->
            DebugSettings.log = isChecked
            // The log switch also drives analytics debug output, so the change takes effect at
            // once without a restart.
            AnswerAnalytics.debugEnabled = isChecked
            val store = DebugSettings.store
            if (store.log != isChecked) {
                store.log = isChecked
                PrefsUtils.putBooleanPref("debug_log", isChecked)
            }
        }
        loginPrefix.setOnCheckedChangeListener { _, isChecked ->
            DebugSettings.phonePrefix = isChecked
            val store = DebugSettings.store
            if (store.phonePrefix != isChecked) {
                store.phonePrefix = isChecked
                PrefsUtils.putBooleanPref("debug_phone_prefix", isChecked)
            }
        }
        lockMask.setOnCheckedChangeListener { _, isChecked ->
            DebugSettings.lockMask = isChecked
            val store = DebugSettings.store
            if (store.lockMask != isChecked) {
                store.lockMask = isChecked
                PrefsUtils.putBooleanPref("debug_lock_mask", isChecked)
            }
        }
    }

    /**
     * Branches on the clicked view's id; ids not listed here fall through the when and do nothing.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.enable -> {
                // Both flags are written together as an opposite pair, so after either button they
                // never read the same value.
                DebugSettings.enabled = true
                DebugSettings.disabled = false
                ToastUtils.showShortTextToast("开启成功")
                return
            }
            R.id.disable -> {
                DebugSettings.enabled = false
                DebugSettings.disabled = true
                ToastUtils.showShortTextToast("关闭成功")
                return
            }
            R.id.submit_test_info -> {
                // Sends the logged-in user id, a fixed client string, the device model, the device
                // id and the constant 1. The request runs on the io scheduler and the result is
                // handled on the main thread. AutoDispose ends the subscription with this
                // activity's lifecycle, so no toast appears after it is gone.
                ApiFactory.createVipApi()
                    .deleteInviteUser(
                        YDUserManager.getInstance(baseContext).userId, "interqsearch.1.9.5.android", DeviceUtils.getDeviceModel(),
                        DeviceUtils.getDeviceId(), 1
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable<BaseModel<String>>(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe({ result: BaseModel<String> ->
                        if (result.isSuccess()) {
                            ToastUtils.showShortTextToast("删除成功")
                        } else {
                            ToastUtils.showShortTextToast("删除失败, 请检查网络")
                        }
                    }) { throwable: Throwable? -> ToastUtils.showShortTextToast("删除失败, 请检查网络") }
                // A failed response and a thrown error both show the same failure toast.
                return
            }
            R.id.clear_app_data -> {
                // Wipes this app's data through the package manager shell command
                thread {
                    // exec runs on a separate thread, and the returned Process is neither awaited
                    // nor checked.
                    Runtime.getRuntime().exec("pm clear $packageName")
                }
                return
            }
            // This is the last branch, so it needs no return to keep it from reaching other cases.
            R.id.goto_more_debug_config -> startActivityNoAnimation(
                MoreDebugConfigActivity::class.java
            )
        }
    }
}
