/*
 * Lists bookmarked questions as a dated timeline, each row rendering its question in a WebView,
 * with one placeholder row when the list is empty. Rows share delete state with BookmarkViewModel:
 * deletingMode switches rows between timeline decorations and a checkbox, tapping a row in that
 * mode toggles its selection, and the chosen ids and their count are written back to the view
 * model. A full bind sets the day header, web content and delete visuals, while a bind with
 * payloads only redraws the delete visuals through updateStatus.
 */
package jawab.soal.matematika.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.question.QuestionMark
import util.dpToPxFloat
import util.isSameDay
import util.setRoundedOutline
import util.startActivityForResultNoAnimation
import com.evlazo.common.ContextProvider
import com.evlazo.common.ViewClickUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jawab.soal.matematika.R
import jawab.soal.matematika.activity.BookmarkDetailActivity
import question.Question
import question.QuestionWebController

class BookmarkAdapter(val viewModel: BookmarkViewModel): ListAdapter<QuestionMark, RecyclerView.ViewHolder>(ItemDiffCallback()){

    // 1 for bookmark items, 0 for the empty placeholder
    override fun getItemViewType(position: Int): Int {
        // Example: a non-empty list gives 0 xor 1 = 1 and an empty one gives 1 xor 1 = 0, matching
        // the check in onCreateViewHolder.
        return (if (!currentList.isNullOrEmpty()) {
            0
        } else {
            1
        }) xor 1
    }

    override fun getItemCount(): Int {
        // An empty or null list still reports one row, so the placeholder can be shown.
        return if (!currentList.isNullOrEmpty()) currentList.count() else 1
    }

    override fun getItemId(position: Int): Long {
        val mark = currentList.getOrNull(position)
        // Based on the identity of the id string object, not its text; the placeholder position
        // has no item, so the null gives 0.
        return System.identityHashCode(mark?.questionId).toLong()
    }

    private fun updateStatus(holder: QuestionBookmarkHolder, position: Int) {
        // A null deletingMode value counts as off.
        val isDeletingMode = viewModel.deletingMode.value == true
        if (isDeletingMode) {
            holder.checkItem.visibility = View.VISIBLE
            val item = currentList.getOrNull(position)
            // Uses the item's checked flag, which selectToDelete keeps in step, so the selection
            // survives recycling and rebinding.
            holder.checkItem.isSelected = item != null && item.checked
            // The dot belongs to the day header, so it is only touched on rows where the header is
            // shown; other rows keep it gone.
            if (holder.tvDay.visibility == View.VISIBLE) {
                holder.dot.visibility = View.GONE
            }
            holder.dash.visibility = View.GONE
            // The first row's top dash stays gone in both modes, as set by the full bind.
            if (position > 0) {
                holder.dashTop.visibility = View.GONE
            }
        } else {
            holder.checkItem.visibility = View.GONE
            if (holder.tvDay.visibility == View.VISIBLE) {
                holder.dot.visibility = View.VISIBLE
            }
            holder.dash.visibility = View.VISIBLE
            if (position > 0) {
                holder.dashTop.visibility = View.VISIBLE
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // An empty payload list means a full rebind, handled by the two-argument onBindViewHolder.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }
        // Any payload skips the day header and web content and only refreshes the delete-mode
        // visuals.
        updateStatus(holder as QuestionBookmarkHolder, position)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return if (i == 1) {
            QuestionBookmarkHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_bookmark, viewGroup, false))
        } else DefaultViewHolder2(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_empty, viewGroup, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is QuestionBookmarkHolder) {
            if (!currentList.isNullOrEmpty()) {
                val question = this.currentList[position]
                holder.dashTop.visibility = if (position == 0) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                val markTime = question.markTime
                val lastItem = currentList.getOrNull(position - 1)
                // Example: the first row has no previous item, so it is compared with 0L, the
                // epoch, and the header shows unless the bookmark falls on that same day.
                val lastStartTime = lastItem?.markTime ?: 0L
                // The day header is shown only on the first bookmark of each day
                if (!isSameDay(markTime, lastStartTime)) {
                    holder.tvDay.visibility = View.VISIBLE
                    holder.dot.visibility = View.VISIBLE
                    // The today label comes from a string resource; it is null when
                    // ContextProvider has no app context.
                    val tvDayName = if (isSameDay(System.currentTimeMillis(), question.markTime)) {
                        ContextProvider.appContext?.getString(R.string.system_today)
                    } else {
                        SimpleDateFormat(
                            "MMM d, yyyy",
                            Locale.getDefault()
                        ).format(Date(markTime))
                    }
                    holder.tvDay.text = tvDayName
                } else {
                    holder.tvDay.visibility = View.GONE
                    holder.dot.visibility = View.GONE
                }
                val webProxy = holder.mYdkWebProxy
                webProxy?.apply {
                    this.question = Question(question.questionId, question.content, question.answer, question.analysis)
                    // A holder loads the asset page only on its first bind; later binds send the
                    // new question through onSetModel. A load failure is swallowed and pageLoadStarted is
                    // still set.
                    if (pageLoadStarted) {
                        jsBridge.bridge.send("onSetModel", buildQuestionJson())
                    } else {
                        try { webView.loadUrl("file:///android_asset/questiondetail/simpleQues.html") } catch (_: Exception) {}
                        pageLoadStarted = true
                    }
                }
                // Runs last so delete mode can override the dot and dashes set just above.
                updateStatus(holder, position)
            }

        }
    }

    inner class QuestionBookmarkHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkItem: ImageView = itemView.findViewById(R.id.check_item)
        private val resultWebView: WebView = itemView.findViewById(R.id.result_web_view)
        val tvDay: TextView = itemView.findViewById(R.id.tv_day)
        val dot: View = itemView.findViewById(R.id.dot)
        val dash: View = itemView.findViewById(R.id.dash)
        val dashTop: View = itemView.findViewById(R.id.dash_top)
        private val cover: View = itemView.findViewById(R.id.cover)
        var mYdkWebProxy: QuestionWebController? = null

        init {
            resultWebView.setRoundedOutline(dpToPxFloat(2))
            mYdkWebProxy = QuestionWebController(resultWebView)

            ViewClickUtils.setThrottledClickListener(cover) {
                if (viewModel.deletingMode.value == true) {
                    selectToDelete()
                } else {
                    clickToDetail()
                }
            }
            ViewClickUtils.setThrottledClickListener(checkItem) {
                selectToDelete()
            }
        }

        fun clickToDetail() {
            // The binding position is read at click time; if it no longer maps to an item, the id
            // passed falls back to an empty string.
            val position: Int = this@QuestionBookmarkHolder.bindingAdapterPosition
            val question = currentList.getOrNull(position)
            val questionId = question?.questionId ?: ""
            itemView.context.startActivityForResultNoAnimation(BookmarkDetailActivity::class.java, 658, "id" to questionId, "position" to position)

        }

        fun selectToDelete() {
            val position: Int = this@QuestionBookmarkHolder.bindingAdapterPosition
            val question = currentList.getOrNull(position)
            val questionId = question?.questionId ?: ""
            // Toggles from the checkbox's current state, then mirrors it onto the item so a later
            // updateStatus redraws the same choice.
            val isSelected = !checkItem.isSelected
            checkItem.isSelected = isSelected
            currentList.getOrNull(position)?.checked = isSelected
            if (isSelected) {
                // The set is changed in place, so observers of deletingQuestionIds are not
                // notified; deletingCount below is the value that emits.
                viewModel.deletingQuestionIds.value?.add(questionId)
            } else {
                viewModel.deletingQuestionIds.value?.remove(questionId)
            }
            viewModel.deletingCount.value = viewModel.deletingQuestionIds.value?.count()
        }
    }

}
