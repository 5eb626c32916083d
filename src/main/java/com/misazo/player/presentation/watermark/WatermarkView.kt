/*
 * Draws a watermark bitmap over video playback and drives a WatermarkController from the token,
 * video size, player state, lifecycle events and play/pause changes. One boolean state records
 * whether the controller is running. Only the two helpers at the bottom change it, and every
 * caller checks it first, so start and release alternate. The controller calls back to show a
 * bitmap scaled to the current video size, to hide it, or to end, which is passed to the caller's
 * onTerminate.
 */
@file:JvmName("WartermarkViewKt")

package com.misazo.player.presentation.watermark

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.media3.common.VideoSize

import com.misazo.data.config.CommonConfig
import com.misazo.player.presentation.mobile.component.PlayerState

import timber.log.Timber

@Composable
fun WatermarkView(
    isPlaying: Boolean,
    lifecycleEvent: Lifecycle.Event?,
    playerState: PlayerState,
    token: String,
    videoSize: VideoSize,
    onTerminate: () -> Unit
) {
    // True between a startWatermark and the next releaseWatermark. It is read by every effect
    // below, including the dispose handler.
    val watermarkIsStarting = remember { mutableStateOf(false) }
    var showWaterMark by remember { mutableStateOf(false) }
    val overlayBitmap = remember { mutableStateOf<Bitmap?>(null) }
    // The width and height live in state holders because the callback is built once inside
    // remember. Reading the holders gives it the latest size instead of the size captured at first
    // composition.
    val videoWidth = remember { mutableIntStateOf(0) }
    val videoHeight = remember { mutableIntStateOf(0) }

    // 컨트롤러 초기화
    val controller = remember {
        WatermarkController(
            callback = object : WatermarkControllerCallback {
                override fun showOverlay(scheduleId: Int, overlay: Bitmap?, visibilityRatio: Float) {
                    Timber.d("Showing overlay $scheduleId, width : ${videoWidth.intValue}, height : ${videoHeight.intValue}")
                    overlay?.let {
                        // The overlay is stretched to the video's pixel size without filtering, so
                        // a 1920x1080 video gets a 1920x1080 bitmap whatever the source size.
                        val scaledBitmap = Bitmap.createScaledBitmap(it, videoWidth.value, videoHeight.value, false)
                        overlayBitmap.value = scaledBitmap
                        // Setting both states causes a recomposition that draws the Image at the
                        // end of this composable.
                        showWaterMark = true
                    }

                }

                override fun hideOverlay(scheduleId: Int) {
                    Timber.d("Hiding overlay $scheduleId")
                    // Only the visibility flag is cleared. The last bitmap is kept and replaced by
                    // the next showOverlay.
                    showWaterMark = false
                }

                override fun onTerminate() {
                    onTerminate.invoke() // 부모 컴포넌트로 전달
                }
            }
        )
    }
    val context = LocalContext.current

    // When the token changes, a running controller is released before the new config is set.
    // Restarting is left to the other effects, which run again only when their own keys change.
    LaunchedEffect(token) {
        val appName = CommonConfig.getApplicationName(context)
        val appVersion = CommonConfig.getAppVersionName(context)
        if(watermarkIsStarting.value) {
            releaseWatermark(lifecycleEvent, isPlaying, playerState, watermarkIsStarting, controller)
        }
        controller.setConfig(token, appName, appVersion)
    }

    LaunchedEffect(key1 = videoSize) {
        Timber.d("Test Video Size LaunchedEffect ==> [${watermarkIsStarting.value}] ${videoSize.width}, ${videoSize.height}")
        videoHeight.intValue = videoSize.height
        videoWidth.intValue = videoSize.width
        if(token.isNotEmpty()) {
            // The height is passed before the width. The size is forwarded only once a token
            // exists.
            controller.setVideoSize(videoHeight.intValue, videoWidth.intValue)
        }
    }

    // 워터마크 시작/정지
    LaunchedEffect(key1 = playerState) {
        // Ready starts the controller once, while End and Error release it. Other states leave it
        // as it is.
        if (playerState is PlayerState.Ready) {
            if(!watermarkIsStarting.value) {
                startWatermark(lifecycleEvent, isPlaying, playerState, watermarkIsStarting, controller)
            }
        } else if (playerState is PlayerState.End) {
            if(watermarkIsStarting.value) {
                releaseWatermark(lifecycleEvent, isPlaying, playerState, watermarkIsStarting, controller)
            }
        } else if (playerState is PlayerState.Error) {
            if(watermarkIsStarting.value) {
                releaseWatermark(lifecycleEvent, isPlaying, playerState, watermarkIsStarting, controller)
            }
        }
    }

    // 라이프사이클 관리
    LaunchedEffect(key1 = lifecycleEvent) {
        when (lifecycleEvent) {
            Lifecycle.Event.ON_STOP -> {
                // ON_STOP releases only a running controller, like the other release paths.
                if(watermarkIsStarting.value) {
                    releaseWatermark(lifecycleEvent, isPlaying, playerState, watermarkIsStarting, controller)
                }
            }
            else -> {}
        }
    }

    // 재생/일시정지 상태 관리
    LaunchedEffect(key1 = isPlaying) {
        if(isPlaying) {
            // This path restarts after an ON_STOP release when playback resumes. In that case
            // playerState stays Ready, so the playerState effect would not run again.
            if(lifecycleEvent == Lifecycle.Event.ON_RESUME && playerState is PlayerState.Ready && !watermarkIsStarting.value) {
                startWatermark(lifecycleEvent, isPlaying, playerState, watermarkIsStarting, controller)
            }
        }
    }

    // 컴포넌트 해제 시 정리
    DisposableEffect(true) {
        onDispose {
            if(watermarkIsStarting.value) {
                releaseWatermark(lifecycleEvent, isPlaying, playerState, watermarkIsStarting, controller)
            }
        }
    }

    // 워터마크 표시
    overlayBitmap.value?.let { bitmap ->
        if (showWaterMark) {
            // The bitmap fills the whole composable, whatever its size.
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = "overlay",
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}

/**
 * The flag is set only after controller.start() returns.
 */
private fun startWatermark(
    lifecycleEvent: Lifecycle.Event?,
    isPlaying: Boolean,
    playerState: PlayerState,
    watermarkIsStarting: MutableState<Boolean>,
    controller: WatermarkController
) {
    Timber.d("Watermark state ==> [Start][${lifecycleEvent}] " +
            "isPlaying ${isPlaying}, " +
            "player state ${playerState} " +
            "$watermarkIsStarting")
    controller.start()
    watermarkIsStarting.value = true
}

/**
 * The callers check the flag first, so each start is matched by at most one controller.release().
 */
private fun releaseWatermark(
    lifecycleEvent: Lifecycle.Event?,
    isPlaying: Boolean,
    playerState: PlayerState,
    watermarkIsStarting: MutableState<Boolean>,
    controller: WatermarkController
) {
    Timber.d("Watermark state ==> [Release][${lifecycleEvent}] " +
            "isPlaying ${isPlaying}, " +
            "player state ${playerState} " +
            "$watermarkIsStarting")
    controller.release()
    watermarkIsStarting.value = false
}
