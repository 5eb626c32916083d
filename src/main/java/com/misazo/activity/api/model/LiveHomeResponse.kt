/*
 * Top-level wrapper whose nullable data must be checked before its channels can be read.
 */
package com.misazo.activity.api.model

data class LiveHomeResponse(val data:LiveHomeData?)
