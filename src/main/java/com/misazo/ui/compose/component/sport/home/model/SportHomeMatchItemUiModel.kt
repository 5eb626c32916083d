/*
 * Immutable value holder for one match item. Every property except id has a default (empty
 * strings, zero durations, false or null), so an item can be built from an id alone.
 */
package com.misazo.ui.compose.component.sport.home.model

import com.misazo.ui.model.sport.Event2TrackDataModel
import com.misazo.ui.model.sport.MatchStatus

data class SportHomeMatchItemUiModel(
    val id: Int,
    val title: String = "",
    val describe: String = "",
    val matchDate: String = "",
    val status: MatchStatus? = null,
    val imageUrl: String = "",
    val duration: Long = 0,
    val createdDuration: Long = 0,
    val competition: String = "",
    val contentType: String? = null,
    val canWatch: Boolean = false,
    val event2TrackDataModel: Event2TrackDataModel? = null,
)
