/*
 * Declares a two-argument callable that returns R and is invoked with call syntax.
 */
package function

import id.Invokable

interface Function2<P1, P2, R> : Invokable<R> {
    operator fun invoke(p1: P1, p2: P2): R
}
