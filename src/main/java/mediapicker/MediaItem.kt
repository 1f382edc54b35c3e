/*
 * Makes a media entry of id, URI and path Parcelable, writing and reading the three fields in the
 * same order.
 */
package mediapicker

import android.os.Parcel
import android.os.Parcelable

/**
 * A picked photo: its MediaStore id, content URI and file path.
 */
data class MediaItem(val id: Long, val uri: String, val path: String) : Parcelable {

    /**
     * Field order here must match createFromParcel: id, then uri, then path.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(uri)
        dest.writeString(path)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MediaItem> {
            // The !! holds because writeToParcel only writes the non-null uri and path.
            override fun createFromParcel(parcel: Parcel) =
                MediaItem(parcel.readLong(), parcel.readString()!!, parcel.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<MediaItem>(size)
        }
    }
}
