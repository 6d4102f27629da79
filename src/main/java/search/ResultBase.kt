/*
 * Sealed root of results; subclasses must share this package and module.
 */
package search

sealed class ResultBase
