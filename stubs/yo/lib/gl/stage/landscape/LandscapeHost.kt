// Stand-in for the engine's host.
package yo.lib.gl.stage.landscape

import core.lib.engine.Logger
import yo.train.stage.StationLandscape

fun main(args: Array<String>) {
    val landscape = StationLandscape()
    landscape.preload()
    landscape.attach()
    landscape.open()
    for (arg in args) {
        val seconds = arg.toIntOrNull()
        if (seconds == null) Logger.log("$arg handled: " + landscape.specialEvent(arg))
        else repeat(seconds * 50) { landscape.view.stageModel.ticker.tick(20) }
        val scheduler = landscape.trainScheduler
        Logger.log("after $arg: ${scheduler.train?.type} train at ${scheduler.train?.x}, trainDelay ${scheduler.trainDelay}")
    }
    landscape.detach()
}
