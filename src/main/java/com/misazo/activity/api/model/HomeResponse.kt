/*
 * Wraps the home payload as a nullable list of sections, each holding items.
 */
package com.misazo.activity.api.model

data class HomeResponse(
    val data: List<HomeSection>?
)
