package search

/**
 * fileName is private, so callers can read only url.
 */
data class NosFileResult(
    @field:k8.b("fileName") private val fileName: String,
    @field:k8.b("url") val url: String,
)
