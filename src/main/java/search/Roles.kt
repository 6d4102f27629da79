/*
 * Role codes and their localized labels, matched to each other by array index.
 */
package search

import com.evlazo.common.ContextProvider
import jawab.soal.matematika.R

object Roles {
    val ROLES = arrayOf("STUDENT", "PARENTS", "TEACHER")
    /**
     * Empty if there is no app context when this object is first initialized.
     */
    val roleLabels= ContextProvider.appContext?.resources?.getStringArray(R.array.role_labels) ?: arrayOf<String>()
}
