// Stand-in for the maker's vehicles.
package yo.lib.gl.town.vehicle

import rs.lib.gl.actor.ActorEvent

class VehicleStateChangeEvent(actor: Any, val state: Int) : ActorEvent(actor)
