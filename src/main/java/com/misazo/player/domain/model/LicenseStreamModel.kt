/*
 * Pairs a stream URL with optional licence data for a Parcel. The URL is written as a nullable
 * string, then licenseData as a 0/1 presence flag followed by its own two strings, and CREATOR
 * reads them back in that order.
 */
package com.misazo.player.domain.model

import android.os.Parcel
import android.os.Parcelable

data class LicenseStreamModel(
    val streamURL: String? = null,
    val licenseData: LicenseData? = null,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeString(streamURL)
        licenseData.writeToParcel(parcel, flags)
    }

    // Writes a presence flag (0 or 1) followed by the value when it is not null.
    private fun <T : android.os.Parcelable> T?.writeToParcel(parcel: Parcel, flags: Int) {
        if (this == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The smart-cast receiver calls LicenseData's member writeToParcel, because members
            // take precedence over extensions, so this does not recurse.
            this.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<LicenseStreamModel> {
        override fun createFromParcel(parcel: Parcel): LicenseStreamModel = parcel.run {
            LicenseStreamModel(
                readString(),
                if (readInt() == 0) null else LicenseData.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<LicenseStreamModel?> = arrayOfNulls(size)
    }
}
