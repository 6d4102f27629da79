/*
 * Drives the work that follows a successful account login: it reports the login, waits for remote
 * config to be fetched, adds an invite record, uploads the user's chosen profile options and then
 * reads the profile back. Each network step runs on the IO scheduler and continues on the main
 * thread. The invite and upload steps move on whether they succeed or fail, so neither failure
 * stops the chain. Login errors and SSO completion are only forwarded to the LoginCallback, and
 * the FlowCallback hears the final outcome through the ResultCallback given to the profile fetch
 * handlers.
 */
package login

import app.api.ApiFactory
import app.api.ProfileApi
import app.inviter.InviterHolder
import app.remoteconfig.RemoteConfigHolder
import com.evlazo.common.ToastUtils
import com.youdao.ydaccount.internet.LoginException
import com.youdao.ydaccount.login.YDLoginManager
import com.youdao.ydaccount.login.YDUserManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jawab.soal.matematika.R
import jawab.soal.matematika.UGotItApplication
import org.json.JSONObject
import search.ProfileFetchErrorHandler
import search.ProfileFetchSuccessHandler
import search.ResultCallback
import search.UserSession

/**
 * 登录流程控制器
 * 登录成功后依次添加邀请、上传并获取配置选项
 */
class LoginFlow(
    private val loginType: YDLoginManager.LoginType,
    private val callback: LoginCallback?,
    private val listener: FlowCallback?
) : YDLoginManager.LoginListener<String> {

    /**
     * The LoginCallback is told first; the invite step is registered as a remote config fetch
     * listener, so it runs only after that fetch succeeds.
     */
    override fun onSuccess(response: String) {
        callback?.onLoginSuccess(response, getLoginTypeName())

        // 序列化所有异步操作
        RemoteConfigHolder.addFetchSuccessListener { snapshot ->
            // 配置获取成功后，添加邀请
            val inviteApi = ApiFactory.createVipApi()
            // A missing inviter id or country is sent as an empty string.
            val inviterId = InviterHolder.inviterId.orEmpty()

            val inviterCountry = InviterHolder.inviterCountry.orEmpty()

            val rewardN1 = InviterHolder.inviterRewardN1
            val rewardN2 = InviterHolder.inviterRewardN2
            val rewardN3 = InviterHolder.inviterRewardN3
            // Read inside the listener, so the value comes from the remote config whose fetch this
            // step waits for.
            val ucReward = RemoteConfigHolder.getIntValue("newuser_ucreward")
            val addInviteTask = inviteApi.addInvite(inviterId, inviterCountry, rewardN1, rewardN2, rewardN3, ucReward, 1)

            addInviteTask.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    // 无论成功与否都上传配置选项
                    { _ -> uploadProfileOptions() },
                    { _ -> uploadProfileOptions() },
                )
        }
    }

    
    /**
     * Builds a JSON body from the session's country code, grade and identity, leaving out each
     * value that is null or empty; for example an empty country code with grade "7" gives
     * {"option_grade":"7"}.
     */
    private fun uploadProfileOptions() {
        val (countryParam, gradeParam, identifyParam) = Triple(
            UserSession.country.code,
            UserSession.grade,
            UserSession.identify
        )

        val updateBody = JSONObject().apply {
            countryParam.takeIf { it.isNotEmpty() }?.let { put("option_country", it) }
            gradeParam?.takeIf { it.isNotEmpty() }?.let { put("option_grade", it) }
            identifyParam?.takeIf { it.isNotEmpty() }?.let { put("option_courseworkIdentity", it) }
        }

        // With nothing to upload, the set call is skipped and the chain goes straight to the
        // fetch.
        if (updateBody.length() > 0) {
            val profileApi = ApiFactory.createService(
                ProfileApi::class.java,
                "https://api.example/"
            )
            val ydUserManager = YDUserManager.getInstance(UGotItApplication.instance)
            val uid = ydUserManager.getUserId()
            // The body is passed as a JSON string built from the object above.
            val setTaskResult = profileApi.setBatch(
                uid,
                updateBody.toString()
            ).subscribeOn(Schedulers.io())
            setTaskResult.observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    // 无论成功与否都获取配置选项
                    { _ -> fetchProfileOptions() },
                    { _ -> fetchProfileOptions() },
                )
        } else {
            fetchProfileOptions()
        }
    }
    
    /**
     * Requests the six listed profile fields for the current user and reports the outcome to the
     * FlowCallback.
     */
    private fun fetchProfileOptions() {
        val resultCallback = object : ResultCallback {
            // onResult maps to failure and onFinished to success; which of them runs for each
            // response is decided by the two profile fetch handlers.
            override fun onResult(result: String) {
                listener?.onFailure()
            }

            override fun onFinished() {
                // The success toast is shown before the listener is told.
                ToastUtils.showLongToast(R.string.str_login_success)
                listener?.onSuccess()
            }
        }

        // When the application instance is null, nothing is requested and the FlowCallback is
        // never called.
        UGotItApplication.instance?.let { app ->
            val ydUserManager = YDUserManager.getInstance(app)
            val profileApi = ApiFactory.createService(
                ProfileApi::class.java,
                "https://api.example/"
            )

            val uid = ydUserManager.getUserId()
            val options = "[\"nickname\",\"option_avatar\",\"option_country\",\"option_courseworkIdentity\",\"option_grade\",\"option_focus\"]"
            profileApi.getBatch(uid, options).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    ProfileFetchSuccessHandler(resultCallback),
                    ProfileFetchErrorHandler(resultCallback)
                )
        }
    }
    
    override fun onSSOComplete() {
        callback?.onSSOComplete()
    }

    /**
     * Errors and SSO completion are only forwarded; they do not start the post-login chain.
     */
    override fun onError(exception: LoginException) {
        callback?.onLoginError(exception, getLoginTypeName())
    }

    /**
     * Maps the login type to the name passed with LoginCallback results; any other type, such as
     * PHONE_OVERSEAS, gives an empty string.
     */
    fun getLoginTypeName(): String {
        return when (loginType) {
            YDLoginManager.LoginType.PHONE -> "Phone"
            YDLoginManager.LoginType.GOOGLE -> "Google"
            YDLoginManager.LoginType.FACEBOOK -> "Facebook"
            else -> ""
        }
    }
}
