/*
 * Drives StationLandscape's TrainScheduler by running the landscape lifecycle in order, preload
 * then attach, and then feeding 20 ms ticks to the view's ticker. Each test checks the scheduler's
 * train and trainDelay after special events, detach, opening, countdown expiry and a passenger
 * stop. Where the results can differ between landscapes, the tests loop over fresh ones.
 */
package yo.train.stage

import core.lib.engine.EngineConfig
import core.lib.engine.ErrorReporter
import org.junit.Assert.*
import org.junit.Test

class TrainSchedulerTest {
    private val landscape = started()
    private val scheduler = landscape.trainScheduler
    private val ticker = landscape.view.stageModel.ticker

    /**
     * Preload must come before attach, because preload is what sets each part's landscape.
     */
    private fun started() = StationLandscape().apply {
        EngineConfig.isQuietMode = false
        preload()
        attach()
    }

    /** Ticks until [done], two minutes at most. */
    private fun StationLandscape.tickUntil(done: () -> Boolean) {
        // 6000 ticks of 20 ms make 120 s; ticking stops as soon as done holds.
        repeat(6000) { if (!done()) view.stageModel.ticker.tick(20) }
        assertTrue(done())
    }

    @Test
    fun spawnsOnQOnlyAndDetachDisposesAndStopsTheCountdown() {
        // Any event other than "q" is expected to be refused and to spawn nothing.
        assertFalse(landscape.specialEvent("x"))
        assertNull(scheduler.train)
        assertTrue(landscape.specialEvent("q"))
        val first = scheduler.train!!
        // A second "q" is expected to replace the train, removing the first from its parent.
        assertTrue(landscape.specialEvent("q"))
        assertNull(first.parent)
        val second = scheduler.train!!
        assertEquals(first.type, second.type)
        // A countdown running at detach should stay frozen, so the later tick changes neither the
        // train nor the delay.
        scheduler.trainDelay = 10
        landscape.detach()
        ticker.tick(20)
        assertNull(scheduler.train)
        assertNull(second.parent)
        assertEquals(10L, scheduler.trainDelay)
    }

    @Test
    fun openingIsQuietOrShowsATrainOrCountsDownAtMost15s() {
        // In quiet mode, opening is expected to set no countdown (-1) and no train.
        EngineConfig.isQuietMode = true
        landscape.open()
        assertEquals(-1L, scheduler.trainDelay)
        assertNull(scheduler.train)
        repeat(40) {
            val scheduler = started().apply { open() }.trainScheduler
            // Otherwise each opening should give either a train with x between -200 and 1200 or a
            // delay of 0 to 15 s.
            assertTrue(scheduler.train?.x?.let { it in -200f..1200f } ?: (scheduler.trainDelay in 0..15_000))
        }
    }

    @Test
    fun expiryAtTheRightEdgeSpawnsOneTrainOfItsTypesSpeedAndStop() {
        ErrorReporter.reports.clear()
        // The land is shifted by 100, so the expected x of 900 puts the train at global 1000, the
        // stage width.
        landscape.land.contentContainer.x = 100f
        // The first 20 ms tick leaves 10 ms of the 30; the second tick expires it.
        scheduler.trainDelay = 30
        ticker.tick(20)
        assertNull(scheduler.train)
        ticker.tick(20)
        val train = scheduler.train!!
        assertEquals(900f, train.x, 0f)
        assertEquals(1192f, train.y, 0f)
        // A train that stops halts at -160 and moves at 0.2; one that never stops must be goods
        // and moves at 0.3.
        val stops = train.preciseStopX == -160f
        assertTrue(stops || train.preciseStopX.isNaN() && train.type == "goods")
        assertEquals(if (stops) 0.2f else 0.3f, train.vx, 1e-6f)
        // An expiry while a train already exists should keep that train and report exactly one
        // error.
        scheduler.trainDelay = 10
        ticker.tick(20)
        assertSame(train, scheduler.train)
        assertEquals(1, ErrorReporter.reports.size)
    }

    @Test
    fun aPassengerStopStartsExitAndBoardingAndLeavingRestartsTheCountdown() {
        // Builds landscapes until a "q" yields a passenger train.
        val station = generateSequence { started().apply { specialEvent("q") } }
            .first { it.trainScheduler.train!!.type == "passenger" }
        val train = station.trainScheduler.train!!
        // Train state 3 means stopped and 2 means gone.
        station.tickUntil { train.state == 3 }
        assertTrue(station.streetLife.passengersExiting && station.streetLife.passengersBoarding)
        station.tickUntil { train.state == 2 }
        assertNull(station.trainScheduler.train)
        // Once the train has gone, the countdown is expected to restart at 60 s.
        assertEquals(60_000L, station.trainScheduler.trainDelay)
    }
}
