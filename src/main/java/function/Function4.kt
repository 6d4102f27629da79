/*
 * Declares a four-argument callable that returns R and is invoked with call syntax.
 */
package function

import id.Invokable

interface Function4<P1, P2, P3, P4, R> : Invokable<R> {
    operator fun invoke(p1: P1, p2: P2, p3: P3, p4: P4): R
}
