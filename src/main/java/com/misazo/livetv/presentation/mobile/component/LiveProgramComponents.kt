/*
 * Compose pieces of the mobile live-TV screen: a heading and spacer above the channel grid, the
 * schedule toggle, and a bottom sheet that lists one day's programmes. The button only reflects
 * isActive and reports clicks, so the caller owns the open state and passes it to LiveProgramView
 * as isOpen. Dismissing the sheet calls both dismiss callbacks, so the caller must set isOpen to
 * false in them for the sheet to leave composition.
 */
package com.misazo.livetv.presentation.mobile.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.misazo.livetv.domain.model.LiveTVChannelProgramUiModel
import com.misazo.ui.R
import com.misazo.ui.compose.theme.MonomaxColor
import com.misazo.ui.compose.theme.MonomaxTextStyle

/** The heading above the live-TV channel grid. */
@Composable
fun LiveTVThumbnailTop1Channel() {
    // The 24dp top and 8dp bottom padding set the heading's gap from the content above it and from
    // the grid below.
    Text(
        text = stringResource(R.string.title_live_tv),
        modifier = Modifier.padding(top = 24.dp, bottom = 8.dp),
        color = MonomaxColor.textWhitePrimary,
        style = MonomaxTextStyle.h3Normal
    )
}

/** The space between the heading and the channel grid. */
@Composable
fun LiveTVThumbnailTop2Channel() {
    // Adds 8dp on top of the heading's own 8dp bottom padding, which makes a 16dp gap before the
    // grid.
    Spacer(modifier = Modifier.height(8.dp))
}

/** The button under the channel's name that opens and closes its programme sheet. */
@Composable
fun LiveProgramButton(modifier: Modifier, isActive: Boolean, onClick: () -> Unit) {
    // clickable comes before padding, so the 4dp vertical padding is inside the touch area;
    // isActive only picks the colour.
    Text(
        text = stringResource(R.string.upcoming_schedule),
        modifier = modifier.clickable(onClick = onClick).padding(vertical = 4.dp),
        color = if (isActive) MonomaxColor.primary else MonomaxColor.textWhiteSecondary,
        style = MonomaxTextStyle.h5Normal
    )
}

/** The channel's programmes of the day in a bottom sheet, while it is open. */
@Composable
fun LiveProgramView(
    programType: LiveTVChannelProgramUiModel,
    isOpen: Boolean,
    onSheetDismiss: () -> Unit,
    onProgramSheetSelectedDismiss: () -> Unit,
) {
    // The early return means no sheet exists while closed, and a fresh sheet is composed each time
    // isOpen turns true.
    if (!isOpen) return
    // Any dismissal (a swipe, a scrim tap or back) calls onSheetDismiss first and then
    // onProgramSheetSelectedDismiss.
    ModalBottomSheet(
        onDismissRequest = {
            onSheetDismiss()
            onProgramSheetSelectedDismiss()
        },
        containerColor = MonomaxColor.surfaceContainerHeight
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            Text(text = programType.date, color = MonomaxColor.textWhitePrimary, style = MonomaxTextStyle.h5Normal)
            // An empty day still shows its date, followed by the no-programme message above an
            // empty list.
            if (programType.programs.isEmpty()) {
                Text(text = stringResource(R.string.mb_live_no_program), color = MonomaxColor.textWhiteSecondary, style = MonomaxTextStyle.h5Normal)
            }
            // The lazy list scrolls the programmes while the date and message above it stay fixed.
            LazyColumn {
                items(programType.programs) { program ->
                    Row(modifier = Modifier.padding(vertical = 8.dp)) {
                        // The time turns to the primary colour for the programme that is on air
                        // now.
                        Text(
                            text = program.time,
                            modifier = Modifier.padding(end = 16.dp),
                            color = if (program.isProgramming) MonomaxColor.primary else MonomaxColor.textWhiteSecondary,
                            style = MonomaxTextStyle.h5Normal
                        )
                        Column {
                            Text(text = program.title, color = MonomaxColor.textWhitePrimary, style = MonomaxTextStyle.h5Normal)
                            // The detail sits under the title in a smaller bold style and a muted
                            // colour.
                            Text(text = program.subTitle, color = MonomaxColor.onSurfaceVariant, style = MonomaxTextStyle.h7Bold)
                        }
                    }
                }
            }
        }
    }
}
