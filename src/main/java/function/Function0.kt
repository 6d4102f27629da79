/*
 * Declares a zero-argument callable that returns R and is invoked with call syntax.
 */
package function

import id.Invokable

interface Function0<R> : Invokable<R> {
    operator fun invoke(): R
}
