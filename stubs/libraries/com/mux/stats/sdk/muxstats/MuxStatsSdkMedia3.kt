// Stand-in for the Mux Data SDK's Media3 monitor (served by no registry here): it keeps the
// session's data and writes each change to the log instead of sending it to an analytics service.
package com.mux.stats.sdk.muxstats

import android.content.Context
import android.view.View
import androidx.media3.common.Player
import com.mux.stats.sdk.core.model.CustomerData
import com.mux.stats.sdk.core.model.CustomerVideoData
import timber.log.Timber

class MuxStatsSdkMedia3<P : Player>(val player: P, val envName: String, customerData: CustomerData) {
    var customerData: CustomerData? = customerData
        private set

    fun videoChange(videoData: CustomerVideoData) {
        customerData?.customerVideoData = videoData
        Timber.tag("Mux").d("video change %s", videoData.videoId)
    }

    fun release() {
        Timber.tag("Mux").d("session released")
    }
}

fun <P : Player> P.monitorWithMuxData(context: Context, envName: String, customerData: CustomerData, playerView: View? = null) =
    MuxStatsSdkMedia3(this, envName, customerData).also { Timber.tag("Mux").d("monitoring %s", customerData.customerVideoData?.videoId) }
