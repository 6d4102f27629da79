/*
 * Shows one bookmarked question, looked up in the local database by the "id" extra, and lets the
 * user remove or restore the bookmark. The question's image fills a collapsing app bar and opens
 * full screen on tap. A QuestionBasicFragment renders the body from a search.Question built from
 * the stored record. On back, if the bookmark is left removed, the activity returns RESULT_OK with
 * the caller's "position" extra.
 */
package jawab.soal.matematika.activity

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout

import util.dpToPx
import util.startActivityNoAnimation
import jawab.soal.matematika.R
import jawab.soal.matematika.db.AppDatabase
import jawab.soal.matematika.fragment.QuestionBasicFragment

class BookmarkDetailActivity : BaseActivity() {
  private lateinit var appBarLayout: AppBarLayout
  private lateinit var ivImg: ImageView
  private lateinit var tvMark: TextView

  override val layoutId = R.layout.activity_bookmark_detail

  override fun findViews() {
    appBarLayout = findViewById(R.id.appbar)
    ivImg = findViewById(R.id.iv_image)
    tvMark = findViewById(R.id.tv_mark)
  }

  override fun initControls(savedInstanceState: Bundle?) {
    val id = intent.getStringExtra("id") ?: return
    // With no "id" extra or no stored record, setup stops here and the screen stays unfilled.
    val question = AppDatabase.INSTANCE?.questionMarkDao()?.getById(id) ?: return
    // Retint the navigation icon once the app bar has scrolled past 80dp
    appBarLayout.addOnOffsetChangedListener { _, verticalOffset ->
      when {
        // verticalOffset is 0 when the app bar is fully expanded and grows negative as it
        // collapses. Once it passes minus 80dp in pixels the icon turns white; otherwise it uses
        // black_80.
        verticalOffset < (-80).dpToPx() -> {
          tintToolbar(resources.getColor(R.color.white))
        }
        else -> {
          tintToolbar(resources.getColor(R.color.black_80))
        }
      }
    }
    Glide.with(ivImg.context).load(question.imageUrl).placeholder(0).into(ivImg)
    ivImg.setOnClickListener {
      startActivityNoAnimation(
        ImageActivity::class.java,
        "url" to question.imageUrl
      )
    }
    supportFragmentManager.beginTransaction()
      .add(
        R.id.fl_basic_question,
        QuestionBasicFragment().also {
          // The stored record is copied field by field into the search.Question the fragment
          // displays.
          it.question = search.Question(
            question.questionId,
            question.content,
            question.answer,
            question.analysis,
            question.knowledge
          )
          it.isFromBookmark = true
        }
      ).commit()
    // Starts selected because the question came from the bookmark table.
    tvMark.isSelected = true
    tvMark.setOnClickListener {
      // The new state is the inverse of the current one. Deselecting deletes by questionId, and
      // reselecting inserts the held record again, so repeated taps keep the database matching the
      // label.
      val selected = !tvMark.isSelected
      if (!selected) {
        AppDatabase.INSTANCE?.questionMarkDao()?.deleteById(question.questionId)
      } else {
        AppDatabase.INSTANCE?.questionMarkDao()?.insert(question)
      }
      tvMark.isSelected = selected
    }
  }

  override fun onBackPressed() {
    if (!tvMark.isSelected) {
      setResult(Activity.RESULT_OK, Intent().also {
        // Falls back to RecyclerView.NO_POSITION (-1) when the caller passed no position.
        it.putExtra("position", intent.getIntExtra("position", RecyclerView.NO_POSITION))
      })
    }
    super.onBackPressed()
  }

  private fun tintToolbar(color: Int) {
    mToolbar?.navigationIcon?.let {
      DrawableCompat.setTintList(it, ColorStateList.valueOf(color))
    }
  }

}
