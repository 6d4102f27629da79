/*
 * Gson-parsed file record whose url is public while fileName stays private.
 */
package search

import com.google.gson.annotations.SerializedName

data class NosFileResult(
    @field:SerializedName("fileName") private val fileName: String,
    @field:SerializedName("url") val url: String,
)
