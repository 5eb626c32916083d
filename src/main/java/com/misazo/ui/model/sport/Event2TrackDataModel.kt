package com.misazo.ui.model.sport

import com.google.gson.annotations.SerializedName

/** The analytics event that the server attaches to a sport item. */
data class Event2TrackDataModel(
    @SerializedName("event") val event: String?,
    @SerializedName("params") val params: HashMap<String, Any>?
)
