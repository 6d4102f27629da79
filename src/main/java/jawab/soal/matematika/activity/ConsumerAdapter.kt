/*
 * Wraps a one-argument function as an nb.b; accept forwards each value to it unchanged.
 */
package jawab.soal.matematika.activity

class ConsumerAdapter(
    @JvmField val lambda: (p1: Any?) -> Unit
) : nb.b<Any?> {
    override fun accept(t: Any?) {
        lambda(t)
    }
}
