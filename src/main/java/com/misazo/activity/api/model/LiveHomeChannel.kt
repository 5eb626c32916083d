/*
 * A channel must have an id, title, description and image url, while its streams may be null.
 */
package com.misazo.activity.api.model

data class LiveHomeChannel(val id:Int, val title:String, val description:String, val image_url:String, val streams:LiveHomeChannelStream?)
