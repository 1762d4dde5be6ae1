// Stand-in for the maker's street life.
package yo.lib.gl.town.street

import core.lib.engine.Logger
import yo.lib.gl.town.man.ClassicManFactory

class MenController(val factory: ClassicManFactory)

class StreetLife {
    val menController = MenController(ClassicManFactory())
    var passengersExiting = false
    var passengersBoarding = false

    fun startPassengersExit() {
        passengersExiting = true
        Logger.log("passengers exit")
    }

    fun startPassengersBoarding() {
        passengersBoarding = true
        Logger.log("passengers board")
    }
}
