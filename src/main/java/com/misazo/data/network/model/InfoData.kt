/*
 * Holds one titled message, used as an entry in ErrorData's info list, and moves through a Parcel
 * as two strings.
 */
package com.misazo.data.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class InfoData(
    @SerializedName("title")
    val title: String?,
    @SerializedName("message")
    val message: String?,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes exactly two strings, which ErrorData relies on when it reads a counted run of entries
     * back to back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(message)
    }

    companion object CREATOR : Parcelable.Creator<InfoData> {
        override fun createFromParcel(parcel: Parcel): InfoData {
            return InfoData(
                title = parcel.readString(),
                message = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<InfoData?> {
            return arrayOfNulls(size)
        }
    }
}
