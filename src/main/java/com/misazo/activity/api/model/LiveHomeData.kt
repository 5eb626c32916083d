/*
 * Holds a nullable list of channels, so null and an empty list are separate cases.
 */
package com.misazo.activity.api.model

data class LiveHomeData(val channels:List<LiveHomeChannel>?)
