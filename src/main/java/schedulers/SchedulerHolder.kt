package schedulers

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/** The io scheduler under one name. */
object SchedulerHolder {
    val ioScheduler: Scheduler
        get() = Schedulers.io()
}
