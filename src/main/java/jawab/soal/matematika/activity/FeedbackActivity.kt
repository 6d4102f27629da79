/*
 * Collects an email, a comment and optional screenshots, then submits them as feedback, with a
 * character counter shown against 240. Screenshots arrive through the base photo flow in
 * onPhotoGet and are held as Uris by the photo list view. On submit, appFeedback either calls
 * sendFeedback directly or first uploads every screenshot as a JPEG, then passes the comment,
 * tagged with the returned image URLs, to sendFeedback. Both network chains run on the io
 * scheduler, report back on the main thread and are bound to the activity lifecycle through
 * AutoDispose.
 */
package jawab.soal.matematika.activity

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.api.ApiFactory
import app.api.FeedbackApi
import com.evlazo.common.BaseModel
import com.evlazo.common.FileProviderUtils
import com.evlazo.common.ToastUtils
import com.evlazo.common.UriPathUtils
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import jawab.soal.matematika.R
import jawab.soal.matematika.view.PhotoRecyclerView
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import io.reactivex.schedulers.Schedulers
import search.NosFileResult
import util.buildSignature
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.random.Random

class FeedbackActivity : BasePhotoActivity() {

    private lateinit var etEmail: EditText
    private lateinit var etComment: EditText
    private lateinit var tvCommentSize: TextView
    private lateinit var btnSubmit: Button
    private lateinit var rvScreenshot: PhotoRecyclerView
    private lateinit var tvEmailTitle: TextView

    override val layoutId: Int = R.layout.activity_feedback

    override val toolbarTitleResId: Int = R.string.title_feedback

    override fun findViews() {
        rvScreenshot = findViewById(R.id.rv_screenshot)
        tvEmailTitle = findViewById(R.id.tv_email_title)
        etEmail = findViewById(R.id.et_email)
        etComment = findViewById(R.id.et_comment)
        tvCommentSize = findViewById(R.id.tv_comment_size)
        btnSubmit = findViewById(R.id.btn_submit)
    }

    override fun initControls(savedInstanceState: Bundle?) {
        supportActionBar?.setTitle(R.string.title_feedback)
        tvEmailTitle.visibility = View.VISIBLE
        etEmail.visibility = View.VISIBLE

        etComment.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            // Both the counter and the button read the field rather than s, and 240 appears only
            // in the counter text, since nothing here shortens the comment. Submit stays disabled
            // while the comment is empty, so deleting the last character turns it off again.
            override fun afterTextChanged(s: Editable?) {
                tvCommentSize.text = "${etComment.text.length}/240"
                btnSubmit.isEnabled = etComment.text.isNotEmpty()
            }
        })
        btnSubmit.setOnClickListener {
            appFeedback()
        }
        // Request code 2 means album and 1 means camera; onPhotoGet switches on the same numbers,
        // so the two places must change together.
        rvScreenshot.setOnAlbumSelect {
            chooseAlbum(2)
        }
        rvScreenshot.setOnCameraSelect {
            takePicture(1)
        }
    }

    override fun onPhotoGet(requestCode: Int, uri: Uri?, file: File?) {
        when (requestCode) {
            1 -> {
                // The camera yields a file, which is turned into a content Uri so that the list
                // holds only Uris, as on the album path.
                val photoUri = FileProviderUtils.createFileUri(this, null, file)
                rvScreenshot.addImage(photoUri)
            }

            2 -> {
                rvScreenshot.addImage(uri)
            }

            else -> {}
        }
    }

    private fun appFeedback() {
        if (rvScreenshot.list.isEmpty()) {
            sendFeedback(etEmail.text.toString(), etComment.text.toString())
            return
        }
        // Each screenshot becomes one upload; a screenshot whose bitmap cannot be loaded maps to
        // null and is dropped by filterNotNull. Loading and compressing run here on the calling
        // thread while the list is built, before subscribeOn takes effect.
        val singles = rvScreenshot.list.map { uri ->
            val bitmap = UriPathUtils.loadScaledBitmap(baseContext, uri) ?: return@map null
            // Without a resolvable path, the part is named with a random number, such as
            // 12345.jpg.
            val filePath = UriPathUtils.getPathFromUri(uri) ?: "${Random.nextInt()}.jpg"
            // Each upload takes its own timestamp, and the t and sign parts below are both derived
            // from this one value.
            val timeStamp = System.currentTimeMillis()

            val builder = MultipartBody.Builder().apply {
                setType(MultipartBody.FORM)
                val contentType = "multipart/form-data".toMediaType()
                val outputStream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 65, outputStream)
                val byteArray = outputStream.toByteArray()
                val requestBody = byteArray.toRequestBody(contentType) // 创建RequestBody
                addFormDataPart("file", filePath, requestBody)
                addFormDataPart("product", "interqsearch")
                addFormDataPart("client", "android")
                addFormDataPart("useHttps", "true")
                addFormDataPart("useCdn", "true")
                addFormDataPart("t", timeStamp.toString())
                addFormDataPart("sign", buildSignature(timeStamp))
            }

            val request: RequestBody = builder.build()
            val single = ApiFactory.createService(FeedbackApi::class.java, "https://feedback.example")
                .uploadImage(request)
            // Each Single is turned into an Observable so that the zip over the list can take
            // them.
            single.toObservable()
        }.filterNotNull()

        // Waits for all uploads and appends the uploaded image URLs to the comment
        Observable.zip(singles) { array ->
            val urls = array.map { (it as BaseModel<NosFileResult>).data?.url }
            "[oimage:" + urls.joinToString(",") + "]"
        }
            // No loadable screenshot leaves zip nothing to emit; the comment then goes alone.
            .defaultIfEmpty("")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe({
                // The tag is appended right after the comment text, so with two uploads "Nice app"
                // becomes "Nice app[oimage:a,b]". If any upload fails, the error branch runs
                // instead, and no feedback is sent.
                sendFeedback(etEmail.text.toString(), etComment.text.toString() + it)
            }, { error ->
                ToastUtils.showShortToast(R.string.image_upload_failed)
            })
    }

    /**
     * Platform and type are the same for every submission; any image tag is already inside
     * comment.
     */
    private fun sendFeedback(email: String, comment: String) {
        ApiFactory.createService(FeedbackApi::class.java, "https://feedback.example")
            .submitFeedback(
                email = email,
                content = comment,
                platform = "interqsearch",
                type = "2"
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe({
                // Only success closes the screen; on error the entered text stays, and submitting
                // again starts the whole flow over, uploads included.
                ToastUtils.showShortToast(R.string.feedback_success)
                finish()
            }, { error ->
                ToastUtils.showShortToast(R.string.feedback_error)
            })
    }
}
