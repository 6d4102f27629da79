/*
 * Gson-mapped language details of a search: source, target and detected language.
 */
package search

import com.google.gson.annotations.SerializedName

data class SearchInfo(
    @SerializedName("from") var from: String?,
    @SerializedName("to") var to: String?,
    @SerializedName("lang_detected") var langDetected: String?
)
