/*
 * Carries optional player extras across a Parcel with hand-written flattening. writeToParcel emits
 * the fields in declaration order, and it puts a 0/1 flag before each nested Parcelable through
 * the private nullable extension. CREATOR reads the fields back in that same order, so reordering
 * either side corrupts every field after the change.
 */
package com.misazo.player.domain.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import com.misazo.player.data.model.sport.main.UpsellExtraModel

data class AdditionPlayerModel(
    val watermarkToken : String? = null,
    val mediaMetaData: MediaMetaData? = null,
    val trackData: MediaTrackData? = null,
    val liveStartTime : String? = null,
    val upsellExtraModel: UpsellExtraModel? = null,
):Parcelable{
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeString(watermarkToken)
        mediaMetaData.writeToParcel(parcel,flags)
        trackData.writeToParcel(parcel,flags)
        writeString(liveStartTime)
        upsellExtraModel.writeToParcel(parcel,flags)
    }

    // Writes a presence flag (0 or 1) followed by the value when it is not null.
    private fun <T : android.os.Parcelable> T?.writeToParcel(parcel: Parcel, flags: Int) {
        if (this == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The receiver is smart-cast to non-null here, so this call goes to the member
            // writeToParcel rather than the extension, because members win over extensions; it
            // does not recurse.
            this.writeToParcel(parcel, flags)
        }
    }
    companion object CREATOR : Parcelable.Creator<AdditionPlayerModel> {
        override fun createFromParcel(parcel: Parcel): AdditionPlayerModel = parcel.run{
            // Arguments are evaluated left to right, so the reads consume the parcel in write
            // order. A 0 flag yields null without reading further.
            AdditionPlayerModel(
                readString(),
                if (readInt() == 0) null else MediaMetaData.createFromParcel(parcel),
                if (readInt() == 0) null else parcelableCreator<MediaTrackData>().createFromParcel(parcel),
                readString(),
                if (readInt() == 0) null else parcelableCreator<UpsellExtraModel>().createFromParcel(parcel)
            )
        }
        override fun newArray(size: Int): Array<AdditionPlayerModel?> = arrayOfNulls(size)
    }
}
