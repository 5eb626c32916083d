/*
 * Turns each state from the repository's channel-stream flow into a player state, keeping the
 * failure's error model and reporting any other non-success state as Loading. Success payloads go
 * through handleResultSuccess, which calls mapToUiModel only when both the response and its data
 * exist. mapToUiModel uses the HLS default link as the main URL. It adds a DASH-based license
 * stream when a DRM URL is present, and it attaches the watermark token and tracking data.
 */
package com.misazo.player.domain.usecase.livetv

import com.misazo.data.network.model.ResultState
import com.misazo.player.data.model.Streams
import com.misazo.player.data.model.livetv.ChannelStreamsResponse
import com.misazo.player.data.model.sport.main.SportMediaTrackData
import com.misazo.player.data.repository.LiveTVStreamsRepository
import com.misazo.player.domain.model.AdditionPlayerModel
import com.misazo.player.domain.model.FeaturePlayerType
import com.misazo.player.domain.model.LicenseData
import com.misazo.player.domain.model.LicenseStreamModel
import com.misazo.player.domain.model.MediaTrackData
import com.misazo.player.domain.model.PlayerModel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class GetChannelStreamsUseCaseImpl(
    private val repository: LiveTVStreamsRepository,
) : GetChannelStreamsUseCase {
    override suspend operator fun invoke(channelId: Int): Flow<ResultState<PlayerModel?>> {
        return repository.getChannelStreams(channelId).map { input ->
            when (input) {
                is ResultState.Success -> handleResultSuccess(input.response)
                is ResultState.Failed -> ResultState.Failed(input.errorModel)
                else -> ResultState.Loading
            }
        }
    }

    /**
     * A null response or a response without data still yields Success, carrying a null model
     * rather than a failure.
     */
    private fun handleResultSuccess(response: ChannelStreamsResponse?) =
        ResultState.Success(
            response?.let { response.data?.let { mapToUiModel(it) } },
        )

    private fun mapToUiModel(streams: Streams): PlayerModel =
        PlayerModel(
            type = FeaturePlayerType.LIVE_TV,
            streamURL = streams.hls?.default?.link.orEmpty(),
            licenseStream =
                streams.dash?.default?.drmUrl.let { drmUrl ->
                    val stream = streams.dash?.default
                    // A license stream is only built when the DASH stream carries a DRM URL
                    val list =
                        if (drmUrl.isNullOrEmpty()) {
                            // Without a DRM URL, licenseStream stays null while streamURL still
                            // holds the HLS link.
                            null
                        } else {
                            // stream cannot be null here because the non-empty drmUrl was read
                            // from it, so the license stream pairs its DASH link with its DRM URL
                            // and token.
                            stream?.let {
                                LicenseStreamModel(
                                    streamURL = it.link,
                                    licenseData =
                                        LicenseData(
                                            drmURL = it.drmUrl,
                                            drmToken = it.drmToken,
                                        ),
                                )
                            }
                        }
                    list
                },
            addition =
                AdditionPlayerModel(
                    watermarkToken = streams.initToken,
                    trackData = streams.trackData?.toMediaTrackData(),
                ),
        )

    /**
     * Nullable tracking fields stay null through safe toString calls, while viewerUserId is
     * converted directly.
     */
    private fun SportMediaTrackData.toMediaTrackData() =
        MediaTrackData(
            videoId = videoId,
            videoCreatorId = videoCreatorId?.toString(),
            videoTitle = videoTitle,
            videoContentType = videoContentType,
            videoStreamType = videoStreamType,
            viewerUserId = viewerUserId.toString(),
            viewerPlan = viewerPlan?.toString(),
            viewerPlanCategory = viewerPlanCategory,
            videoSeries = videoSeries?.toString(),
            custom1 = custom1?.toString(),
            custom2 = custom2?.toString(),
            custom3 = custom3?.toString(),
        )
}
