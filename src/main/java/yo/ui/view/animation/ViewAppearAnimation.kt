/*
 * Sets a view to fully transparent, then animates its alpha up to opaque.
 */
package yo.ui.view.animation

import android.view.View

/** Fades a view in. */
class ViewAppearAnimation(private val view: View) {
    fun start() {
        view.alpha = 0f
        view.animate().alpha(1f).start()
    }
}
