/*
 * Returns false only when the shared counter reads 3 before incrementing. From zero, the first
 * three calls return true.
 */
package jawab.soal.matematika.fragment

import java.util.concurrent.atomic.AtomicInteger

class RetryLimitPredicate(
  private val counter: AtomicInteger
) : (Throwable) -> Boolean {

  override fun invoke(it: Throwable): Boolean {
    return counter.getAndIncrement() != 3
  }

}
