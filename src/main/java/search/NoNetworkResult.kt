/*
 * VerifyResult variant with a refresh callback that defaults to a no-op.
 */
package search

data class NoNetworkResult(
    val refreshAction: () -> Unit = {}
) : VerifyResult()
