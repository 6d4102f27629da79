/*
 * Singleton ResultBase variant with no data, compared by identity.
 */
package search

object CutNoResult : ResultBase()
