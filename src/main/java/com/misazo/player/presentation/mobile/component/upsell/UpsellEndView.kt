/*
 * Shows a full-screen upsell end screen over a semi-transparent dark backdrop. It has a top bar
 * with the title and a back button, and a centred block with an icon, a message and one
 * call-to-action button. The message, the button label and the deeplink all come from the optional
 * ErrorData. Each falls back to an empty string when the data, its action or cta1 is null, so the
 * layout renders the same even without data.
 */
package com.misazo.player.presentation.mobile.component.upsell

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.misazo.data.network.model.ErrorData
import com.misazo.ui.R
import com.misazo.ui.compose.component.requestFocus
import com.misazo.ui.compose.component.findActivity
import com.misazo.ui.compose.component.button.CommonIconButton
import com.misazo.ui.compose.component.button.DeeplinkButton
import com.misazo.ui.compose.theme.MonomaxColor
import com.misazo.ui.compose.theme.MonomaxTextStyle

@Composable
fun UpsellEndView(title: String, data: ErrorData?) {
    Column(
        modifier =
            Modifier.fillMaxSize()
                .background(color = MonomaxColor.black80Transparency)
                .requestFocus(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The context is read inside the composable scope so the back button's click lambda can
        // capture it.
        val context = LocalContext.current

        TopAppBar(
            title = {
                Text(
                    text = title,
                    modifier = Modifier.padding(horizontal = 8.dp),
                    color = MonomaxColor.onPrimary,
                    style = MonomaxTextStyle.h5Bold
                )
            },
            navigationIcon = {
                // Back closes the hosting activity
                CommonIconButton(iconRes = R.drawable.ic_arrow_back, contentDescription = "back") {
                    // Because of the safe call, the click does nothing when no activity is found
                    // from the context.
                    context.findActivity()?.finish()
                }
            },
            colors =
                TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Transparent,
                    titleContentColor = MonomaxColor.onPrimary
                )
        )

        // This Box fills only the space left below the top bar, so the inner column is centred in
        // that area rather than on the whole screen.
        Box(
            modifier = Modifier.fillMaxSize(),

        ) {
            // The fixed 352dp width caps the message and button width, and the children are placed
            // 16dp apart.
            Column(
                modifier = Modifier.align(Alignment.Center).width(352.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // With a null contentDescription, the icon is treated as decorative by
                // accessibility services.
                Icon(
                    painter = painterResource(R.drawable.icon_vip),
                    contentDescription = null,
                    modifier = Modifier,
                    tint = MonomaxColor.onPrimary
                )
                // When the data or its message is null, an empty Text still takes its slot, so the
                // spacing around it stays unchanged.
                Text(
                    text = data?.message ?: "",
                    modifier = Modifier.padding(horizontal = 16.dp),
                    color = MonomaxColor.onPrimary,
                    textAlign = TextAlign.Center,
                    style = MonomaxTextStyle.h4Bold
                )

                // If the action or cta1 is missing, the button is still shown, with an empty label
                // and an empty deeplinkActon.
                DeeplinkButton(
                    modifier = Modifier.fillMaxWidth().padding(8.dp),
                    buttonText = data?.action?.cta1?.label ?: "",
                    deeplinkActon = data?.action?.cta1?.deeplink ?: ""
                )
            }
        }
    }
}
