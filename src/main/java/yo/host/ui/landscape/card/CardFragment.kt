/*
 * Shows a landscape card in two stages: first a blurred version of the item's thumbnail, then the
 * full photo. When the view is created, the parcelable "item" is read from the arguments and the
 * thumbnail is fetched on the IO dispatcher with Picasso, passed through blur and shown. Only
 * after that does a file download of the photo start. A one-shot finish listener then loads the
 * downloaded local file into the front card, which appears with an animation. Every coroutine runs
 * in a Main-dispatcher scope with a handler that sends failures to CrashReporter, and doDestroy
 * detaches the download and cancels that scope.
 */
package yo.host.ui.landscape.card

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.squareup.picasso.Picasso
import core.lib.CrashReporter
import core.lib.engine.event.Event
import core.lib.engine.event.createListener
import core.lib.file.FileDownloadTask
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import yo.app.R
import yo.host.ui.landscape.model.LandscapeItem
import yo.lib.gl.stage.landscape.photo.PhotoLandscapeView
import yo.lib.ui.BaseFragment
import yo.ui.view.animation.ViewAppearAnimation
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class CardFragment : BaseFragment() {
    private lateinit var blurredCard: ImageView
    private lateinit var card: ImageView

    private var downloadTask: FileDownloadTask? = null
    private val scope = CoroutineScope(Dispatchers.Main)

    private lateinit var landscapeItem: LandscapeItem

    /**
     * The element is keyed with CoroutineExceptionHandler's key, so coroutines launched with it
     * report uncaught failures through CrashReporter instead of crashing the app.
     */
    private val exceptionHandler = CardExceptionHandler(CoroutineExceptionHandler)

    override fun doCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.card_fragment_layout, container, false)!!
        blurredCard = view.findViewById(R.id.blurred_card) as ImageView
        card = view.findViewById(R.id.card) as ImageView

        // Throws IllegalStateException if the arguments or the "item" parcelable are absent, which
        // is why newInstance checks for the key up front.
        landscapeItem = checkNotNull(checkNotNull(arguments).getParcelable("item"))
        loadBlurredCard(landscapeItem)
        return view
    }

    private fun loadBlurredCard(item: LandscapeItem) {
        // If the thumbnail load throws, the coroutine fails into exceptionHandler before
        // downloadPhoto runs, so the full photo is never downloaded.
        scope.launch(exceptionHandler) {
            val bitmap = withContext(Dispatchers.IO) {
                Picasso.get().load(item.thumbnailUrl).get()
            }
            blurredCard.scaleType = ImageView.ScaleType.CENTER_CROP
            blurredCard.setImageBitmap(blur(bitmap))

            // This runs back on the Main dispatcher, so the download always starts after the
            // blurred card is shown.
            downloadPhoto()
        }
    }

    private fun downloadPhoto() {
        val task = PhotoLandscapeView.createFileDownloadTask(landscapeItem.photoUrl, "photo.jpg")
        // addOnce keeps the callback for a single finish signal; the callback holds both the task
        // and this fragment.
        task.onFinishSignal.addOnce(createListener(DownloadFinishedCallback(task, this)))
        task.start()
        // Kept so doDestroy can detach and cancel it.
        downloadTask = task
    }

    private fun showCard(bitmap: Bitmap) {
        card.scaleType = ImageView.ScaleType.CENTER_CROP
        card.setImageBitmap(bitmap)

        ViewAppearAnimation(card).start()
    }

    private fun loadPhotoIntoCard(photo: String) {
        scope.launch(exceptionHandler) {
            val bitmap = withContext(Dispatchers.IO) {
                Picasso.get().load(photo).get()
            }
            showCard(bitmap)
        }
    }

    /**
     * On an unsuccessful download nothing happens, and the card stays blurred.
     */
    class DownloadFinishedCallback(private val downloadTask: FileDownloadTask, private val card: CardFragment) : (Event) -> Unit {

        override fun invoke(event: Event) {
            if (downloadTask.isSuccess) {
                // The task's local URI string is passed to Picasso as the photo location.
                val photoUrl = downloadTask.localUri.toString()
                card.loadPhotoIntoCard(photoUrl)
            }
        }
    }

    override fun doDestroy() {
        downloadTask?.let {
            // Listeners are removed before cancelling, so no finish callback reaches this
            // destroyed fragment.
            it.onFinishSignal.removeAll()
            it.cancel()
            downloadTask = null
        }
        // Cancelling the scope stops pending loads from resuming to touch the views.
        scope.cancel()

        super.doDestroy()
    }

    class CardExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            CrashReporter.report(exception)
        }
    }

    companion object Factory {
        /**
         * Requires args to contain "item"; check throws IllegalStateException otherwise.
         */
        fun newInstance(args: Bundle): CardFragment {
            val fragment = CardFragment()
            check(args.containsKey("item"))
            fragment.arguments = args
            return fragment
        }
    }

}
