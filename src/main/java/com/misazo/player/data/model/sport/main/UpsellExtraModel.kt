/*
 * Pairs a show-upsell flag with ErrorData payloads for the upsell and its ended state; @Parcelize
 * generates the Parcelable code so instances can go in a Bundle.
 */
package com.misazo.player.data.model.sport.main

import android.os.Parcelable

import com.misazo.data.network.model.ErrorData
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class UpsellExtraModel(
    @SerializedName("is_show_upsell")
    val isShowUpsell: Boolean?,

    @SerializedName("upsell")
    val upsell: ErrorData?,

    @SerializedName("upsell_ended")
    val upsellEnded: ErrorData?,

    ) : Parcelable
