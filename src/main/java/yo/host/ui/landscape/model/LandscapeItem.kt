/*
 * Carries a landscape's thumbnail and photo URLs through a Parcel, so the pair can travel in an
 * Intent.
 */
package yo.host.ui.landscape.model

import android.os.Parcel
import android.os.Parcelable

class LandscapeItem(val thumbnailUrl: String, val photoUrl: String) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(thumbnailUrl)
        dest.writeString(photoUrl)
    }

    companion object CREATOR : Parcelable.Creator<LandscapeItem> {
        /**
         * Reads the strings in the order they were written, thumbnail then photo; a null string
         * throws.
         */
        override fun createFromParcel(source: Parcel) = LandscapeItem(source.readString()!!, source.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<LandscapeItem>(size)
    }
}
