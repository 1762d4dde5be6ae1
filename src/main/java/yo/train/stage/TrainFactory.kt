/*
 * Makes Train objects for one landscape view, tagged "goods" or "passenger"; the sprite tree,
 * armature collection and man factory it takes are only kept as properties.
 */
package yo.train.stage

import rs.lib.gl.actor.ArmatureFactoryCollection
import rs.lib.gl.actor.SpriteTree
import yo.lib.gl.stage.landscape.LandscapeView
import yo.lib.gl.town.man.ClassicManFactory
import yo.lib.gl.town.train.Train

class TrainFactory(private val view: LandscapeView, val spriteTree: SpriteTree, val armatureFactoryCollection: ArmatureFactoryCollection, val manFactory: ClassicManFactory) {
    fun createGoodsTrain() = Train(view, "goods")

    fun createPassengerTrain() = Train(view, "passenger")
}
