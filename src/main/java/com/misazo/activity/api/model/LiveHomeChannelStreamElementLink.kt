/*
 * Gives a stream link and its bitrate, both nullable, with the bitrate held as text.
 */
package com.misazo.activity.api.model

data class LiveHomeChannelStreamElementLink(val link:String?, val bitrate:String?)
