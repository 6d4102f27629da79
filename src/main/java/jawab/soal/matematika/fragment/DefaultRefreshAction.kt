/*
 * A shared lambda that does nothing, the default refresh action.
 */
package jawab.soal.matematika.fragment

val DefaultRefreshAction = {}
