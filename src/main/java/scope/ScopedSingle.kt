package scope

import com.uber.autodispose.AutoDispose
import io.reactivex.CompletableSource
import io.reactivex.Single
import io.reactivex.disposables.Disposable

/** A Single whose subscription AutoDispose disposes when scope ends. */
class ScopedSingle<T>(private val scope: CompletableSource, private val single: Single<T>) {
    fun subscribe(onSuccess: (T) -> Unit, onError: (Throwable) -> Unit): Disposable =
        single.`as`(AutoDispose.autoDisposable<T>(scope)).subscribe(onSuccess, onError)
}
