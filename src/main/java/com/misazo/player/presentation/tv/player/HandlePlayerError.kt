/*
 * Turns a playback error into either an in-place recovery or a title and message shown in a TV
 * message dialog. The error code picks the branch: DRM license failures search the cause chain for
 * the license server's HTTP status and reason text, network failures get a fixed message,
 * behind-live-window errors reseek, and runtime-check failures may move on to the next match.
 * Branches that return early skip the dialog, hideLoading and the final error log. The dialog
 * appears only while the activity is alive and its fragment state is unsaved, but hideLoading runs
 * either way.
 */
package com.misazo.player.presentation.tv.player

import androidx.media3.common.PlaybackException
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.drm.MediaDrmCallbackException
import com.misazo.data.network.model.ActionButtonData
import com.misazo.data.network.model.ActionData
import com.misazo.data.network.model.ErrorData
import com.misazo.player.R
import com.misazo.ui.xml.TVMessageDialogFragment
import com.google.common.base.Throwables
import timber.log.Timber

/**
 * Handles a player error by recovering playback or showing an error dialog
 */
fun TVMonomaxPlayerActivity.handlePlayerError(error: PlaybackException) {
    Timber.d("Player error ===> ${error.localizedMessage}")
    Timber.d("Player error Error code: ${error.errorCode}, name: ${error.errorCodeName} ")
    // The innermost throwable in the cause chain, or null when the error has no cause; its message
    // drives the substring checks and the fallback text below.
    val rootCause = error.cause?.let { Throwables.getRootCause(it) }
    // The label of the dialog's single button; only the blocked-user branch replaces it.
    var actionMessage = getString(R.string.close)
    Timber.d("Player error DRM Error - HTTP rootCause : ${rootCause?.message}")
    // Cleared only in the concurrency-limit case and passed to the dialog as mIsShowImage.
    var isCancelAble = true
    val (title, message) = when (error.errorCode) {
        PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED -> {
            val errorCause =  error.cause

            // Try to parse HTTP response code and message
            val httpError = (errorCause as? DrmSession.DrmSessionException)
                ?.cause?.let { it as? MediaDrmCallbackException }
                ?.cause as? HttpDataSource.InvalidResponseCodeException


            // The expected chain is DrmSessionException, then MediaDrmCallbackException, then
            // InvalidResponseCodeException; any other shape leaves code and message null, so only
            // the root-cause or generic branches below can match.
            val (drmHttpResponseCode, httpResponseMessage) = httpError?.let {
                // A null responseMessage becomes the text "null" here, which matches neither
                // reason string below.
                val message = "${it.responseMessage}"
                val code = it.responseCode
                Timber.d("Player error DRM Error - HTTP response code: $code")
                Timber.d("Player error DRM Error - HTTP response message: $message")
                code to message
            } ?: (null to null)

            val (drmTitle, drmMessage) = when {
                // Exact, case-sensitive comparison with the server's reason text, so a 403 with
                // other wording falls through to the later branches.
                drmHttpResponseCode == 403 &&
                httpResponseMessage ==  "License denied. Concurrency limit exceeded." -> {
                    // For example, a 403 with the concurrency text yields the limit-exceeded title
                    // and message, the Close button and a false flag.
                    isCancelAble = false
                    val title = getString(R.string.limit_exceed_title)
                    val message = getString(R.string.limit_exceed_message)
                    Timber.w("Player error Detected concurrency (403 Forbidden) error.")
                    title to message
                }

                drmHttpResponseCode == 403 &&
                httpResponseMessage == "License denied. The user has been blocked from receiving licenses." -> {
                    val title = getString(R.string.account_suspended_title)
                    val message = getString(R.string.account_suspended_message)
                    Timber.w("Player error The user has been blocked (403 Forbidden) error.")
                    actionMessage = getString(R.string.acknowledge_ok)
                    title to message
                }

                // Matches case-insensitively anywhere in the root-cause message, whatever the HTTP
                // status.
                rootCause?.message?.contains("No license URL", ignoreCase = true) == true -> {
                    val title = getString(R.string.error_drm_license)
                    val message = "(${error.errorCode}) ${getString(R.string.error_drm_license_url_missing)}"
                    title to message
                }
                else -> {
                    val title = getString(R.string.general_error_message)
                    // A root-cause message of "timeout" gives "(<code>) timeout"; with no
                    // root-cause message, the code's name is used instead.
                    val message = "(${error.errorCode}) ${rootCause?.message ?: error.errorCodeName}"
                    title to message
                }
            }
            drmTitle to drmMessage
        }
        PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED -> {
            val title = getString(R.string.general_error_message)
            val message = "(${error.errorCode}) ${getString(R.string.error_drm_device_not_internet)}"
            title to message
        }
        PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW -> {
            // Jumps back to the live edge; prepare runs only while the flag is set, so later
            // behind-live-window errors just reseek. The branch returns without a dialog or
            // hideLoading.
            player?.seekToDefaultPosition()
            if (mIsCheckBehindLiveWindow) {
                player?.prepare()
                mIsCheckBehindLiveWindow = false
            }
            return
        }
        PlaybackException.ERROR_CODE_FAILED_RUNTIME_CHECK -> {
            // A runtime-check failure is tested as a graceful stream end only during live sport
            // playback.
            if (mIsLiveSport && mIsLivePlay) {
                // check live stream has ended gracefully
                if (isLiveEndedGracefully(error, player!!)) {
                    // The watermark is released and its flag cleared before the switch to the next
                    // match, and the return skips the dialog.
                    if (mIsWatermark) {
                        watermarkController.release()
                        mIsWatermark = false
                    }
                    gotoMatchNext(currentMatchId)
                    return
                }
            }

            val (exceptionTitle, exceptionMessage) = when {
                // Branch order matters: a message containing both "token expired" and
                // "unsupported" gets the session-expired text.
                rootCause?.message?.contains("token expired", ignoreCase = true) == true -> {
                    val title = getString(R.string.general_error_message)
                    val message = "(${error.errorCode}) ${getString(R.string.error_drm_session_expired)}"
                    title to message
                }
                rootCause?.message?.contains("unsupported", ignoreCase = true) == true -> {
                    val title = getString(R.string.general_error_message)
                    val message = "(${error.errorCode}) ${getString(R.string.error_drm_device_not_support)}"
                    title to message
                }
                else -> {
                    val title = getString(R.string.general_error_message)
                    val message = "(${error.errorCode}) ${rootCause?.message ?: error.errorCodeName}"
                    title to message
                }
            }
            exceptionTitle to exceptionMessage
        }
        else -> {
            val title = getString(R.string.general_error_message)
            val message = "(${error.errorCode}) ${rootCause?.message ?: error.errorCodeName}"
            title to message
        }
    }

    // Showing a DialogFragment after state is saved would throw IllegalStateException, so the
    // dialog is skipped then.
    if (!isFinishing && !isDestroyed && !supportFragmentManager.isStateSaved) {
        val alertDialog = TVMessageDialogFragment(
            mMode = "sport",
            mIsShowImage = isCancelAble,
            errorBody = ErrorData(
                0,
                message,
                title,
                null,
                null,
                ActionData(
                    cta1 = ActionButtonData(label = actionMessage, deeplink = "finish"),
                    cta2 = null
                )
            )
        )
        alertDialog.show(supportFragmentManager, "TVMessageDialogFragment")
    }
    // Runs whether or not the dialog was shown.
    hideLoading()
    Timber.e(error.localizedMessage)
}
