/*
 * The profile reply's JSON envelope; its data may be null.
 */
package com.misazo.data.profile.data.model

import com.google.gson.annotations.SerializedName

data class ProfileResponse(
    @SerializedName("data") val data: ProfileElement?
)
