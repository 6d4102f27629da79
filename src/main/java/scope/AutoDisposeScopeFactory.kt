package scope

import com.uber.autodispose.ScopeProvider
import com.uber.autodispose.Scopes
import io.reactivex.Completable

/** The scope of a ScopeProvider as a Completable that ends when the scope does. */
object AutoDisposeScopeFactory {
    fun autoDisposable(provider: ScopeProvider): Completable = Scopes.completableOf(provider)
}
