/*
 * Declares a one-argument callable that returns R and is invoked with call syntax.
 */
package function

import id.Invokable

interface Function1<P1, R> : Invokable<R> {
    operator fun invoke(p1: P1): R
}
