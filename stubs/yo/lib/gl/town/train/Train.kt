// Stand-in for the maker's animated train. States: 1 moving, 3 stopped, 2 gone.
package yo.lib.gl.town.train

import core.lib.engine.display.DisplayObject
import core.lib.engine.display.Point
import core.lib.engine.event.Event
import core.lib.engine.event.Signal
import core.lib.engine.event.createListener
import rs.lib.gl.actor.ActorEvent
import yo.lib.gl.stage.landscape.LandscapeView
import yo.lib.gl.town.vehicle.VehicleStateChangeEvent

class Train(view: LandscapeView, val type: String) : DisplayObject() {
    val vectorScale = view.vectorScale
    var preciseStopX = Float.NaN
    var vx = 0f
    var preferredVx = 0f
    var direction = 1
    var state = 0
        private set
    private var stopMs = 0L
    val onStateChange = Signal<ActorEvent>()
    val onDisposed = Signal<ActorEvent?>()
    private val ticker = view.stageModel.ticker
    private val tickListener = createListener<Event> { tick(ticker.deltaMs) }

    fun start() {
        ticker.onTick.add(tickListener)
        changeState(1)
    }

    private fun tick(ms: Long) {
        if (state == 3) {
            stopMs -= ms
            if (stopMs <= 0) {
                vx = preferredVx
                changeState(1)
            }
            return
        }
        val nextX = x - direction * vx * ms
        // False when there is no stop (NaN).
        if ((nextX - preciseStopX) * (x - preciseStopX) <= 0) {
            x = preciseStopX
            preciseStopX = Float.NaN
            vx = 0f
            stopMs = 10_000
            changeState(3)
            return
        }
        x = nextX
        // Gone once its 800 units have passed the stage's left edge.
        if (localToGlobal(Point(0f, 0f), Point(0f, 0f)).x + 800 * vectorScale < 0) {
            changeState(2)
            dispose()
        }
    }

    private fun changeState(state: Int) {
        this.state = state
        onStateChange.dispatch(VehicleStateChangeEvent(this, state))
    }

    fun dispose() {
        ticker.onTick.remove(tickListener)
        parent?.removeChild(this)
        onDisposed.dispatch(ActorEvent(this))
    }
}
