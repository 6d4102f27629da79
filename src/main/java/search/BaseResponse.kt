package search

open class BaseResponse {
    @k8.b("status")
    private val status: Int = -1

    @k8.b("msg")
    private var msg: String? = null
    /**
     * Success only when status is 1800; a missing status stays -1 and fails.
     */
    val isSuccessful get() = status == 1800
}
