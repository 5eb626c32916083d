/*
 * Draws a competition filter: a horizontal row of round logo chips with their names, topped by a
 * "clear filter" button. The selection lives with the caller as a list of competition slugs. Each
 * chip works out whether it is selected by checking that list. A tap passes the chip's slug back
 * through onCompetitionSelect, so the caller decides whether to add or remove it. The clear button
 * appears only while at least one slug is selected and hands off to onClear.
 */
package com.misazo.sport.presentation.mobile.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage
import coil.request.ImageRequest

import com.misazo.sport.domain.model.SportCompetitionItemUiModel
import com.misazo.ui.R
import com.misazo.ui.compose.theme.MonomaxColor
import com.misazo.ui.compose.theme.MonomaxTextStyle
import com.misazo.ui.util.debounceClickable

@Composable
fun SportFilterCompetitions(
    modifier: Modifier = Modifier,
    competitions: List<SportCompetitionItemUiModel>,
    filterSelectedList: List<String>,
    onCompetitionSelect: (String) -> Unit,
    onClear: () -> Unit,
) {
    Column(modifier = modifier) {
        // The 24dp header box is always laid out, even when it is empty, so the logo row below
        // keeps its place when the clear button appears or disappears.
        Box(
            modifier = Modifier
                .height(24.dp)
                .fillMaxWidth()
                .padding(end = 16.dp),
            contentAlignment = Alignment.CenterEnd
        ) {
            // An empty selection list hides the clear button and leaves only blank space of the
            // same height.
            if (filterSelectedList.isNotEmpty()) {
                ClearFilterCard(
                    message = stringResource(R.string.clear_filter),
                    onClear = onClear
                )
            }
        }

        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp),
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // A chip is selected when its slug is found in filterSelectedList, so a repeated slug
            // has no extra effect. Slugs that match no competition are ignored here, but they
            // still make the clear button show.
            items(competitions) { competition ->
                Column {
                    // The lambda captures this competition's slug, so the caller gets the
                    // identifier and not the model or its position.
                    SportFilterCompetitionItem(
                        item = competition,
                        isSelected = filterSelectedList.contains(competition.slug),
                        onItemClick = { onCompetitionSelect(competition.slug) }
                    )
                }
            }
        }
    }
}

@Composable
fun SportFilterCompetitionItem(
    item: SportCompetitionItemUiModel,
    isSelected: Boolean,
    onItemClick: () -> Unit
) {
    // The whole column, logo and name together, is the tap target.
    Column(
        modifier = Modifier.debounceClickable(onClick = onItemClick)
    ) {
        SportFilterCompetitionsLogo(item.logo, isSelected)
        // The width matches the 72dp logo. Because minLines and maxLines are both 2, every chip
        // has the same height: a short name still takes two lines, and a longer name is cut with
        // an ellipsis.
        Text(
            text = item.name,
            modifier = Modifier
                .width(72.dp)
                .padding(top = 4.dp),
            color = MonomaxColor.onPrimary,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            minLines = 2,
            style = MonomaxTextStyle.h6Bold
        )
    }
}

@Composable
fun SportFilterCompetitionsLogo(imageUrl: String, isSelected: Boolean) {
    // Selection is shown in two ways at once. The container colour changes, and a 2dp onPrimary
    // border is added; the border is null when the chip is not selected.
    Card(
        modifier = Modifier.size(72.dp),
        shape = CircleShape,
        colors = CardDefaults.cardColors(
            containerColor = if (isSelected) MonomaxColor.surfaceContainerHeight else MonomaxColor.surfaceContainerHighest
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = if (isSelected) BorderStroke(2.dp, MonomaxColor.onPrimary) else null
    ) {
        // The same placeholder drawable is shown while the image loads and if it fails. A padding
        // of 14dp on each side leaves a 44dp image area inside the 72dp circle (72 - 2 × 14).
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(imageUrl)
                .crossfade(true)
                .placeholder(R.drawable.ic_not_found_place_holder)
                .error(R.drawable.ic_not_found_place_holder)
                .build(),
            contentDescription = "logo",
            modifier = Modifier
                .fillMaxSize()
                .padding(14.dp),
            alignment = Alignment.Center
        )
    }
}

@Composable
fun ClearFilterCard(message: String, onClear: () -> Unit) {
    // fillMaxHeight takes the 24dp height of the parent header box, while the width follows the
    // text plus its 12dp side padding.
    Card(
        modifier = Modifier
            .fillMaxHeight()
            .wrapContentWidth()
            .clickable(onClick = onClear),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = MonomaxColor.tertiary,
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Box(
            modifier = Modifier.fillMaxHeight(),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = message,
                modifier = Modifier
                    .wrapContentHeight()
                    .padding(horizontal = 12.dp),
                color = MonomaxColor.onPrimary,
                textAlign = TextAlign.Center,
                style = MonomaxTextStyle.h6Normal
            )
        }
    }
}
