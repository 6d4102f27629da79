/*
 * Lists selectable countries as TextView rows built in code, each showing a name and an icon. A
 * tap writes the row's Country into the PhonePrefixViewModel scoped to the hosting activity, so
 * other observers of that ViewModel see the choice.
 */
package jawab.soal.matematika.adapter

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.evlazo.common.getColorFromRes
import com.evlazo.common.setOnClick
import com.evlazo.common.setSelectableBackground
import jawab.soal.matematika.R
import search.Country
import util.dpToPx

class PhonePrefixAdapter : RecyclerView.Adapter<PhonePrefixAdapter.PhonePrefixViewHolder>() {

    inner class PhonePrefixViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // The ViewModel is found only when the row's context is an AppCompatActivity;
            // otherwise model is null and taps do nothing.
            val model = (itemView.context as? AppCompatActivity)?.let {
                ViewModelProvider(it)[PhonePrefixViewModel::class.java]
            }
            itemView.setOnClick {
                // bindingAdapterPosition is read at tap time, so it matches the row's current
                // binding rather than the position the holder was created for.
                model?.country?.value = countries[bindingAdapterPosition]
            }
        }
    }

    // Only countries with a phone prefix, sorted by display name
    private val countries = Country.entries
                                .filter { it.phonePrefix != "" }
                                .sortedWith(CountryNameComparator())

    override fun getItemCount(): Int = countries.size

    override fun onBindViewHolder(holder: PhonePrefixViewHolder, position: Int) {
        (holder.itemView as? TextView)?.apply {
            text = countries[position].displayName
            setCompoundDrawablesRelativeWithIntrinsicBounds(countries[position].iconRes, 0, 0, 0)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhonePrefixViewHolder {
        // Rows are full width and 48dp tall, with 16dp side padding and an 8dp gap between icon
        // and name.
        return TextView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    48.dpToPx()
            )
            setPadding(16.dpToPx(), 0, 16.dpToPx(), 0)
            gravity = Gravity.CENTER_VERTICAL
            setTextColor(getColorFromRes(R.color.phone_prefix_item))
            textSize = 16f
            compoundDrawablePadding = 8.dpToPx()
            setSelectableBackground()
        }.run { PhonePrefixViewHolder(this) }
    }

}
