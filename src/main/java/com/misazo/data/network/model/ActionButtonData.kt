/*
 * Carries a button's label and deeplink, mapped from JSON keys by Gson annotations and passable
 * between Android components as a Parcelable.
 */
package com.misazo.data.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class ActionButtonData(
    @SerializedName("label")
    val label: String?,

    @SerializedName("deeplink")
    val deeplink: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Both strings are written directly because Parcel stores nulls itself. createFromParcel must
     * read them back in this same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
        dest.writeString(deeplink)
    }

    companion object CREATOR : Parcelable.Creator<ActionButtonData> {
        override fun createFromParcel(parcel: Parcel): ActionButtonData {
            return ActionButtonData(
                label = parcel.readString(),
                deeplink = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ActionButtonData?> {
            return arrayOfNulls(size)
        }
    }
}
