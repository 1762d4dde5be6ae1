/*
 * Schedules one train at a time on a track sub-part of a station landscape. doCreatePreloadTask
 * must run before doAttach, which builds a TrainFactory from the preload results and the street's
 * man factory and subscribes to the ticker. Each tick counts trainDelay down by the frame delta,
 * and when it drops below zero a train is spawned. State events from the train then trigger
 * passenger exit and boarding, or clear the train and restart a one-minute delay. The first
 * train's type is remembered, and later trains reuse it.
 */
package yo.train.stage

import core.lib.engine.EngineConfig
import core.lib.engine.ErrorReporter
import core.lib.engine.Logger
import core.lib.engine.display.Point
import core.lib.engine.event.Event
import core.lib.engine.event.EventListener
import core.lib.engine.task.Task
import rs.lib.gl.actor.ActorEvent
import rs.lib.util.RandomUtil
import yo.lib.gl.stage.landscape.LandscapePart
import yo.lib.gl.town.man.ClassicManFactory
import yo.lib.gl.town.street.MenController
import yo.lib.gl.town.train.Train
import yo.lib.gl.town.vehicle.VehicleStateChangeEvent

class TrainScheduler : LandscapePart(null, null, null) {
    private lateinit var trainCollectionPreloadTask: TrainCollectionPreloadTask
    var train: Train? = null
    private var trainType: String? = null
    private lateinit var factory: TrainFactory

    /**
     * Trains are added to this part's content container.
     */
    private val track = LandscapePart("track", "tunnelFront")
    // -1 means that no train is scheduled
    var trainDelay: Long = -1L
    /**
     * One minute in milliseconds, used whenever resetDelay gets no explicit value.
     */
    private var defaultDelay: Long = 60 * 1000

    private val tickListener: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            if (trainDelay == -1L) return

            // For example, a delay of 20 with a 16 ms frame leaves 4 and then -12, so the train
            // spawns on the second tick; exactly 0 waits one more tick.
            trainDelay -= stageModel.ticker.deltaMs
            if (trainDelay < 0L) {
                trainDelay = -1L
                // Only one train may exist; when one is still present, the error is reported and
                // trainDelay stays -1, so nothing is scheduled until a state-2 event resets it.
                if (train == null) {
                    spawnTrain()
                } else {
                    ErrorReporter.report(IllegalStateException("currentTrain is not null"))
                }
            }
        }
    }

    init {
        add(track)
    }

    private val vehicleStateListener = object : EventListener<ActorEvent> {
        override fun onEvent(event: ActorEvent?) {
            // Any event that is not a VehicleStateChangeEvent fails this cast.
            val trainEvent = checkNotNull(event) as VehicleStateChangeEvent
            val train: Train = trainEvent.actor as Train
            Logger.log("train state change, state=" + train.state)
            if (trainEvent.state == 3) {
                onTrainArrived(train)
            } else if (trainEvent.state == 2) {
                // Clearing the reference lets the next spawn pass the null check, and the default
                // delay schedules it a minute later.
                this@TrainScheduler.train = null
                resetDelay()
            }
        }
    }

    private fun addTrain(train: Train) {
        train.y = 1192.0f * vectorScale
        track.contentContainer.addChild(train)
        this.train = train
        // The listener removes itself and the state listener once the train is disposed.
        train.onDisposed.add(object : EventListener<ActorEvent?> {
            override fun onEvent(event: ActorEvent?) {
                train.onDisposed.remove(this)
                train.onStateChange.remove(vehicleStateListener)
            }
        })
        train.onStateChange.add(vehicleStateListener)
        // From now on, spawnTrain picks this type instead of choosing at random.
        trainType = train.type
    }

    override fun doCreatePreloadTask(): Task {
        // Kept because doAttach reads its spriteTree and armatureFactoryCollection.
        trainCollectionPreloadTask = TrainCollectionPreloadTask(landscape)
        return trainCollectionPreloadTask
    }

    override fun doAttach() {
        // Requires the landscape to be a StationLandscape.
        val stationLandscape: StationLandscape = landscape as StationLandscape
        val controller: MenController = stationLandscape.streetLife.menController
        val manFactory: ClassicManFactory = controller.factory
        factory = TrainFactory(view, trainCollectionPreloadTask.spriteTree, trainCollectionPreloadTask.armatureFactoryCollection, manFactory)
        stageModel.ticker.onTick.add(tickListener)
    }

    override fun doDetach() {
        stageModel.ticker.onTick.remove(tickListener)
        // trainDelay is left unchanged, so a countdown resumes if the part is attached again.
        this.train?.dispose()
        this.train = null
    }

    override fun doOpened() {
        // In quiet mode trainDelay stays -1, so no train ever appears.
        if (EngineConfig.isQuietMode) return
        // 40% of the time a train appears at once at a random x between -200 and 1200; otherwise
        // the first one is delayed by up to 15 seconds, for example 7500 ms for a random value of
        // 0.5.
        if (Math.random() < 0.4) {
            spawnTrain(RandomUtil.range(-200f, 1200f))
        } else {
            resetDelay((Math.random() * 15 * 1000).toLong())
        }
    }

    override fun doSpecialEvent(event: String?): Boolean {
        if (event=="q") {
            // The "q" special event bypasses the countdown.
            spawnTrainNow()
            return true
        }
        return false
    }

    private fun onTrainArrived(train: Train) {
        val streetLife = (landscape as StationLandscape).streetLife
        // Only passenger trains start the exit and boarding of street passengers.
        if (train.type=="passenger") {
            streetLife.startPassengersExit()
            streetLife.startPassengersBoarding()
        }

    }

    // -1 selects the default delay
    private fun resetDelay(delay: Long = -1L) {
        // resetDelay() gives 60000 ms, and resetDelay(7500) gives 7500 ms.
        this.trainDelay = if (delay==-1L) {
            defaultDelay
        } else {
            delay
        }
    }
    private fun spawnTrainNow(){
        spawnTrain()
    }

    private fun spawnTrain(x: Float = Float.NaN){
        this.train?.dispose()

        val train: Train
        // The first train is goods or passenger at 50/50; after that, "goods" repeats goods and
        // any other stored type gives a passenger train.
        if (trainType==null){
            if (Math.random() < 0.5) {
                train = factory.createGoodsTrain()
            } else {
                train = factory.createPassengerTrain()
            }
        } else {
            if (trainType == "goods") {
                train = factory.createGoodsTrain()
            } else {
                train = factory.createPassengerTrain()
            }
        }

        if (train.type == "passenger") {
            // Every passenger train gets a precise stop position.
            train.preciseStopX = -160 * train.vectorScale
        }

        var vx = 200
        if (train.type == "goods") {
            // A goods train has a 20% chance of stopping at the same position; otherwise it runs
            // at 300 instead of 200.
            if (Math.random() < 0.2) {
                train.preciseStopX = -160 * train.vectorScale
            } else {
                vx = 300
            }
        }
        // For example, vectorScale 2 with vx 300 gives 0.6.
        train.vx = train.vectorScale * vx/1000

        train.preferredVx = train.vx

        train.direction = 1

        // NaN means no x was given, so the train starts at the stage edge for its direction.
        train.x = if (x.isNaN()) getSpawnX(train.direction) else x
        addTrain(train)
        train.start()
    }

    private fun getSpawnX(direction: Int): Float {
        // Direction 1 takes the stage's right edge (width, 0), and any other direction takes its
        // left edge; the point is converted to global coordinates and then into the land
        // container's local coordinates.
        if (direction == 1) {
            val position: Point = Point(yostage.getWidth(), 0.0f)
            yostage.localToGlobal(position, position)
            landscape.land.contentContainer.globalToLocal(position, position)
            return position.x
        } else {
            val position: Point = Point(0.0f, 0.0f)
            landscape.yostage.localToGlobal(position, position)
            landscape.land.contentContainer.globalToLocal(position, position)
            return position.x
        }

    }
}
