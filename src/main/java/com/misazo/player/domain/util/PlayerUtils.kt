package com.misazo.player.domain.util

import android.content.Context
import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Tracks
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.FrameworkMediaDrm
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import com.misazo.activity.R
import com.misazo.player.domain.model.LicenseData
import com.misazo.player.domain.model.VideoFormat
import com.misazo.player.presentation.mobile.component.dialog.model.StreamErrorType

/** Builds the Media3 sources of the newer players and reads the choices their pickers offer. */
object PlayerUtils {
    private fun isDash(streamURL: String) = Uri.parse(streamURL).lastPathSegment?.endsWith(".mpd") == true

    private fun mediaItem(streamURL: String, isLive: Boolean) = MediaItem.Builder().setUri(streamURL).apply {
        if (isLive) setLiveConfiguration(MediaItem.LiveConfiguration.Builder().build())
    }.build()

    /** An HLS source, or DASH for an .mpd manifest. */
    fun getMediaSource(streamURL: String, isLive: Boolean): MediaSource {
        val dataSource = DefaultHttpDataSource.Factory()
        val item = mediaItem(streamURL, isLive)
        return if (isDash(streamURL)) DashMediaSource.Factory(dataSource).createMediaSource(item)
        else HlsMediaSource.Factory(dataSource).createMediaSource(item)
    }

    /** A DASH source whose Widevine licence comes from the stream's licence server, with its token. */
    fun getMediaSourceWithDRM(streamURL: String, licenseData: LicenseData?, isLive: Boolean): MediaSource {
        val dataSource = DefaultHttpDataSource.Factory()
        val drmCallback = HttpMediaDrmCallback(licenseData?.drmURL, dataSource).apply {
            licenseData?.drmToken?.let { setKeyRequestProperty("Authorization", it) }
        }
        val drmSessionManager = DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, FrameworkMediaDrm.DEFAULT_PROVIDER)
            .build(drmCallback)
        return DashMediaSource.Factory(dataSource)
            .setDrmSessionManagerProvider { drmSessionManager }
            .createMediaSource(mediaItem(streamURL, isLive))
    }

    /** "auto" and then one format a video height, highest first. */
    fun getVideoFormatOptions(groups: List<Tracks.Group>): List<VideoFormat> {
        val formats = groups.filter { it.type == C.TRACK_TYPE_VIDEO }
            .flatMap { group -> (0 until group.length).map { group.getTrackFormat(it) } }
            .filter { it.height > 0 }
            .distinctBy { it.height }
            .sortedByDescending { it.height }
            .map { VideoFormat(name = "${it.height}p", height = it.height, width = it.width, bitrate = it.bitrate) }
        return listOf(VideoFormat()) + formats
    }

    /** The languages of the audio tracks, each once. */
    fun getAudioTrackOptions(groups: List<Tracks.Group>): List<String> =
        groups.filter { it.type == C.TRACK_TYPE_AUDIO }
            .flatMap { group -> (0 until group.length).mapNotNull { group.getTrackFormat(it).language } }
            .distinct()

    /** The picker's names: the "auto" format shows as the automatic choice. */
    fun List<VideoFormat>.toStringList(context: Context): List<String> =
        map { if (it.name == VideoFormat().name) context.getString(R.string.auto_resolution_select) else it.name }

    /**
     * What a playback error shows: a stream the server refused by its HTTP code and message (a
     * dialog for the messages that have one), any other error by the player's code and message.
     */
    fun getStreamPlayerError(error: PlaybackException): StreamErrorType =
        (error.cause as? HttpDataSource.InvalidResponseCodeException)
            ?.let { StreamErrorType.getStreamError(it.responseCode, it.responseMessage.orEmpty()) }
            ?: StreamErrorType.Screen(error.errorCode, error.message.orEmpty())
}
