/*
 * Holds one team entry; every field is nullable and may be absent.
 */
package com.misazo.activity.api.model

data class SportHomeTeamElement(
    val id: Int?,
    val name: String?,
    val team: String?,
    val image: String?,
)
