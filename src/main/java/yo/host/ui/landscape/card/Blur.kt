package yo.host.ui.landscape.card

import android.graphics.Bitmap

/** Shrinks to an eighth and stretches back, filtered. */
fun blur(bitmap: Bitmap): Bitmap {
    val small = Bitmap.createScaledBitmap(bitmap, maxOf(1, bitmap.width / 8), maxOf(1, bitmap.height / 8), true)
    return Bitmap.createScaledBitmap(small, bitmap.width, bitmap.height, true)
}
