/*
 * Groups two optional stream elements, and either or both may be absent.
 */
package com.misazo.activity.api.model

data class LiveHomeChannelStream(val hls:LiveHomeChannelStreamElement?, val dash:LiveHomeChannelStreamElement?)
