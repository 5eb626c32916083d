/*
 * Pairs a label with a link, taken from JSON through Gson's key names and passed between Android
 * components as a Parcelable.
 */
package com.misazo.data.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class ExternalLinkData(
    @SerializedName("label")
    val label: String?,
    @SerializedName("link")
    val link: String?,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The label is written before the link, and createFromParcel reads them in that order. Nulls
     * survive because Parcel encodes them.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
        dest.writeString(link)
    }

    companion object CREATOR : Parcelable.Creator<ExternalLinkData> {
        override fun createFromParcel(parcel: Parcel): ExternalLinkData {
            return ExternalLinkData(
                label = parcel.readString(),
                link = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ExternalLinkData?> {
            return arrayOfNulls(size)
        }
    }
}
