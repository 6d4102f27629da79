package mainthread

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

/** The main-thread scheduler under one name. */
object SchedulersProvider {
    fun mainThread(): Scheduler = AndroidSchedulers.mainThread()
}
