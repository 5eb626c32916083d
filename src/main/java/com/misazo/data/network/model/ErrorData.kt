/*
 * Describes an error payload made of a code, message, title, a list of info entries, an external
 * link and actions, all optional. writeToParcel flattens it field by field, and createFromParcel
 * rebuilds it by reading the same sequence, handing nested objects to their own CREATORs. The
 * nullable int, list and objects are preceded by a 0 or 1 presence flag, while strings are written
 * as they are.
 */
package com.misazo.data.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class ErrorData(
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("info")
    val info: List<InfoData>? = null,
    @SerializedName("external_link")
    val externalLink: ExternalLinkData? = null,
    @SerializedName("action")
    val action: ActionData? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Any change to the order or flags here must be mirrored in createFromParcel, or later fields
     * will be read from the wrong offsets.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (code == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(code)
        }
        dest.writeString(message)
        dest.writeString(title)
        if (info == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The count comes first so the reader knows how many entries to rebuild. Two entries
            // give 1, 2, then each entry's title and message.
            dest.writeInt(info.size)
            for (it in info) {
                it.writeToParcel(dest, flags)
            }
        }
        if (externalLink == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            externalLink.writeToParcel(dest, flags)
        }
        if (action == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            action.writeToParcel(dest, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<ErrorData> {
        override fun createFromParcel(parcel: Parcel): ErrorData {
            return ErrorData(
                code = if (parcel.readInt() == 0) {
                    null
                } else {
                    // For example, code 404 was written as 1 followed by 404.
                    parcel.readInt()
                },
                message = parcel.readString(),
                title = parcel.readString(),
                info = if (parcel.readInt() == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    ArrayList<InfoData>(size).apply {
                        repeat(size) {
                            add(InfoData.CREATOR.createFromParcel(parcel))
                        }
                    }
                },
                externalLink = if (parcel.readInt() == 0) {
                    null
                } else {
                    ExternalLinkData.CREATOR.createFromParcel(parcel)
                },
                action = if (parcel.readInt() == 0) {
                    null
                } else {
                    ActionData.CREATOR.createFromParcel(parcel)
                }
            )
        }

        override fun newArray(size: Int): Array<ErrorData?> {
            return arrayOfNulls(size)
        }
    }
}
