/*
 * Display data for one VOD list entry; every field has a default, and competitions defaults to
 * null rather than an empty list.
 */
package com.misazo.sport.domain.model

data class SportVODListUiModel(
    val id: Int = 0,
    val imageUrl: String = "",
    val title: String = "",
    val subtitle: String = "",
    val date: String = "",
    val duration: Long = 0L,
    val isEmpty: Boolean = false,
    val canWatch: Boolean = false,
    val competitions: List<SportCompetitionItemUiModel>? = null,
)
