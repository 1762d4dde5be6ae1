// Stand-in for the maker's engine.
package core.lib.engine

import core.lib.engine.event.Event
import core.lib.engine.event.Signal

object EngineConfig {
    var isQuietMode = false
}

object ErrorReporter {
    val reports = ArrayList<Throwable>()

    fun report(e: Throwable) {
        reports.add(e)
        System.err.println(e)
    }
}

object Logger {
    fun log(message: String) = println(message)
}

class Ticker {
    var deltaMs = 0L
    val onTick = Signal<Event>()

    fun tick(ms: Long) {
        deltaMs = ms
        onTick.dispatch(Event("tick"))
    }
}

class StageModel {
    val ticker = Ticker()
}
