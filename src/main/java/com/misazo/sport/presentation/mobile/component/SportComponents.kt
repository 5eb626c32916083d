/*
 * Shared Compose pieces of the mobile sport screens: a match status badge, a square logo and an
 * empty-list message. MatchStatusView picks its layout from the MatchStatusType case it receives,
 * so adding a case means adding a branch to its when. The other two composables take everything
 * from their parameters and keep no state.
 */
package com.misazo.sport.presentation.mobile.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.misazo.sport.R
import com.misazo.ui.compose.theme.MonomaxColor
import com.misazo.ui.compose.theme.MonomaxTextStyle

/** The badge of a match's state: live, upcoming on a day and time, cancelled or postponed, or ended. */
sealed class MatchStatusType {
    object Live : MatchStatusType()
    /**
     * The date and time arrive already formatted, and the view prints them as given, date above
     * time.
     */
    data class Upcoming(val date: String, val time: String) : MatchStatusType()
    /**
     * The description is printed in the negative status color, and the time goes beneath it in the
     * disabled color.
     */
    data class Cancelled(val description: String, val time: String) : MatchStatusType()
    object End : MatchStatusType()
}

@Composable
fun MatchStatusView(type: MatchStatusType) {
    Column(modifier = Modifier.padding(vertical = 8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        when (type) {
            MatchStatusType.Live -> Text(
                text = stringResource(R.string.watch_live),
                modifier = Modifier.background(MonomaxColor.uiStatusNegative, RoundedCornerShape(4.dp)).padding(horizontal = 8.dp, vertical = 4.dp),
                style = MonomaxTextStyle.h6Bold, color = MonomaxColor.onPrimary
            )
            is MatchStatusType.Upcoming -> {
                Text(text = type.date, style = MonomaxTextStyle.h6Normal, color = MonomaxColor.onSurfaceVariant)
                Text(text = type.time, style = MonomaxTextStyle.h3Bold, color = MonomaxColor.onPrimary)
            }
            is MatchStatusType.Cancelled -> {
                Text(text = type.description, style = MonomaxTextStyle.h6Bold, color = MonomaxColor.uiStatusNegative)
                Text(text = type.time, style = MonomaxTextStyle.h5Normal, color = MonomaxColor.disabled)
            }
            MatchStatusType.End -> Text(text = stringResource(R.string.match_ended), style = MonomaxTextStyle.h6Bold, color = MonomaxColor.disabled)
        }
    }
}

/** A team's or competition's logo, square, fitting its space. */
@Composable
fun SportLogo(modifier: Modifier = Modifier, logoUrl: String, contentDescription: String?) {
    // aspectRatio(1f) makes the height follow the width the caller allows, and the 8dp padding is
    // taken inside that square, so a 48dp-wide logo draws its image in a 32dp square.
    AsyncImage(model = logoUrl, contentDescription = contentDescription, modifier = modifier.aspectRatio(1f).padding(8.dp))
}

/** Shown instead of a list that holds no match or video. */
@Composable
fun SportEmptyLayout(modifier: Modifier = Modifier, isVisible: Boolean) {
    // Returning before any layout means a hidden empty state takes no space at all.
    if (!isVisible) return
    Box(modifier = modifier.padding(top = 80.dp), contentAlignment = Alignment.TopCenter) {
        Text(text = stringResource(R.string.empty_data), style = MonomaxTextStyle.h5Normal, color = MonomaxColor.onSurfaceVariant, textAlign = TextAlign.Center)
    }
}
