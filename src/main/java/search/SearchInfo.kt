package search

import json.JsonField

/**
 * Every field is nullable, so callers must handle a missing language pair or missing detection.
 */
data class SearchInfo(
    @JsonField("from") var from: String?,
    @JsonField("to") var to: String?,
    @JsonField("lang_detected") var langDetected: String?
)
