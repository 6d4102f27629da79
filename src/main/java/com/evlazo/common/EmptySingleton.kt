/*
 * Declares a singleton object with no members, so it holds no data and no behavior.
 */
package com.evlazo.common

object EmptySingleton
