package search

import com.google.gson.annotations.SerializedName as JsonField

/**
 * Every field is nullable, so callers must handle a missing language pair or missing detection.
 */
data class SearchInfo(
    @JsonField("from") var from: String?,
    @JsonField("to") var to: String?,
    @JsonField("lang_detected") var langDetected: String?
)
