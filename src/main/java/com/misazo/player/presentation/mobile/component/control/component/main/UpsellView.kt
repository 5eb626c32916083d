/*
 * Shows an upsell notice as a rounded, semi-transparent card that holds a message next to a single
 * deeplink button, both read from one ErrorData value. The caller supplies only that data and a
 * modifier for placement, and the text and button fill themselves in from the same object.
 */
package com.misazo.player.presentation.mobile.component.control.component.main

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.misazo.data.network.model.ErrorData
import com.misazo.ui.compose.component.button.DeeplinkButton
import com.misazo.ui.compose.theme.MonomaxColor
import com.misazo.ui.compose.theme.MonomaxTextStyle

@Composable
fun UpsellView(
    modifier: Modifier,
    upsellData: ErrorData
) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = MonomaxColor.tertiary60Transparency),
        content = {
            Row(
                modifier = Modifier
                    .wrapContentSize(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null message renders as empty text, and the fixed 256 dp width makes long
                // messages wrap instead of widening the row.
                Text(
                    text = upsellData.message.orEmpty(),
                    modifier = Modifier
                        .width(256.dp)
                        .padding(horizontal = 8.dp),
                    color = MonomaxColor.onPrimary,
                    style = MonomaxTextStyle.h6Normal
                )
                // Only the first call-to-action is read; if action or cta1 is null, both the label
                // and the deeplink become empty strings.
                DeeplinkButton(
                    modifier = Modifier.padding(8.dp),
                    buttonText = upsellData.action?.cta1?.label.orEmpty(),
                    deeplinkActon = upsellData.action?.cta1?.deeplink.orEmpty()
                )
            }
        }
    )
}
