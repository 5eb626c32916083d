/*
 * Attaches Mux analytics monitoring to an ExoPlayer and keeps the monitor instance, so later calls
 * switch videos on the same session instead of starting a new one. startMonitorWithMuxData either
 * creates the monitor with full customer data built from MediaTrackData, or reports a video change
 * that carries only the video fields. releaseMuxStats ends monitoring and clears the field, so the
 * next start call creates a new monitor.
 */
package com.misazo.player.presentation.mux

import android.content.Context
import android.view.View

import androidx.media3.exoplayer.ExoPlayer

import com.misazo.data.config.CommonConfig
import com.misazo.player.domain.model.MediaTrackData
import com.mux.stats.sdk.core.model.CustomData
import com.mux.stats.sdk.core.model.CustomerData
import com.mux.stats.sdk.core.model.CustomerPlayerData
import com.mux.stats.sdk.core.model.CustomerVideoData
import com.mux.stats.sdk.core.model.CustomerViewData
import com.mux.stats.sdk.core.model.CustomerViewerData
import com.mux.stats.sdk.muxstats.MuxStatsSdkMedia3
import com.mux.stats.sdk.muxstats.monitorWithMuxData

import timber.log.Timber

class MuxDataController {
    /**
     * Stays null until the first enabled start call with a non-null player; a null here, or null
     * customer data, selects the path that creates the monitor.
     */
    private var muxStats: MuxStatsSdkMedia3<ExoPlayer>? = null

    fun startMonitorWithMuxData(
        context: Context,
        mediaPlayer: ExoPlayer?,
        trackData: MediaTrackData?,
        playerView: View? = null,
        isEnable: Boolean
    ) {
        Timber.d("startMonitorWithMuxData : isEnable $isEnable, muxStats state $muxStats")
        // Mux Data
        if (isEnable && trackData != null) {
            if (muxStats?.customerData == null) {
                Timber.d("startMonitorWithMuxData : initial mux data : $trackData")
                // If mediaPlayer is null, the safe call yields null, so the next start call tries
                // again to create the monitor.
                muxStats = mediaPlayer?.monitorWithMuxData(
                    context = context,
                    envName = CommonConfig.MUX_DATA_ENV_KEY,
                    customerData = getMuxCustomerData(trackData),
                    // videoView to monitor video surface change.
                    playerView = playerView
                )
            } else {
                Timber.d("startMonitorWithMuxData : continue mux data : $trackData")
                // A change sends only the video fields; the viewer, view, plan and custom fields
                // stay as they were set when the monitor was created.
                muxStats?.videoChange(getMuxCustomerPlayerData(trackData))
            }
        }
    }

    /**
     * Groups the track fields into Mux's customer sections; any field that trackData lacks is set
     * to null.
     */
    private fun getMuxCustomerData(trackData: MediaTrackData?): CustomerData =
        CustomerData().apply {
            this.customerVideoData = getMuxCustomerPlayerData(trackData)
            this.customerPlayerData = CustomerPlayerData().apply {
                this.viewerUserId = trackData?.viewerUserId
            }
            this.customerViewData = CustomerViewData().apply {
                this.viewDrmType = trackData?.viewDrmType
            }
            this.customerViewerData = CustomerViewerData().apply {
                this.viewerPlan = trackData?.viewerPlan
                this.viewerPlanCategory = trackData?.viewerPlanCategory
            }
            this.customData =CustomData().apply {
                this.customData1 = trackData?.custom1
                this.customData2 = trackData?.custom2
                this.customData3 = trackData?.custom3
            }
        }

    private fun getMuxCustomerPlayerData(trackData: MediaTrackData?): CustomerVideoData = CustomerVideoData().apply {
        this.videoId = trackData?.videoId
        this.videoTitle = trackData?.videoTitle
        this.videoContentType = trackData?.videoContentType
        this.videoStreamType = trackData?.videoStreamType
        this.videoCreatorId = trackData?.videoCreatorId
        this.videoDuration = trackData?.videoDuration
        this.videoSeries = trackData?.videoSeries
    }

    /**
     * muxStats is cleared here, so a later start call begins monitoring again with a new instance.
     */
    fun releaseMuxStats() {
        muxStats?.release()
        muxStats = null
    }
}
