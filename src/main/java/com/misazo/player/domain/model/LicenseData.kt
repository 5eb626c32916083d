/*
 * Holds an optional DRM licence URL and token, which are written to a Parcel as two nullable
 * strings and read back by CREATOR in the same order.
 */
package com.misazo.player.domain.model

import android.os.Parcel
import android.os.Parcelable

data class LicenseData(
    val drmURL: String? = null,
    val drmToken: String? = null,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeString(drmURL)
        writeString(drmToken)
    }

    companion object CREATOR : Parcelable.Creator<LicenseData> {
        /**
         * Null values round-trip unchanged, since writeString and readString both accept null.
         */
        override fun createFromParcel(parcel: Parcel): LicenseData = parcel.run {
            LicenseData(
                readString(),
                readString(),
            )
        }

        override fun newArray(size: Int): Array<LicenseData?> = arrayOfNulls(size)
    }
}
