/*
 * Closed base for result list entries, each with a mutable title and display text.
 */
package search

sealed class ResultItem {
    var title: String = ""
    var text: CharSequence = ""
}
