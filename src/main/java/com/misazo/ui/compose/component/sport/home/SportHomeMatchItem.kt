/*
 * Draws one fixed-width card in a sport home row and reports clicks back to the caller. The
 * model's fields are filtered before they reach SportDisplayImageComponent, so the picture carries
 * only the marks that fit the item's state. The two lines of text below are each held to one line.
 */
package com.misazo.ui.compose.component.sport.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.misazo.ui.compose.component.SportDisplayImageComponent
import com.misazo.ui.compose.component.sport.home.model.SportHomeMatchItemUiModel
import com.misazo.ui.compose.theme.MonomaxColor
import com.misazo.ui.compose.theme.MonomaxTextStyle
import com.misazo.ui.model.sport.MatchStatus
import com.misazo.ui.compose.component.sport.home.model.SportLayoutType

/** A match or video card of a sport home row: its picture with state or length, then its title and competition. */
@Composable
fun SportHomeMatchItem(
    matchModel: SportHomeMatchItemUiModel,
    layoutType: SportLayoutType,
    contentType: String?,
    onItemClick: () -> Unit,
) {
    // The whole column is the click target, so a tap on the picture or on either line of text
    // opens the item.
    Column(modifier = Modifier.width(270.dp).clickable { onItemClick() }) {
        // Each mark is passed only when it applies. A duration of 0 or less becomes null. The
        // status name goes through only for LIVE, and the match date only for UPCOMING. So a
        // COMPLETED match with a positive duration shows just its length, and an UPCOMING one with
        // no duration shows just its date.
        SportDisplayImageComponent(
            modifier = Modifier.width(270.dp).aspectRatio(16f / 9f),
            imageUrl = matchModel.imageUrl,
            duration = matchModel.duration.takeIf { it > 0 },
            status = matchModel.status?.takeIf { it == MatchStatus.LIVE }?.name,
            matchDate = matchModel.matchDate.takeIf { matchModel.status == MatchStatus.UPCOMING },
            hideVip = matchModel.canWatch,
        )
        Text(text = matchModel.title, modifier = Modifier.padding(top = 8.dp), style = MonomaxTextStyle.h5Bold,
            color = MonomaxColor.onPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // An empty competition falls back to describe. Unlike the title, this line sets no
        // overflow, so longer text is clipped rather than ended with an ellipsis.
        Text(text = matchModel.competition.ifEmpty { matchModel.describe }, style = MonomaxTextStyle.h6Normal,
            color = MonomaxColor.onSurfaceVariant, maxLines = 1)
    }
}
