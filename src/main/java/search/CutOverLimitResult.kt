/*
 * A single shared ResultBase instance that adds no members of its own.
 */
package search

object CutOverLimitResult : ResultBase()
