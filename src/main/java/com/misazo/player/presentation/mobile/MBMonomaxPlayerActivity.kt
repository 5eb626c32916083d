/*
 * Hosts the full-screen player, with the choice of screen made by the PlayerModel passed in the
 * launching intent. SPORT_LIVE and LIVE_TV_FULL_SCREEN open the live stream screen, and
 * SPORT_PLAYBACK opens the VOD playback screen. Any other type, or a missing model, finishes the
 * activity. Both screens report stream errors back through openPlayerAlertDialog, which shows at
 * most one error dialog at a time, and closing that dialog ends the player. startPlayer writes the
 * model under the same key that onCreate reads it from.
 */
package com.misazo.player.presentation.mobile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.misazo.data.eventtracker.Event2Tracker
import com.misazo.player.R
import com.misazo.player.domain.model.FeaturePlayerType.LIVE_TV_FULL_SCREEN
import com.misazo.player.domain.model.FeaturePlayerType.SPORT_LIVE
import com.misazo.player.domain.model.FeaturePlayerType.SPORT_PLAYBACK
import com.misazo.player.domain.model.PlayerModel
import com.misazo.player.presentation.mobile.component.dialog.PlayerErrorDialog
import com.misazo.player.presentation.mobile.component.dialog.model.StreamErrorType
import com.misazo.player.presentation.mobile.screen.live.MBLiveStreamScreen
import com.misazo.player.presentation.mobile.screen.playback.MBVODPlaybackScreen
import com.misazo.ui.base.BaseActivity
import com.misazo.ui.compose.theme.MonomaxTheme
import com.misazo.ui.util.SystemUtils
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * Player implementation using compose
 */
class MBMonomaxPlayerActivity : BaseActivity() {
    /**
     * True while an error dialog is on screen. It is set on restore and on show, and cleared only
     * in onErrorDialogClosed.
     */
    private var alreadyOpenDialog = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.MonoMax2020)
        // An error dialog the framework re-created keeps closing the player.
        (supportFragmentManager.findFragmentByTag(ERROR_DIALOG_TAG) as? PlayerErrorDialog)?.let {
            it.onClick = ::onErrorDialogClosed
            // Marking the restored dialog as open keeps a fresh screen error from stacking a
            // second dialog on top of it.
            alreadyOpenDialog = true
        }
        // The model is nullable here, and a null model falls through to the else branch of
        // DisplayPlayerScreen, which finishes the activity.
        val playerModel = SystemUtils.run { intent.getModelExtra(PLAYER_MODEL_KEY, PlayerModel::class.java) }

        trackEvent(playerModel)
        SystemUtils.run { immersiveMode() }
        setContent {
            MonomaxTheme {
                Scaffold { padding ->
                    DisplayPlayerScreen(Modifier.padding(padding), playerModel)
                }
            }
        }
    }

    @Composable
    private fun DisplayPlayerScreen(modifier: Modifier, playerModel: PlayerModel?) {
        Box(
            modifier = modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Switching on playerModel?.type makes a null model land in else together with every
            // type not listed.
            when (playerModel?.type) {
                SPORT_LIVE, LIVE_TV_FULL_SCREEN -> {
                    MBLiveStreamScreen(
                        playerModel = playerModel,
                        onBack = {
                            finish()
                        },
                        openStreamErrorDialog = {
                            openPlayerAlertDialog(it)
                        }
                    )
                }

                SPORT_PLAYBACK -> {
                    MBVODPlaybackScreen(
                        model = playerModel,
                        onBack = {
                            finish()
                        },
                        openStreamErrorDialog = {
                            openPlayerAlertDialog(it)
                        }
                    )
                }

                else -> {
                    // Nothing is drawn for an unsupported model, and the activity closes as soon
                    // as this branch is composed.
                    finish()
                }
            }
        }
    }

    /**
     * Only the two live types are logged, so SPORT_PLAYBACK and a null model send no event. The
     * coroutine runs in lifecycleScope, so it is cancelled if the activity is destroyed first.
     */
    private fun trackEvent(playerModel: PlayerModel?) {
        lifecycleScope.launch {
            playerModel?.let {
                when (playerModel.type) {
                    LIVE_TV_FULL_SCREEN -> event2Tracker.logLiveTvWatched(playerModel.itemId)
                    SPORT_LIVE -> event2Tracker.logLiveSportWatched(playerModel.itemId)
                    else -> {}
                }
            }
        }
    }

    fun openPlayerAlertDialog(model: StreamErrorType.Dialog) {
        // When two errors arrive in a row, the first shows a dialog and the second is dropped
        // until onErrorDialogClosed resets the flag.
        if (!alreadyOpenDialog) {
            val dialog = PlayerErrorDialog(model, ::onErrorDialogClosed)
            dialog.isCancelable = true
            dialog.show(supportFragmentManager, ERROR_DIALOG_TAG)
            alreadyOpenDialog = true
        }
    }

    private fun onErrorDialogClosed() {
        // The flag is cleared before finish, so the activity's state matches the dismissed dialog.
        alreadyOpenDialog = false
        finish()
    }

    companion object {
        /** Shows the error dialog and finds it again after the framework re-creates it. */
        private const val ERROR_DIALOG_TAG = "CommonErrorAlertDialog"

        /**
         * Shared by startPlayer and onCreate, so the model written on launch is the one read back.
         */
        private const val PLAYER_MODEL_KEY = "item id arg"

        /**
         * A null model is still sent, and the started activity then finishes at once.
         */
        fun startPlayer(context: Context, model: PlayerModel?) {
            val intent = Intent(context, MBMonomaxPlayerActivity::class.java).apply {
                putExtra(PLAYER_MODEL_KEY, model)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Koin resolves this lazily on first access, which happens inside trackEvent's coroutine.
     */
    private val event2Tracker: Event2Tracker by inject()
}
