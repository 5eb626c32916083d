/*
 * Groups a nullable list of SportHomeElement items into one titled section with type and
 * layout_type strings.
 */
package com.misazo.activity.api.model

data class SportHomeData (
    val title: String?,
    val description: String?,
    val type: String?,
    val layout_type: String?,
    val items: List<SportHomeElement>?
)
