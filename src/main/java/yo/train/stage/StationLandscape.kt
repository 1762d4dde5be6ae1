/*
 * A landscape with a StreetLife and a TrainScheduler added as a part under its land.
 */
package yo.train.stage

import yo.lib.gl.stage.landscape.Landscape
import yo.lib.gl.town.street.StreetLife

class StationLandscape : Landscape() {
    val streetLife = StreetLife()
    val trainScheduler = TrainScheduler()

    init {
        land.add(trainScheduler)
    }
}
