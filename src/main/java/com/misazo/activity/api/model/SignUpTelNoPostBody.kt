/*
 * Carries telno, password and accept_version for a sign-up request; none of them may be null.
 */
package com.misazo.activity.api.model

data class SignUpTelNoPostBody (
    val telno: String,
    val password: String,
    val accept_version: Int
)
