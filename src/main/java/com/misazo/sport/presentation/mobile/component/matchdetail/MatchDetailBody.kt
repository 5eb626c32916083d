/*
 * Centered body blocks of the match detail screen: a countdown to the match's start, and a title
 * with an optional description that tells the match's state in words. Both use the same full-width
 * column with 24dp vertical padding, so the screen keeps one layout whichever block shows.
 */
package com.misazo.sport.presentation.mobile.component.matchdetail

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.misazo.sport.R
import com.misazo.ui.compose.component.CountdownTimer
import com.misazo.ui.compose.theme.MonomaxColor
import com.misazo.ui.compose.theme.MonomaxTextStyle
import java.util.Date

/** The time left until the match's start. */
@Composable
fun MatchDetailWithCountdown(date: Date?) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // The space is added here, so the string resource itself holds no trailing space.
        CountdownTimer(prefixString = stringResource(R.string.starting_in) + " ", date = date)
    }
}

/** A title, and a description under it when there is one, telling what became of the match. */
@Composable
fun MatchDetailWithDescription(title: String, description: String? = null) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text = title, style = MonomaxTextStyle.h4Bold, color = MonomaxColor.onPrimary)
        // With a null description only the title shows, but an empty string still adds an empty
        // Text.
        description?.let { Text(text = it, style = MonomaxTextStyle.h6Normal, color = MonomaxColor.onSurfaceVariant) }
    }
}
