/*
 * Declares an open class with no members, which FileBytes extends.
 */
package io

open class IoBase
