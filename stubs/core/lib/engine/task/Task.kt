// Stand-in for the maker's tasks.
package core.lib.engine.task

import core.lib.engine.event.Event
import core.lib.engine.event.Signal

open class Task {
    val onFinishSignal = Signal<Event>()
    var isSuccess = false
    var isCancelled = false

    fun start() = doStart()

    protected open fun doStart() = finish()

    fun finish(success: Boolean = true) {
        if (isCancelled) return
        isSuccess = success
        onFinishSignal.dispatch(Event("finish"))
    }

    open fun cancel() {
        isCancelled = true
    }
}
