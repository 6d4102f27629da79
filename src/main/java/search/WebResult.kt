/*
 * VerifyResult variant carrying a web address, which is empty by default.
 */
package search

data class WebResult(
    val webUrl: String = ""
) : VerifyResult()
