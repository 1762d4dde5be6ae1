// Stand-in for the maker's renderer.
package rs.lib.gl.actor

import core.lib.engine.event.Event

open class ActorEvent(val actor: Any) : Event("actor")

class SpriteTree

class ArmatureFactoryCollection
