/*
 * Holds up to two optional call-to-action buttons and flattens them into a Parcel. Each nested
 * ActionButtonData is preceded by an int flag telling the reader whether it is present.
 */
package com.misazo.data.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class ActionData(
    @SerializedName("cta1")
    val cta1: ActionButtonData? = null,
    @SerializedName("cta2")
    val cta2: ActionButtonData? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The layout is a flag and then the button's fields for cta1, followed by the same for cta2.
     * With only cta2 set, the parcel holds 0, 1, label, deeplink.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (cta1 == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            cta1.writeToParcel(dest, flags)
        }
        if (cta2 == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            cta2.writeToParcel(dest, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<ActionData> {
        override fun createFromParcel(parcel: Parcel): ActionData {
            return ActionData(
                cta1 = if (parcel.readInt() == 0) {
                    null
                } else {
                    ActionButtonData.CREATOR.createFromParcel(parcel)
                },
                cta2 = if (parcel.readInt() == 0) {
                    null
                } else {
                    ActionButtonData.CREATOR.createFromParcel(parcel)
                }
            )
        }

        override fun newArray(size: Int): Array<ActionData?> {
            return arrayOfNulls(size)
        }
    }
}
