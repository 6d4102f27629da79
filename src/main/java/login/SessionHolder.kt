/*
 * An empty singleton object that declares no state or behavior.
 */
package login

object SessionHolder
