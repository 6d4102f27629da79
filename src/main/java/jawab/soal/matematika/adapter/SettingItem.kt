/*
 * Describes one settings row: icon, title, optional explanation and click action.
 */
package jawab.soal.matematika.adapter

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class SettingItem(
    @DrawableRes val icon: Int,
    @StringRes val title: Int,
    @StringRes val explanation: Int = 0,
    val func: () -> Unit
)
