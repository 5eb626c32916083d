/*
 * Carries a home response whose data list may be null or empty, so readers must check before
 * iterating.
 */
package com.misazo.activity.api.model

data class SportHomeResponse(
    val data: List<SportHomeData>?
)
