/*
 * Profile fields that UserSession serializes with Gson, under these JSON names, into preferences.
 */
package search

import com.google.gson.annotations.SerializedName

/**
 * identifyUpload holds the role code matched from identify's label, not the label itself.
 */
data class User (
    @SerializedName("country") var country: String? = "",
    @SerializedName("nickname") var nickname: String? = "",
    @SerializedName("avatar") var avatar: String? = "",
    @SerializedName("identify") var identify: String? = "",
    @SerializedName("grade") var grade: String? = "",
    @SerializedName("identifyUpload") var identifyUpload: String? = "",
    @SerializedName("exam") var exam: String? = ""
)
