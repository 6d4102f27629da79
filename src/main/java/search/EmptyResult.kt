/*
 * VerifyResult variant holding a refresh callback, which defaults to a no-op.
 */
package search

data class EmptyResult(
    val refreshAction: () -> Unit = {}
) : VerifyResult()
