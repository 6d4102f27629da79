/*
 * Collects a report about a question's source (a type chip, free text and photos) and uploads it.
 * Photos come back from the album or camera through onPhotoGet into rvCover. Text edits, photo
 * additions and deletions each call checkSubmitEnable, so submit is enabled only when there is a
 * picture or some text. On submit, each picture is scaled, JPEG-compressed and Base64-encoded,
 * then sent with the intent's qid, qImgUrl, type and detail extras. The chip listener swaps the
 * sample images and description whenever the selected type changes.
 */
package jawab.soal.matematika.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.chip.ChipGroup
import com.evlazo.common.FileProviderUtils
import com.evlazo.common.ToastUtils
import com.evlazo.common.UriPathUtils.loadScaledBitmap
import app.api.ApiFactory
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import question.QuestionId
import widget.setOrHide
import java.io.ByteArrayOutputStream
import java.io.File
import android.net.Uri
import jawab.soal.matematika.R
import jawab.soal.matematika.view.PhotoRecyclerView

class SourceFeedbackActivity : BasePhotoActivity() {
    // view
    private lateinit var btnSubmit: Button
    private lateinit var cgType: ChipGroup
    private lateinit var etInformation: EditText
    private lateinit var rvCover: PhotoRecyclerView
    private lateinit var tvCommentSize: TextView
    private lateinit var tvFrom: TextView
    private lateinit var tvInformation: TextView
    private lateinit var tvPictureDesc: TextView
    private lateinit var tvPictures: TextView
    override val layoutId = R.layout.activity_source_feedback

    override val toolbarTitleResId = R.string.source_feedback

    /**
     * SOFT_INPUT_ADJUST_NOTHING stops the window from resizing or panning when the keyboard opens.
     */
    override fun doBeforeOnCreate() {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
    }

    override fun findViews() {
        rvCover = findViewById(R.id.rv_pictures)
        btnSubmit = findViewById(R.id.submit)
        cgType = findViewById(R.id.cg_type)
        etInformation = findViewById(R.id.et_information)
        tvCommentSize = findViewById(R.id.tv_comment_size)
        tvFrom = findViewById(R.id.tv_from)
        tvInformation = findViewById(R.id.tv_information)
        tvPictures = findViewById(R.id.tv_pictures)
        tvPictureDesc = findViewById(R.id.tv_picture_desc)
    }

    /**
     * With no pictures and empty text the button is disabled, and one picture alone is enough to
     * enable it.
     */
    private fun checkSubmitEnable() {
        btnSubmit.isEnabled = rvCover.list.isNotEmpty() || etInformation.text.toString().isNotEmpty()
    }

    override fun initControls(savedInstanceState: Bundle?) {
        // Request codes 2 for the album and 1 for the camera select the matching branch in
        // onPhotoGet.
        rvCover.setOnAlbumSelect { chooseAlbum(2) }
        rvCover.setOnCameraSelect {
            takePicture(1)
        }
        rvCover.setOnItemDelete { checkSubmitEnable() }
        // Missing extras fall back to an empty string for the ids and "NONE" for type and detail,
        // and are sent unchanged.
        val qid = intent?.getStringExtra("qid") ?: ""
        val qImgUrl = intent?.getStringExtra("qImgUrl") ?: ""
        val type = intent?.getStringExtra("type") ?: "NONE"
        val detail = intent?.getStringExtra("detail") ?: "NONE"
        btnSubmit.setOnClickListener {
            // Pictures that cannot be decoded are left out
            val images = rvCover.list.mapNotNull {
                val bitmap = loadScaledBitmap(baseContext, it)
                if (bitmap != null) {
                    val baos = ByteArrayOutputStream()
                    // Quality 65 out of 100 trades image detail for a smaller upload.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 65, baos)
                    val byteArray = baos.toByteArray()
                    // Base64.DEFAULT wraps the output with line breaks every 76 characters.
                    Base64.encodeToString(byteArray, Base64.DEFAULT) ?: ""
                } else {
                    null
                }
            }
            // This is posted before the upload starts, so subscribers are notified whether or not
            // the upload succeeds.
            EventBus.getDefault().post(QuestionId(qid))
            ApiFactory.createUploadApi()
                .uploadTextbook(
                    qid,
                    qImgUrl,
                    type,
                    detail,
                    if (cgType.checkedChipId == R.id.rb_handbook) "book" else "exam",
                    etInformation.text.toString(),
                    images.toTypedArray()
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe({
                    ToastUtils.showShortToast(R.string.upload_sucessfully)
                    // The screen closes only on success, and after a failure the inputs stay in
                    // place for another try.
                    finish()
                }, {
                    ToastUtils.showShortToast(R.string.upload_failed)
                })
        }
        // EditText
        etInformation.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                checkSubmitEnable()
                // The counter only shows the length, for example "12/240" for 12 characters, and
                // nothing in this method enforces the 240 limit.
                tvCommentSize.text = "${etInformation.text.length}/240"
            }
        })
        etInformation.hint =
            "· ${resources.getString(R.string.hint_informative_source)}\n· ${resources.getString(R.string.hint_customized_question)}"
        setOrHide(tvFrom, R.string.hint_from)
        setOrHide(tvInformation, R.string.hint_information)
        setOrHide(tvPictures, R.string.hint_pictures)
        // These initial samples match the handbook chip that is checked just below.
        rvCover.sampleRes = listOf(R.drawable.sample_handbook_1, R.drawable.sample_handbook_2)
        // This runs before the listener is attached, so lastCheckedId starts at the handbook chip
        // it checks.
        cgType.check(R.id.rb_handbook)
        var lastCheckedId = R.id.rb_handbook
        cgType.setOnCheckedChangeListener { group, checkedId ->
            // Keep one type selected: re-check the previous chip when the selection is cleared
            if (checkedId == View.NO_ID && lastCheckedId > 0) {
                cgType.check(lastCheckedId)
                return@setOnCheckedChangeListener
            }
            // Checking the chip that is already selected does not reload the samples.
            if (checkedId != lastCheckedId) {
                when (checkedId) {
                    R.id.rb_customized -> {
                        tvPictureDesc.setText(R.string.hint_customized_sample)
                        rvCover.sampleRes = listOf(R.drawable.sample_customized)
                    }
                    R.id.rb_handbook -> {
                        tvPictureDesc.setText(R.string.tips_pictures)
                        rvCover.sampleRes = listOf(R.drawable.sample_handbook_1, R.drawable.sample_handbook_2)
                    }
                }
            }
            lastCheckedId = checkedId
        }
    }

    /**
     * The album returns a Uri that is used directly, while the camera returns a File that is
     * wrapped in a FileProvider Uri, and any other code adds nothing but still re-checks submit.
     */
    override fun onPhotoGet(requestCode: Int, uri: Uri?, imagePath: File?) {
        when (requestCode) {
            2 -> {
                rvCover.addImage(uri)
            }
            1 -> {
                rvCover.addImage(FileProviderUtils.createFileUri(this, null, imagePath))
            }
        }
        checkSubmitEnable()
    }
}
