/*
 * Display data for one competition; every field has a default value.
 */
package com.misazo.sport.domain.model

data class SportCompetitionItemUiModel(
    val id: Int = -1,
    val name: String = "",
    val logo: String = "",
    val slug: String = ""
)
