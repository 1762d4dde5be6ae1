/*
 * Runs the card screen under Robolectric against a local HTTP server that serves solid 8×8 PNGs,
 * so each image view can be checked by the colour of one pixel. Each test launches CardActivity
 * with a LandscapeItem whose URLs point at that server, then spins the main looper with idleUntil
 * until the asynchronous loads show up. The slow.png route blocks on a latch, which lets a test
 * hold a download open while it destroys activities. CrashReporter.reports is cleared before each
 * test and read at the end to see what was reported.
 */
package yo.host.ui.landscape.card

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat.PNG
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import com.squareup.picasso.PicassoProvider
import com.sun.net.httpserver.HttpServer
import core.lib.CrashReporter
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yo.app.R
import yo.host.ui.landscape.model.LandscapeItem
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CardFragmentTest {
    /**
     * Port 0 lets the system choose a free port; url() reads the real one back from
     * server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /** Counted down when slow.png is asked for and when the test lets it go. */
    private val slow = CountDownLatch(3)
    /**
     * ARGB colours as signed Ints, the form getPixel returns.
     */
    private val red = 0xffff0000.toInt()
    private val blue = 0xff0000ff.toInt()

    @Before
    fun serve() {
        // Robolectric starts no content providers on its own, so Picasso's provider is set up here
        // by hand.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        CrashReporter.reports.clear()
        server.createContext("/") { exchange ->
            val name = exchange.requestURI.path.drop(1)
            // The latch starts at 3. Two slow requests take it to 1, and each request then waits
            // until the test's own countDown reaches 0, or until 5 s pass.
            if (name == "slow.png") {
                slow.countDown()
                slow.await(5, TimeUnit.SECONDS)
            }
            // An unknown name gives null, which sends an empty 404.
            val colour = mapOf("red.png" to red, "blue.png" to blue, "slow.png" to blue)[name]
            val body = ByteArrayOutputStream()
            // 64 pixels of one colour make an 8×8 PNG; PNG is lossless, so the quality argument of
            // 0 is ignored.
            colour?.let { Bitmap.createBitmap(IntArray(64) { colour }, 8, 8, Bitmap.Config.ARGB_8888).compress(PNG, 0, body) }
            exchange.sendResponseHeaders(if (colour == null) 404 else 200, body.size().toLong())
            exchange.responseBody.write(body.toByteArray())
            exchange.close()
        }
        // A cached pool gives each request its own thread, so a blocked slow.png request does not
        // hold up the others.
        server.executor = Executors.newCachedThreadPool()
        server.start()
    }

    /**
     * stop(0) shuts the server down without waiting for open exchanges.
     */
    @After
    fun stop() = server.stop(0)

    private fun url(name: String) = "http://127.0.0.1:${server.address.port}/$name"

    /**
     * setup() takes the activity through create, start and resume; the item goes in under the
     * "item" extra.
     */
    private fun launch(thumbnail: String, photo: String) =
        Robolectric.buildActivity(CardActivity::class.java, Intent().putExtra("item", LandscapeItem(url(thumbnail), url(photo)))).setup()

    /**
     * Gives null when the view has no drawable. Otherwise it gives the top-left pixel, which is
     * the colour of the whole image here.
     */
    private fun ImageView.colour() = (drawable as BitmapDrawable?)?.bitmap?.run { getPixel(0, 0) }

    /** Runs the main looper until [done] holds (true) or [ms] pass (false). */
    private fun idleUntil(ms: Long = 5000, done: () -> Boolean): Boolean {
        // Uses wall-clock time because the downloads run on server and loader threads, and idling
        // the looper alone does not wait for them.
        val deadline = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(10)
        }
        return false
    }

    @Test
    fun blurredThumbnailThenThePhoto() {
        val activity = launch("red.png", "blue.png").get()
        // Blurring a solid red image leaves it red, so the blurred view is expected to match the
        // thumbnail colour before the card shows the blue photo.
        assertTrue(idleUntil { activity.findViewById<ImageView>(R.id.blurred_card).colour() == red })
        assertTrue(idleUntil { activity.findViewById<ImageView>(R.id.card).colour() == blue })
    }

    @Test
    fun aFailedOrAbandonedDownloadLeavesTheCardEmpty() {
        // failed gets a 404 photo; early's thumbnail and left's photo are held back by the slow
        // route.
        val failed = launch("red.png", "missing.png").get()
        val early = launch("slow.png", "blue.png")
        val left = launch("red.png", "slow.png")
        val empty = listOf<ImageView>(left.get().findViewById(R.id.card), failed.findViewById(R.id.card), early.get().findViewById(R.id.blurred_card))
        val blurred = failed.findViewById<ImageView>(R.id.blurred_card)
        // A count of 1 means both slow requests have arrived and are blocked, and failed's
        // thumbnail has already loaded.
        assertTrue(idleUntil { slow.count == 1L && blurred.colour() == red })
        // Destroys the two waiting activities while their downloads are still held open.
        listOf(early, left).forEach { it.pause().stop().destroy() }
        // Takes the latch to 0, which releases both held requests.
        slow.countDown()
        // Within one second, none of the three views that should stay empty may get a drawable.
        assertFalse(idleUntil(1000) { empty.any { it.drawable != null } })
        assertEquals(red, blurred.colour())
        assertTrue(CrashReporter.reports.isEmpty())
    }

    @Test
    fun aCardWithoutItsItemIsRefused() {
        // With no extras the fragment gets an empty Bundle, and building it is expected to throw.
        assertThrows(IllegalStateException::class.java) { Robolectric.buildActivity(CardActivity::class.java).setup() }
    }

    @Test
    fun anUnreadableThumbnailIsReportedAndTheAppGoesOn() {
        // A 404 thumbnail is expected to go to CrashReporter, with the test carrying on.
        launch("missing.png", "blue.png")
        assertTrue(idleUntil { CrashReporter.reports.isNotEmpty() })
    }
}
