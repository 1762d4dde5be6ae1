// Stand-in for the maker's events.
package core.lib.engine.event

open class Event(val type: String)

interface EventListener<T> {
    fun onEvent(e: T?)
}

@Suppress("UNCHECKED_CAST")
fun <T> createListener(f: (T) -> Unit) = object : EventListener<T> {
    override fun onEvent(e: T?) = f(e as T)
}

class Signal<T> {
    private val listeners = ArrayList<EventListener<T>>()

    fun add(listener: EventListener<T>) = listeners.add(listener)

    fun addOnce(listener: EventListener<T>) = add(object : EventListener<T> {
        override fun onEvent(e: T?) {
            remove(this)
            listener.onEvent(e)
        }
    })

    fun remove(listener: EventListener<T>) = listeners.remove(listener)

    fun removeAll() = listeners.clear()

    fun dispatch(e: T) = listeners.toList().forEach { if (it in listeners) it.onEvent(e) }
}
