/*
 * Wraps one required default link, unlike the nullable fields around it.
 */
package com.misazo.activity.api.model

data class LiveHomeChannelStreamElement(val default:LiveHomeChannelStreamElementLink)
