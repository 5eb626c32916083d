/*
 * Pairs an integer ref with a code string; neither field accepts null.
 */
package com.misazo.activity.api.model

data class VerifyTelNoBody(
    val ref: Int,
    val code: String
)
