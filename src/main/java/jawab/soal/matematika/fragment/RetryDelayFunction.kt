/*
 * A retry delay: for any error, it emits once after three seconds.
 */
package jawab.soal.matematika.fragment

import io.reactivex.Flowable
import java.util.concurrent.TimeUnit

object RetryDelayFunction : (Throwable) -> Flowable<Long> {

  override fun invoke(it: Throwable): Flowable<Long> {
    return Flowable.timer(3L, TimeUnit.SECONDS)
  }

}
