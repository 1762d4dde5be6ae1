/*
 * Shows a CardFragment made from the launch intent's extras, or from an empty Bundle when there
 * are none.
 */
package yo.host.ui.landscape.card

import android.app.Activity
import android.os.Bundle

class CardActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped on restore, because the fragment manager re-adds the saved fragment itself.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(android.R.id.content, CardFragment.newInstance(intent.extras ?: Bundle())).commit()
        }
    }
}
