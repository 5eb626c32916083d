/*
 * Groups a sport home match item with its layout type and a content type string.
 */
package com.misazo.player.domain.model

import com.misazo.ui.compose.component.sport.home.model.SportHomeMatchItemUiModel
import com.misazo.ui.compose.component.sport.home.model.SportLayoutType

data class MatchLiveNextUiModel(
    val data: SportHomeMatchItemUiModel,
    val layoutType: SportLayoutType,
    val contentType: String,
)
