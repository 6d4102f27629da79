/*
 * Screen for reporting a wrong answer. The user writes a comment, may attach screenshots from the
 * album or camera, and submits. On submit, the question id, image URL and type are read from the
 * launching intent. Each screenshot is scaled, JPEG-compressed and Base64-encoded, and a
 * QuestionId event is posted on EventBus. The upload call then runs on an IO thread and reports
 * back on the main thread. Success closes the screen; failure only shows a toast.
 */
package jawab.soal.matematika.activity

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import app.api.ApiFactory
import com.evlazo.common.FileProviderUtils
import com.evlazo.common.ToastUtils
import com.evlazo.common.UriPathUtils
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jawab.soal.matematika.R
import jawab.soal.matematika.view.PhotoRecyclerView
import question.QuestionId
import java.io.ByteArrayOutputStream
import java.io.File
import org.greenrobot.eventbus.EventBus

class WrongContentActivity : BasePhotoActivity() {
    private lateinit var rvScreenshot: PhotoRecyclerView
    private lateinit var rlEmail: RelativeLayout
    private lateinit var tvEmailTitle: TextView
    private lateinit var etEmail: EditText
    private lateinit var etComment: EditText
    /**
     * Shows the current comment length against 240, e.g. "12/240".
     */
    private lateinit var tvCommentSize: TextView
    private lateinit var btnSubmit: Button

    override val layoutId: Int = R.layout.activity_wrong_content

    override val toolbarTitleResId: Int = R.string.tv_error

    override fun findViews() {
        rvScreenshot = findViewById(R.id.rv_screenshot)
        rlEmail = findViewById(R.id.rl_email)
        tvEmailTitle = findViewById(R.id.tv_email_title)
        etEmail = findViewById(R.id.et_email)
        etComment = findViewById(R.id.et_comment)
        tvCommentSize = findViewById(R.id.tv_comment_number)
        btnSubmit = findViewById(R.id.btn_submit)
    }

    override fun initControls(bundle: Bundle?) {
        // The email row and its title are hidden here, and the submitted request carries no email.
        tvEmailTitle.visibility = View.GONE
        rlEmail.visibility = View.GONE
        etComment.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                tvCommentSize.text = "${etComment.text.length}/240"
                // Submit is enabled only while the comment has at least one character.
                btnSubmit.isEnabled = etComment.text.isNotEmpty()
            }
        })
        btnSubmit.setOnClickListener { onCommentSubmitClick(it) }
        // Request codes 2 (album) and 1 (camera) must match the requestCode branches in onPhotoGet.
        rvScreenshot.setOnAlbumSelect { chooseAlbum(2) }
        rvScreenshot.setOnCameraSelect { takePicture(1) }
    }

    override fun onPhotoGet(requestCode: Int, uri: Uri?, file: File?) {
        if (requestCode == 1) {
            // Camera results arrive as a File and are turned into a content URI before being
            // added; album results already come with a URI.
            val newUri = FileProviderUtils.createFileUri(this, null, file)
            rvScreenshot.addImage(newUri)
        } else if (requestCode == 2) {
            rvScreenshot.addImage(uri)
        }
    }

    private fun onCommentSubmitClick(view: View) {
        // Checks the comment again on click and shows a toast instead of submitting when it is
        // empty.
        if (!etComment.text.toString().isEmpty()) {
            questionFeedback()
        } else {
            ToastUtils.showShortToast(R.string.fb_empty_tip)
        }
    }

    private fun questionFeedback() {
        // Missing extras fall back to empty strings and type "NONE", so the request is still sent.
        val questionId = intent?.getStringExtra("qid") ?: ""
        val questionImg = intent?.getStringExtra("qImgUrl") ?: ""
        val type = intent?.getStringExtra("type") ?: "NONE"
        val rvUris = rvScreenshot.list
        // mapNotNull drops screenshots whose bitmap fails to load, so three URIs with one failure
        // give two Base64 strings.
        val rvBase64Str = rvUris.mapNotNull {
            val bitmap = UriPathUtils.loadScaledBitmap(baseContext, it)
            if (bitmap != null) {
                val outStream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 65, outStream)
                val imgByte = outStream.toByteArray()
                Base64.encodeToString(imgByte, Base64.DEFAULT) ?: ""
            } else {
                null
            }
        }
        // The event is posted before the upload starts, so subscribers get it whether or not the
        // submission succeeds.
        EventBus.getDefault().post(QuestionId(questionId))
        val feedbackRequest = ApiFactory.createUploadApi()
            .submitQuestionFeedback(
                questionId,
                questionImg,
                type,
                "WRONG_ANSWER",
                etComment.text.toString(),
                rvBase64Str.toTypedArray()
            )
            .subscribeOn(Schedulers.io())
        val feedbackResult = feedbackRequest.observeOn(AndroidSchedulers.mainThread())
        // AutoDispose ties the subscription to the activity lifecycle, so the callbacks are not
        // run after the scope ends.
        feedbackResult.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe({
                ToastUtils.showShortToast(R.string.fb_submit_success)
                // The screen closes only on success; on failure the user stays on it and can
                // submit again.
                finish()
            }, {
                ToastUtils.showShortToast(R.string.fb_submit_fail)
            })
    }
}
