/*
 * Holds the ref from an email sign-up; unlike SignUpTelNoResponse, it is non-null.
 */
package com.misazo.activity.api.model

data class SignUpWithEmailResponse (
    val ref: Int
)
