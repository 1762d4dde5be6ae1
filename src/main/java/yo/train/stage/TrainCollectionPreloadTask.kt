/*
 * A Task bound to one landscape that owns a newly made SpriteTree and ArmatureFactoryCollection.
 */
package yo.train.stage

import core.lib.engine.task.Task
import rs.lib.gl.actor.ArmatureFactoryCollection
import rs.lib.gl.actor.SpriteTree
import yo.lib.gl.stage.landscape.Landscape

class TrainCollectionPreloadTask(val landscape: Landscape) : Task() {
    val spriteTree = SpriteTree()
    val armatureFactoryCollection = ArmatureFactoryCollection()
}
