/*
 * Holds the ref returned by a telno sign-up, which may be null.
 */
package com.misazo.activity.api.model

data class SignUpTelNoResponse (
    val ref: Int?
)
