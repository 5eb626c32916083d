/*
 * Embeds an androidx MediaRouteButton in Compose through AndroidView, limiting it to
 * remote-playback routes before handing it to the Cast framework's CastButtonFactory for setup.
 */
package com.misazo.player.presentation.mobile.component.control.cast

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.media.MediaControlIntent
import androidx.mediarouter.media.MediaRouteSelector
import com.google.android.gms.cast.framework.CastButtonFactory
import timber.log.Timber

/**
 * MediaRouteButton 이 Wrapper 입니다.
 */
@Composable
fun MediaRouteComposeButton(
    modifier: Modifier = Modifier,
) {
    // This is rebuilt on every recomposition, but the button only receives the instance captured
    // when the factory first runs.
    val mediaRouteSelector = MediaRouteSelector.Builder()
        .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
        .build()

    val context = LocalContext.current

    AndroidView(
        factory = {
            MediaRouteButton(it).apply {
                routeSelector = mediaRouteSelector
                // A setup failure is logged and swallowed, so the button is still shown with the
                // selector already assigned.
                try {
                    CastButtonFactory.setUpMediaRouteButton(context, this)
                } catch (e: Exception) {
                    Timber.tag("MediaRouteButtonCompose").e("CastButtonFactory setup failed")
                }
            }
        },
        modifier = modifier,
    )
}
