/*
 * Renders one home-screen section of sport matches: a one-line header above a horizontally
 * scrolling row of match cards. SportHomeList shows either a skeleton or the real header, then
 * builds a LazyRow with one cell per entry in model.items. SportHomeListHeader draws the title
 * and, when the model allows it, a caret button. Clicks are passed up to the caller: a card
 * reports its id, status and tracking data, and the caret reports the section's contentType.
 */
package com.misazo.sport.presentation.mobile.component.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.misazo.sport.R
import com.misazo.sport.domain.model.SportsHomeUiTypeModel
import com.misazo.ui.compose.component.button.CommonIconButton
import com.misazo.ui.compose.component.skeletonloading.TextSkeletonLoading
import com.misazo.ui.compose.component.sport.home.SportHomeMatchItem
import com.misazo.ui.compose.theme.MonomaxColor
import com.misazo.ui.compose.theme.MonomaxTextStyle
import com.misazo.ui.model.sport.Event2TrackDataModel
import com.misazo.ui.model.sport.MatchStatus

@Composable
fun SportHomeList(
    model: SportsHomeUiTypeModel.SportMatchModel,
    isLoading: Boolean,
    onItemClick: (matchId: Int, matchStatus: MatchStatus?, event2TrackDataModel: Event2TrackDataModel?) -> Unit,
    onClickMore: (contentType: String?) -> Unit,
) {
    Column(
        modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // While loading, a fixed 254dp skeleton takes the header's place, so neither the title nor
        // the caret is shown.
        if (isLoading) {
            TextSkeletonLoading(
                modifier = Modifier
                    .width(254.dp)
                    .padding(
                        horizontal = 16.dp,
                        vertical = 0.dp
                    ),
            )
        } else {
            SportHomeListHeader(model, onClickMore)
        }

        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            content = {
                val items = model.items ?: emptyList()
                items(items.size, key = null) { itemIndex ->
                    val item = items[itemIndex]
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // The loading flag is checked in each cell, so every placeholder and card
                        // comes from the same item index.
                        if (isLoading) {
                            SportHomeListItemLoadingView()
                        } else {
                            // The click lambda captures this cell's item, so the callback receives
                            // that match's id, status and tracking model.
                            SportHomeMatchItem(
                                matchModel = item,
                                layoutType = model.layoutType,
                                contentType = model.contentType,
                                onItemClick = { onItemClick(item.id, item.status, item.event2TrackDataModel) }
                            )
                        }
                    }
                }
            }
        )
    }
}

@Composable
private fun SportHomeListHeader(
    model: SportsHomeUiTypeModel.SportMatchModel,
    onClickMore: (contentType: String?) -> Unit,
) {
    Row(
        modifier = Modifier
            .padding(start = 16.dp, end = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // With weights 4 and 1, the title gets four fifths of the row when the caret column is
        // present. When the caret is absent, the title is the only weighted child and fills the
        // whole row. A long title is cut to one line with an ellipsis.
        Text(
            text = model.title.orEmpty(),
            modifier = Modifier
                .weight(4f)
                .align(Alignment.CenterVertically),
            color = MonomaxColor.onPrimary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MonomaxTextStyle.h4Bold
        )
        // When canSeeMore is false, no caret is drawn and onClickMore can never fire from this
        // header.
        if (model.canSeeMore) {
            Column(
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Aligning to End inside the weighted column places the 20dp caret at the row's
                // right edge.
                CommonIconButton(
                    modifier = Modifier
                        .align(Alignment.End)
                        .size(20.dp),
                    iconRes = R.drawable.ic_caret_right_16,
                    contentDescription = "right",
                    onClick = { onClickMore(model.contentType) },
                )
            }
        }
    }
}
