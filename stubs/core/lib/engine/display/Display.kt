// Stand-in for the maker's renderer.
package core.lib.engine.display

class Point(var x: Float, var y: Float)

open class DisplayObject {
    var x = 0f
    var y = 0f
    var parent: Container? = null

    fun localToGlobal(p: Point, out: Point): Point {
        val origin = parent?.localToGlobal(Point(x, y), Point(0f, 0f)) ?: Point(x, y)
        out.x = p.x + origin.x
        out.y = p.y + origin.y
        return out
    }

    fun globalToLocal(p: Point, out: Point): Point {
        val origin = localToGlobal(Point(0f, 0f), Point(0f, 0f))
        out.x = p.x - origin.x
        out.y = p.y - origin.y
        return out
    }
}

open class Container : DisplayObject() {
    fun addChild(child: DisplayObject) {
        child.parent = this
    }

    fun removeChild(child: DisplayObject) {
        child.parent = null
    }
}

class Stage(private val width: Float) : Container() {
    fun getWidth() = width
}
