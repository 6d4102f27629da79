package search

import com.google.gson.annotations.SerializedName as JsonField

/**
 * The whole object is serialized into prefs under UserSession.KEY_USER_INFO and restored from
 * there at startup.
 */
data class User (
    @JsonField("country") var country: String? = "",
    @JsonField("nickname") var nickname: String? = "",
    @JsonField("avatar") var avatar: String? = "",
    @JsonField("identify") var identify: String? = "",
    @JsonField("grade") var grade: String? = "",
    @JsonField("identifyUpload") var identifyUpload: String? = "",
    @JsonField("exam") var exam: String? = ""
)
