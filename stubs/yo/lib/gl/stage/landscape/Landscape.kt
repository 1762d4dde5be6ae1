// Stand-in for the maker's landscape engine.
package yo.lib.gl.stage.landscape

import core.lib.engine.StageModel
import core.lib.engine.display.Container
import core.lib.engine.display.Stage
import core.lib.engine.task.Task

class LandscapeView(val vectorScale: Float = 1f) {
    val stageModel = StageModel()
}

open class LandscapePart(val id: String?, val parentId: String? = null, val path: String? = null) {
    lateinit var landscape: Landscape
    val children = ArrayList<LandscapePart>()
    val contentContainer = Container()
    val view get() = landscape.view
    val stageModel get() = view.stageModel
    val yostage get() = landscape.yostage
    val vectorScale get() = view.vectorScale

    fun add(part: LandscapePart) {
        children.add(part)
        contentContainer.addChild(part.contentContainer)
    }

    open fun doCreatePreloadTask(): Task? = null

    open fun doAttach() {}

    open fun doDetach() {}

    open fun doOpened() {}

    open fun doSpecialEvent(event: String?) = false
}

open class Landscape {
    val view = LandscapeView()
    val land = LandscapePart("land")
    val yostage = Stage(1000f).apply { addChild(land.contentContainer) }

    private fun parts(part: LandscapePart = land): List<LandscapePart> = listOf(part) + part.children.flatMap { parts(it) }

    fun preload() = parts().forEach {
        it.landscape = this
        it.doCreatePreloadTask()?.start()
    }

    fun attach() = parts().forEach { it.doAttach() }

    fun open() = parts().forEach { it.doOpened() }

    fun specialEvent(event: String) = parts().any { it.doSpecialEvent(event) }

    fun detach() = parts().forEach { it.doDetach() }
}
