/*
 * A no-op callback, used as the default dismiss action.
 */
package jawab.soal.matematika.fragment

object DefaultDismissAction : () -> Unit {

  override fun invoke() {}

}
