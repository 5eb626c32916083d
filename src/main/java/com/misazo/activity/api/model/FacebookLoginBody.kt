/*
 * Holds a non-null token and user_id, so neither can be left out.
 */
package com.misazo.activity.api.model

data class FacebookLoginBody(
    val token: String,
    val user_id: String,
)
