/*
 * Shows a remote image filling its bounds and layers overlays on it for sport content.
 * SportDisplayImageComponent stacks the image in a Box, then may add a VIP badge at the top left,
 * a clip duration at the bottom right, and one tag at the top right. That tag shows either a
 * status label or a countdown to the match date. Both tag variants share a private Card wrapper
 * and are BoxScope extensions, so they can align themselves to the top end of the enclosing Box.
 */
package com.misazo.ui.compose.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardColors
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.misazo.ui.R
import com.misazo.ui.compose.theme.MonomaxColor
import com.misazo.ui.compose.theme.MonomaxTextStyle
import com.misazo.ui.util.datetime.DateTimeUtils

@Composable
fun DisplayImageComponent(
    imageUrl: String,
) {
    val context = LocalContext.current
    // If loading fails, Coil shows the placeholder drawable. A successful load fades in, and Crop
    // fills the whole area by trimming whatever overflows.
    val request = ImageRequest.Builder(context)
        .data(imageUrl)
        .error(R.drawable.img_monomax_placeholder)
        .crossfade(true)
        .build()

    AsyncImage(
        modifier = Modifier.fillMaxSize(),
        model = request,
        contentDescription = "image display",
        contentScale = ContentScale.Crop,
    )
}

@Composable
fun SportDisplayImageComponent(
    modifier: Modifier,
    imageUrl: String,
    duration: Long? = null,
    durationModifier: Modifier = Modifier.padding(end = 16.dp, bottom = 8.dp),
    status: String? = null,
    matchDate: String? = null,
    hideVip: Boolean = false,
) {
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // This is the first child of the Box, so every later overlay paints on top of the image.
        DisplayImageComponent(imageUrl = imageUrl)
        if (!hideVip) {
            Image(
                modifier =
                Modifier
                    .align(Alignment.TopStart)
                    .padding(8.dp),
                painter = painterResource(id = R.drawable.ic_vip_24),
                contentDescription = "brightness",
            )
        }

        // When duration is null, no duration badge is shown. The alignment is appended to the
        // caller's durationModifier, so a custom modifier still lands at the bottom end.
        duration?.let {
            VODClipDurationComponent(
                modifier = durationModifier.align(Alignment.BottomEnd),
                duration = DateTimeUtils.convertToClipDuration(it),
            )
        }
        // Status takes precedence. With both status and matchDate set, only the status tag
        // appears. The elvis branch runs only when status is null, because the let block returns
        // Unit and never null.
        status?.let {
            DisplayImageTagWithStatus(it)
        } ?: matchDate?.let { DisplayImageTagWithCountDown(matchDate = it) }
    }
}

@Composable
fun BoxScope.DisplayImageTagWithCountDown(matchDate: String) {
    DisplayImageTag(
        modifier = Modifier.align(Alignment.TopEnd),
        colors = CardDefaults.cardColors(
            containerColor = MonomaxColor.disabled,
        ),
    ) {
        CountdownTimer(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp),
            prefixString = stringResource(R.string.starting_in) + " ",
            dateString = matchDate,
        )
    }
}

@Composable
fun BoxScope.DisplayImageTagWithStatus(status: String) {
    DisplayImageTag(
        modifier = Modifier.align(Alignment.TopEnd),
        colors = CardDefaults.cardColors(
            containerColor = MonomaxColor.uiStatusNegative,
        ),
    ) {
        Text(
            modifier =
            Modifier
                .padding(horizontal = 8.dp, vertical = 5.dp),
            text = status,
            style = MonomaxTextStyle.h6Bold,
            color = MonomaxColor.onPrimary,
        )
    }
}

@Composable
private fun DisplayImageTag(
    modifier: Modifier = Modifier,
    colors: CardColors,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Only the bottom-start corner is rounded, so the tag sits square against the image's top and
    // end edges.
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(bottomStart = 8.dp),
        colors = colors,
        content = content,
    )
}
