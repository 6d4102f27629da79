/*
 * Shows the signed-in user's avatar, nickname, identity, grade and subjects, all read from
 * UserSession when the screen is set up, and lets each of them be edited. The nickname, identity,
 * grade and subject dialogs pass the choice to a handler object that receives this activity.
 * Picking an avatar starts the camera (request 1) or the album (request 2). The result comes back
 * through onPhotoGet, which decodes, compresses and uploads the picture as a multipart form, then
 * stores the returned URL and sends it to the server through updateProfile. initControls uses the
 * lateinit views, so findViews must have assigned them first. Logout clears cookies, the account
 * and the session fields, then finishes with a logged-out result.
 */
package jawab.soal.matematika.activity

import analytics.AnswerAnalytics
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.api.ApiFactory
import app.api.FeedbackApi
import app.api.ProfileApi
import com.bumptech.glide.Glide
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.evlazo.common.FileProviderUtils
import com.evlazo.common.PrefsUtils
import com.evlazo.common.UriPathUtils
import com.youdao.ydaccount.login.YDUserManager
import app.dialog.ButtonEnableWatcher
import app.dialog.SingleChoiceDialog
import jawab.soal.matematika.R
import jawab.soal.matematika.UGotItApplication
import jawab.soal.matematika.dialog.PhotoSelectDialog
import jawab.soal.matematika.view.ProfileView
import search.Country
import search.UserSession
import util.buildSignature
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import kotlin.random.Random
import java.io.ByteArrayOutputStream
import java.io.File

class ProfileActivity : BasePhotoActivity() {

    private lateinit var ivAvatar: ImageView
    lateinit var profileNickname: ProfileView
    lateinit var profileIdentity: ProfileView
    lateinit var profileGrade: ProfileView
    lateinit var profileExam: ProfileView
    private lateinit var clAvatar: LinearLayout
    private lateinit var btnLogout: Button
    private lateinit var progressBar: ProgressBar

    override val layoutId: Int
        get() = R.layout.activity_profile

    override val toolbarTitleResId: Int
        get() = R.string.base_topbar_profile

    override fun findViews() {
        ivAvatar = findViewById(R.id.iv_avatar)
        profileNickname = findViewById(R.id.profile_nickname)
        profileIdentity = findViewById(R.id.profile_identity)
        profileGrade = findViewById(R.id.profile_grade)
        profileExam = findViewById(R.id.profile_exam)
        clAvatar = findViewById(R.id.cl_avatar)
        btnLogout = findViewById(R.id.btn_logout)
        progressBar = findViewById(R.id.pb_loading_bar)
    }

    override fun initControls(savedInstanceState: Bundle?) {
        // 设置头像、昵称、身份、年级、学科
        val avatar = UserSession.avatar
        // The default user icon shows until Glide has loaded the stored avatar into the view.
        Glide.with(ivAvatar.context).load(avatar).placeholder(R.drawable.user_icon_default).into(ivAvatar)

        profileNickname.setProfile(UserSession.nickname)
        profileIdentity.setProfile(UserSession.identify)
        profileGrade.setProfile(UserSession.grade)
        profileExam.setProfile(UserSession.exam)

        // 点击个人照片
        clAvatar.setOnClickListener {
            // The request codes 1 and 2 given here are the ones onPhotoGet switches on.
            val selectDialog = PhotoSelectDialog(this).apply {
                onCameraSelect = { takePicture(1) }
                onAlbumSelect = { chooseAlbum(2) }
            }
            selectDialog.show()
        }

        // 修改昵称
        profileNickname.onEditListener = {
            val nickname = UserSession.nickname
            // Checks the name, then updates the session, the persisted user, the view and the
            // server, in that order.
            val onNameConfirmed: (String) -> Unit = NicknameChangeHandler(this@ProfileActivity)
            val dialog = Dialog(this@ProfileActivity)
            dialog.setContentView(R.layout.dialog_input_name)
            dialog.findViewById<TextView>(R.id.tv_dialog_title).setText(R.string.title_nickname_dialog)
            val confirmButton = dialog.findViewById<Button>(R.id.btn_confirm)
            val editText = dialog.findViewById<EditText>(R.id.et_input)
            editText.setText(nickname ?: "")
            editText.addTextChangedListener(ButtonEnableWatcher(confirmButton, editText))
            dialog.findViewById<Button>(R.id.btn_cancel).setOnClickListener { dialog.dismiss() }
            confirmButton.setOnClickListener {
                // The raw text goes to the handler untrimmed, and the dialog closes only after the
                // handler returns.
                onNameConfirmed(editText.text.toString())
                dialog.dismiss()
            }
            dialog.show()
        }

        // 修改身份
        profileIdentity.onEditListener = {
            val identityArray = resources.getStringArray(R.array.IdentityArray)
            SingleChoiceDialog.showSingleChoice(
                this@ProfileActivity,
                R.string.title_identity_dialog,
                identityArray,
                IdentitySelectionHandler(identityArray, this@ProfileActivity)
            )
        }
        // 修改年级
        profileGrade.onEditListener = {
            val arrayId =
                UserSession.getArrayId(this@ProfileActivity, "GradeArray")
            val grades = resources.getStringArray(arrayId)
            SingleChoiceDialog.showSingleChoice(
                this@ProfileActivity,
                R.string.title_grade_dialog,
                grades,
                GradeSelectionHandler(grades, this@ProfileActivity)
            )
        }
        // 修改学科
        profileExam.onEditListener = {
            val subjectArray = resources.getStringArray(R.array.SubjectArray)
            val checkedArray = Array(subjectArray.size) { false }
            val examList = UserSession.exam?.split(",")
            if (examList != null) {
                // A subject is checked only on an exact match. With exam "Math,Physics" and
                // subjects [Math, Chemistry, Physics], the result is [true, false, true]. A stored
                // value with spaces after the commas would not match. A null exam leaves every box
                // unchecked.
                for (i in subjectArray.indices) {
                    checkedArray[i] = examList.indexOf(subjectArray[i]) >= 0
                }
            }

            val builder = AlertDialog.Builder(this@ProfileActivity)
            builder.setTitle(R.string.title_subject_dialog)
            builder.setMultiChoiceItems(
                subjectArray,
                checkedArray.toBooleanArray(),
                DialogInterface.OnMultiChoiceClickListener { _, which, isChecked ->
                    checkedArray[which] = isChecked
                }
            )
            builder.setNegativeButton(R.string.btn_cancel) { _, _ -> }
            builder.setPositiveButton(R.string.CONFIRM) { _, _ -> }
            val dialog = builder.create()
            dialog.show()

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                // Joins the checked subjects, e.g. Math and Physics become "Math,Physics", saves
                // and uploads them. With none checked, an empty string is stored and sent.
                FocusSummaryAction(subjectArray, checkedArray, this@ProfileActivity).invoke()
                // The positive button's listener was replaced after show(), which drops the
                // builder's automatic dismiss, so the dialog is closed here by hand.
                dialog.dismiss()
                // The label is read from UserSession.exam after FocusSummaryAction has run.
                AnswerAnalytics.logEvent(ANALYTICS_ASKSBJ_CONFIRM, eventLabel = UserSession.exam)
            }
        }
        // 退出登录
        btnLogout.setOnClickListener {
            CookieManager.getInstance().removeAllCookie()
            YDUserManager.getInstance(UGotItApplication.instance).clear()
            UserSession.nickname = null
            UserSession.user.nickname = null
            UserSession.saveUser()
            UserSession.avatar = null
            UserSession.user.avatar = null
            UserSession.saveUser()
            UserSession.identify = null
            UserSession.grade = null
            // The user's country is copied to the "country" preference before the session country
            // is reset to Country.EMPTY below.
            PrefsUtils.putStringPref(
                "country",
                UserSession.user.country
            )
            UserSession.country = Country.EMPTY
            // Removes the "user_info" key from the "user_info" preferences. If getPrefs returns
            // null, the safe calls skip the removal.
            PrefsUtils.getPrefs("user_info")?.edit()?.remove("user_info")
                ?.apply()

            // 存在 Facebook 登录凭证时退出 Facebook 登录
            if (AccessToken.getCurrentAccessToken() != null) {
                // Facebook logout runs only when a current access token exists.
                LoginManager.getInstance().logOut()
            }
            // This result code tells the calling screen that the user has logged out.
            setResult(SettingsActivity.RESULT_LOGGED_OUT)
            finish()
        }
    }

    @SuppressLint("AutoDispose")
    override fun onPhotoGet(requestCode: Int, uri: Uri?, file: File?) {
        var mUri = uri
        var newPath: String? = null

        // Request 1 (camera) takes the captured file's path and builds a content URI for that
        // file. Request 2 (album) keeps the incoming uri with no path. Any other code clears the
        // URI, so the method returns at the null check.
        when (requestCode) {
            1 -> {
                newPath = file?.path
                mUri = FileProviderUtils.createFileUri(this, null, file)
            }
            2 -> Unit
            else -> {
                newPath = null
                mUri = null
            }
        }
        if (mUri == null) {
            // 无数据，无需更新
            return
        }

        // If decoding yields no bitmap, the method returns before anything is uploaded or shown.
        val bitmap = UriPathUtils.decodeRotatedBitmap(this, mUri, newPath, 720)
            ?: // 无数据，无需更新
            return

        // When no path can be read from the URI, a random name such as "-1843201.jpg" is used. The
        // number can be negative because nextInt covers the full Int range.
        var fileName = UriPathUtils.getPathFromUri(mUri)
        if (fileName == null) {
            fileName = "${Random.nextInt()}.jpg"
        }

        val currentTimeMillis = System.currentTimeMillis()
        val multipartBody = MultipartBody.Builder().let {
            it.setType(MultipartBody.FORM)
            val mediaType = "multipart/form-data".toMediaType()
            val stream = ByteArrayOutputStream()
            // The bitmap is compressed to JPEG at quality 65 in memory, and those bytes become the
            // "file" form part.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 65, stream)
            val bytes = stream.toByteArray()
            it.addPart(
                MultipartBody.Part.createFormData(
                    "file",
                    fileName,
                    bytes.toRequestBody(mediaType)
                )
            )
            it.addFormDataPart("product", "YOUR_PRODUCT_ID")
            it.addFormDataPart("client", "android")
            it.addFormDataPart("useHttps", "true")
            it.addFormDataPart("useCdn", "true")
            // "t" and "sign" are built from the same timestamp, so the signature matches the sent
            // time.
            it.addFormDataPart("t", currentTimeMillis.toString())
            it.addFormDataPart("sign", buildSignature(currentTimeMillis))
            it.build()
        }

        // The progress bar is shown here and hidden again in both the success and the error
        // callbacks.
        progressBar.visibility = View.VISIBLE
        val uploadSingle = ApiFactory.createService(FeedbackApi::class.java, "https://upload.example").uploadImage(
            multipartBody
        )
            .subscribeOn(Schedulers.io())
        // The upload runs on the IO scheduler and its result is delivered on the main thread,
        // because the callbacks touch views.
        uploadSingle.observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                progressBar.visibility = View.GONE
                val data = it.data
                // If the response has no data or no url, only the progress bar is hidden. The
                // avatar, the session and the server stay unchanged.
                if (data != null) {
                    val url = data.url
                    if (url != null) {
                        // The locally decoded bitmap is shown directly, without loading the new
                        // URL.
                        ivAvatar.setImageBitmap(bitmap)
                        UserSession.avatar = url
                        UserSession.user.avatar = url
                        UserSession.saveUser()
                        AnswerAnalytics.logEvent("profile_changeAvatar")
                        // The new avatar URL is sent under the key "option_avatar".
                        updateProfile("option_avatar", url)
                    }
                }
            }, {
                progressBar.visibility = View.GONE
                it.printStackTrace()
            })
    }

    @SuppressLint("AutoDispose")
    fun updateProfile(key: String, value: String) {
        // Result 101 is set before the request starts, so the caller receives it even if the call
        // fails or the screen closes first. A successful response sets it again.
        setResult(101)
        val profileSingle = ApiFactory.createService(ProfileApi::class.java, "https://question.example/").setText(
            userId = YDUserManager.getInstance(baseContext).userId,
            key = key,
            value = value
        ).subscribeOn(Schedulers.io())
        // Failures go to RxJava's ERROR_CONSUMER, and the user sees no message about them.
        profileSingle.observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.isSuccess) setResult(101)
            }, Functions.ERROR_CONSUMER)
    }

    companion object {
        const val ANALYTICS_ASKSBJ_CONFIRM = "profile_changeSubject"
    }
}
