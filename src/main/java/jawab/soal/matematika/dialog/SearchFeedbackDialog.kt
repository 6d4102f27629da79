/*
 * Bottom sheet shown when a search found no match: it lists subjects as single-choice chips, and
 * picking one sends that subject with the question image URL and OCR text to the upload API.
 * Picking a subject or tapping close ends in goBack, which dismisses the sheet and finishes the
 * host Activity. onStart expands the sheet and registers a callback that re-expands it whenever it
 * is dragged, and goBack unregisters that callback.
 */
package jawab.soal.matematika.dialog

import analytics.AnswerAnalytics
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.api.ApiFactory
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.evlazo.common.ToastUtils
import com.evlazo.common.setOnClick as singleClick
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jawab.soal.matematika.R
import search.UserSession

/**
 * SearchFeedbackDialog.kt
 *
 * Bottom dialog shown when no suitable search result was found; the user picks
 * a subject, which is sent as feedback.
 */
class SearchFeedbackDialog(
    private val mContext: Context,
    qimgurl: String = "",
    ocrText: String = ""
) : BottomSheetDialog(mContext, R.style.SaveDialog) {

    // ── Views ──────────────────────────────────────────────────────────────────
    private val rvSubject: ChipGroup
    private val tvClose: TextView

    // ── Callback holder ────────────────────────────────────────────────────────
    private var bottomCallback: BottomSheetBehavior.BottomSheetCallback? = null

    init {
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        val inflater = LayoutInflater.from(mContext)
        setContentView(R.layout.dialog_search_feedback)

        // The non-null assertions throw if the layout lacks either view.
        rvSubject = findViewById<ChipGroup>(R.id.rvSubject)!!
        tvClose   = findViewById<TextView>(R.id.tvClose)!!

        // Populate subject options from the locale-specific array resource
        val subjectArrayId = UserSession.getArrayId(context, "SubjectArray")
        val subjectArray: Array<String> = mContext.resources.getStringArray(subjectArrayId)

        // With single selection, the checked-change listener receives the id of the one checked
        // chip.
        rvSubject.isSingleSelection = true
        rvSubject.removeAllViews()
        subjectArray.forEachIndexed { i, subject ->
            val chip = inflater.inflate(R.layout.chip_choice, rvSubject, false) as? Chip
            chip?.text = subject
            // Ids run 0 to size minus 1, so the listener can map an id straight back to its
            // subject; an id with no matching entry makes the listener return early.
            chip?.id   = i
            rvSubject.addView(chip)
        }

        // The chip id is the index of the subject in subjectArray
        rvSubject.setOnCheckedChangeListener { _, i ->
            val subject = subjectArray.getOrNull(i) ?: return@setOnCheckedChangeListener
            AnswerAnalytics.logEvent("result_nomatch_dialog_choose", value = subject)
            // The request is fire-and-forget: both the success and error handlers are empty, so a
            // failed upload is not reported, and the toast below shows regardless.
            ApiFactory.createUploadApi().submitSubjectFeedback(qimgurl, subject, ocrText)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, { })
            ToastUtils.showShortToast(R.string.feedback_submitted)
            // After one second GoBackTask calls goBack, so the toast is visible briefly before the
            // sheet and its Activity close.
            rvSubject.postDelayed(GoBackTask(this), 1000L)
        }

        tvClose.singleClick { goBack() }
    }

    // ── Navigation ────────────────────────────────────────────────────────────

    /**
     * Closes the dialog and, if hosted inside an Activity, finishes that Activity.
     */
    internal fun goBack() {
        AnswerAnalytics.logEvent("result_nomatch_dialog_close")
        dismiss()
        // Removes the callback registered in onStart so dragging no longer forces the expanded
        // state.
        bottomCallback?.let { getBehavior().removeBottomSheetCallback(it) }
        // When the context is not an Activity, only the dialog closes.
        val activity = mContext as? Activity
        activity?.finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // goBack runs after the default back handling, so back also finishes the host Activity.
        goBack()
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        AnswerAnalytics.logEvent("result_nomatch_dialog_show")
    }

    override fun onStart() {
        super.onStart()
        // The sheet container is looked up here rather than in init; when it is absent, the sheet
        // is neither expanded nor given the drag callback.
        val bottomSheet: FrameLayout? = findViewById(R.id.design_bottom_sheet)
        bottomSheet?.let { sheet ->
            val behavior = BottomSheetBehavior.from(sheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // Each onStart adds a new callback, and bottomCallback keeps only the most recent one
            // for goBack to remove.
            behavior.addBottomSheetCallback(
                BottomSheetExpander(behavior).also { bottomCallback = it }
            )
        }
    }

    // ── GoBackTask ────────────────────────────────────────────────────────────

    /**
     * Runnable posted after a chip selection that closes the dialog.
     */
    class GoBackTask(private val dialog: SearchFeedbackDialog) : Runnable {
        /**
         * Delegates to the dialog's internal goBack, which needs this class nested in the same
         * module.
         */
        override fun run() = dialog.goBack()
    }

    // ── BottomSheetExpander ───────────────────────────────────────────────────

    /**
     * Puts the bottom sheet back to the expanded state whenever the user
     * starts dragging it.
     */
    class BottomSheetExpander(
        private val behavior: BottomSheetBehavior<FrameLayout>
    ) : BottomSheetBehavior.BottomSheetCallback() {

        override fun onSlide(view: View, slideOffset: Float) { /* no-op */ }

        /**
         * Every drag start snaps the state back to expanded, so the user cannot drag the sheet
         * down.
         */
        override fun onStateChanged(view: View, i: Int) {
            if (i == BottomSheetBehavior.STATE_DRAGGING) {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }
}
