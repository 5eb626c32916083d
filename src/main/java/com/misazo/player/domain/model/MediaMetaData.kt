/*
 * Carries a media item's optional image, its title, an access token and a subProfile int, written
 * to a Parcel and read back by CREATOR in declaration order.
 */
package com.misazo.player.domain.model

import android.os.Parcel
import android.os.Parcelable

data class MediaMetaData(
    val image: String? = null,
    val title: String,
    val accessToken: String,
    val subProfile: Int,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeString(image)
        writeString(title)
        writeString(accessToken)
        writeInt(subProfile)
    }

    companion object CREATOR : Parcelable.Creator<MediaMetaData> {
        override fun createFromParcel(parcel: Parcel): MediaMetaData = parcel.run {
            // title and accessToken are read with !!, so a parcel holding null in either slot
            // throws.
            MediaMetaData(
                readString(),
                readString()!!,
                readString()!!,
                readInt()
            )
        }

        override fun newArray(size: Int): Array<MediaMetaData?> = arrayOfNulls(size)
    }
}
