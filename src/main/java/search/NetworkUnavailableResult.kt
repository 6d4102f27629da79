/*
 * ResultBase variant with a refresh callback; toString prints the lambda itself.
 */
package search

data class NetworkUnavailableResult(
    val refreshAction: () -> Unit = {}
) : ResultBase() {
    override fun toString(): String = "NetWorkUnavailableResult(refreshAction=$refreshAction)"
}
