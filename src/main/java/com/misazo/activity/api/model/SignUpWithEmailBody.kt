/*
 * Carries email, password and accept_version for an email sign-up; none of them may be null.
 */
package com.misazo.activity.api.model

data class SignUpWithEmailBody (
    val email: String,
    val password: String,
    val accept_version: Int
)
