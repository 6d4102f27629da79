/*
 * Binds each SettingItem to a list_item_setting row: its icon and title go on tv_title, its func
 * runs on a row click, and an optional explanation line is shown below.
 */
package jawab.soal.matematika.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.CommonUtils.formatDuration
import jawab.soal.matematika.R
import app.remoteconfig.RemoteConfigHolder

class SettingsAdapter(private val itemList: Array<SettingItem>) : RecyclerView.Adapter<DefaultViewHolder>() {

    override fun getItemCount() = itemList.size

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        with(holder.itemView) {
            findViewById<TextView>(R.id.tv_title).apply {
                setCompoundDrawablesRelativeWithIntrinsicBounds(itemList[position].icon, 0, 0, 0)
                setText(itemList[position].title)
            }

            // The listener captures the position at bind time and is replaced on every bind.
            setOnClickListener { itemList[position].func.invoke() }

            // A nonzero explanation only switches the line on; its text always comes from
            // R.string.turn_on_nng, with the remote-config reward formatted as a duration.
            if (itemList[position].explanation != 0) {
                findViewById<TextView>(R.id.tv_explanation).apply {
                    val inviteReward = RemoteConfigHolder.getIntValue("invite_ucreward_n3")
                    text = context.getString(
                        R.string.turn_on_nng,
                        formatDuration(context, inviteReward)
                    )
                }
            } else {
                // Cleared so a recycled row does not keep a previous row's explanation.
                findViewById<TextView>(R.id.tv_explanation).text = ""
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        DefaultViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_setting, parent, false)
                             )
}
