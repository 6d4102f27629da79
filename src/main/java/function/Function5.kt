/*
 * Five-parameter type over Invokable that declares no invoke method of its own.
 */
package function

import id.Invokable

interface Function5<P1, P2, P3, P4, P5, R> : Invokable<R>
