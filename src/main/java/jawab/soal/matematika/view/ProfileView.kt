/*
 * Shows a labelled profile row: the label comes from the profileTitle XML attribute, a click
 * anywhere on the view calls onEditListener when one is set, and setProfile fills in the name.
 */
package jawab.soal.matematika.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import jawab.soal.matematika.R

class ProfileView(context: Context, attributeSet: AttributeSet?) : RelativeLayout(context, attributeSet) {
  var onEditListener: (() -> Unit)? = null
  private val nameView: TextView

  init {
    LayoutInflater.from(context).inflate(R.layout.view_profile, this)
    val titleView: TextView = findViewById(R.id.tvLabel)
    nameView = findViewById(R.id.tvName)

    // The typed array is recycled right after the title is read.
    context.obtainStyledAttributes(attributeSet, R.styleable.ProfileView).apply {
      titleView.text = getString(R.styleable.ProfileView_profileTitle)
      recycle()
    }

    setOnClickListener {
      onEditListener?.invoke()
    }
  }

  fun setProfile(profile: String?) {
    // A null profile leaves the shown name unchanged; a value replaces it and sets the name to
    // full opacity.
    profile ?: return
    nameView.text = profile
    nameView.alpha = 1f
  }
}
