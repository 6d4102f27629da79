/*
 * Shows the saved question bookmarks from the database in a list and lets the user delete several
 * at once. A delete mode is switched on and off from the toolbar menu. The shared view model holds
 * that mode, the set of marked question ids and their count, and the adapter receives the same
 * view model. The bottom bar's select-all and delete controls work on that state. A result from
 * another screen can also remove a single row.
 */
package jawab.soal.matematika.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.question.QuestionMark
import com.evlazo.common.setOnClick
import jawab.soal.matematika.R
import jawab.soal.matematika.adapter.BookmarkAdapter
import jawab.soal.matematika.adapter.BookmarkViewModel
import jawab.soal.matematika.db.AppDatabase
import kotlin.properties.Delegates
import com.evlazo.common.toastShort

class BookmarkActivity : BaseActivity() {

    private val viewModel: BookmarkViewModel by viewModels()

    // The delete action is only offered while there are bookmarks
    private var bookmarkCount by Delegates.observable(0) { _, _, newValue ->
        mToolbar?.menu?.findItem(R.id.action_delete)?.isVisible = newValue > 0
    }

    /**
     * Loaded once in initControls and also handed to the adapter as its list, so any change here
     * must be followed by an adapter notify call. Stays null if the database instance is missing.
     */
    private var questions: MutableList<QuestionMark>? = null

    private var adapter: BookmarkAdapter? = null

    private lateinit var rvQuestion: RecyclerView
    private lateinit var tvAll: TextView
    private lateinit var tvDelete: TextView
    private lateinit var rlBottom: ViewGroup

    override val layoutId = R.layout.activity_bookmark

    override val toolbarTitleResId: Int = R.string.toolbar_title_bookmark

    override fun findViews() {
        rvQuestion = findViewById(R.id.rv_question)
        tvAll = findViewById(R.id.tv_all)
        tvDelete = findViewById(R.id.tv_delete)
        rlBottom = findViewById(R.id.rl_delete_bottom)
    }

    override fun initControls(savedInstanceState: Bundle?) {
        questions = AppDatabase.INSTANCE?.questionMarkDao()?.getAll()?.toMutableList()
        // The toolbar menu may not exist yet at this point, so onCreateOptionsMenu also checks
        // this count.
        bookmarkCount = questions?.size ?: 0

        attachObserver()

        adapter = BookmarkAdapter(viewModel).apply {
            setHasStableIds(true)
            submitList(questions)
        }
        rvQuestion.adapter = adapter
        rvQuestion.layoutManager = LinearLayoutManager(this@BookmarkActivity, RecyclerView.VERTICAL, false)

        mToolbar?.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.action_delete -> {
                    val questionList = questions
                    if (questionList == null || questionList.isEmpty()) {
                        toastShort(R.string.question_no_bookmark)
                        // Returning early keeps delete mode off and skips the row refresh.
                        return@setOnMenuItemClickListener true
                    }
                    showDeleteActionbar(true)
                }
                R.id.action_done -> {
                    showDeleteActionbar(false)
                }
            }
            // Rebinds every row with a non-null payload, so the adapter gets a partial bind and
            // can show or hide its delete-mode views.
            refreshAll()
            true
        }

        tvAll.setOnClick {
            tvAll.isSelected = !tvAll.isSelected
            refreshAll()
            val selected = tvAll.isSelected
            questions?.forEach {
                it.checked = selected
                if (selected) viewModel.deletingQuestionIds.value?.add(it.questionId)
                else viewModel.deletingQuestionIds.value?.remove(it.questionId)
            }

            // The observer then compares this count with the list size. For example, with 5
            // bookmarks, selecting all sets 5, which enables delete and keeps the toggle selected.
            // If questions is null, the count is null and delete stays disabled.
            viewModel.deletingCount.value = if (selected) questions?.size else 0
        }

        tvDelete.setOnClick {
            // The database rows are removed by the ids gathered in the view model. The in-memory
            // list is pruned by each item's checked flag, so the two must agree. The adapter holds
            // this same list, which it would ignore if submitted again, so it is told to rebind.
            viewModel.deletingQuestionIds.value?.toTypedArray()?.let {
                AppDatabase.INSTANCE?.questionMarkDao()?.deleteByIds(it)
            }
            questions?.removeAll { it.checked }
            adapter?.notifyDataSetChanged()

            viewModel.deletingCount.value = 0
            viewModel.deletingQuestionIds.value?.clear()
            showDeleteActionbar(false)
            // Updating this hides the delete menu item once the list is empty.
            bookmarkCount = questions?.size ?: 0
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_bookmark, menu)
        // Returning false keeps the menu hidden when no bookmarks were loaded.
        return bookmarkCount > 0
    }

    private fun attachObserver() {
        viewModel.deletingMode.observe(this) {
            rlBottom.visibility = if (it) View.VISIBLE else View.GONE
        }

        viewModel.deletingCount.observe(this) {
            tvDelete.isEnabled = it != null && it > 0
            // Selected only when every row is marked. For example, 3 of 3 marked shows it
            // selected, while 2 of 3 does not.
            tvAll.isSelected = it != null && it == questions?.size
        }
    }

    private fun refreshAll() {
        adapter?.notifyItemRangeChanged(
            0, questions?.size ?: 0,
            Any()
        )
    }

    private fun showDeleteActionbar(show: Boolean) {
        viewModel.deletingMode.value = show
        // The delete and done items never show together, so the menu always offers the opposite of
        // the current mode.
        mToolbar?.menu?.findItem(R.id.action_delete)?.isVisible = !show
        mToolbar?.menu?.findItem(R.id.action_done)?.isVisible = show
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // Missing data or a missing extra falls back to NO_POSITION (-1), which the check
            // below rejects. The returned position must index into questions.
            val position = data?.getIntExtra("position", RecyclerView.NO_POSITION) ?: RecyclerView.NO_POSITION
            if (position >= 0) {
                questions?.removeAt(position)
                adapter?.notifyItemRemoved(position)
            }
        }
    }
}
