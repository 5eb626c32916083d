/*
 * Converts the repository's live-stream result flow for one match into player-ready results. Each
 * emission is mapped one to one: success payloads go through handleResultSuccess, failures keep
 * their error model, and every other state becomes Loading. handleResultSuccess builds a
 * PlayerModel from the response data and extra. It uses the default HLS link as the main URL and
 * the default DASH entry, when present, as a DRM license stream. A private extension converts the
 * sport track metadata into MediaTrackData.
 */
package com.misazo.player.domain.usecase.sport

import com.misazo.data.network.model.ResultState
import com.misazo.player.data.model.sport.main.SportMediaTrackData
import com.misazo.player.data.model.sport.matchlive.stream.MatchLiveStreamResponse
import com.misazo.player.data.repository.SportStreamsRepository
import com.misazo.player.domain.model.AdditionPlayerModel
import com.misazo.player.domain.model.FeaturePlayerType
import com.misazo.player.domain.model.LicenseData
import com.misazo.player.domain.model.LicenseStreamModel
import com.misazo.player.domain.model.MediaTrackData
import com.misazo.player.domain.model.PlayerModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import timber.log.Timber

internal class GetMatchLiveStreamUseCaseImpl(
    private val repository: SportStreamsRepository
) : GetMatchLiveStreamUseCase {
    override suspend operator fun invoke(id: Int): Flow<ResultState<PlayerModel>> {
        return repository.getMatchLiveStream(id).map {
            when (it) {
                is ResultState.Success -> {
                    handleResultSuccess(it.response)
                }

                is ResultState.Failed -> {
                    // The repository's error model is passed through unchanged inside a new Failed
                    // result.
                    ResultState.Failed(it.errorModel)
                }

                else -> {
                    ResultState.Loading
                }
            }
        }
    }

    private fun handleResultSuccess(response: MatchLiveStreamResponse?): ResultState.Success<PlayerModel> {
        // A null response still counts as success, carrying a null model rather than becoming a
        // failure.
        if (response == null) {
            return ResultState.Success(null)
        }
        val stream = response.data
        val extraModel = response.extra
        // A missing stream id becomes 0, and the HLS URL becomes an empty string when any step of
        // its path is null; the upsell extra is kept only when isShowUpsell is exactly true.
        val streamModel = PlayerModel(
            itemId = stream?.id ?: 0,
            type = FeaturePlayerType.SPORT_LIVE,
            title = "${stream?.homeTeam?.name} vs ${stream?.awayTeam?.name}",
            streamURL = stream?.streams?.hls?.default?.link.orEmpty(),
            licenseStream = stream?.streams?.dash?.default?.let {
                // Built only when a default DASH entry exists; otherwise licenseStream stays null.
                LicenseStreamModel(
                    streamURL = it.link,
                    licenseData = LicenseData(it.drmUrl, it.drmToken)
                )
            },
            addition = AdditionPlayerModel(
                watermarkToken = stream?.streams?.initToken,
                trackData = stream?.streams?.trackData?.toMediaTrackData(),
                liveStartTime = stream?.matchDate,
                upsellExtraModel = if (extraModel?.isShowUpsell == true) extraModel else null
            )
        )
        Timber.d("stream model is $streamModel")
        return ResultState.Success(streamModel)
    }

    /**
     * Nullable ids, plan and custom fields use safe toString, so null stays null, while
     * viewerUserId goes through a string template and is never null.
     */
    private fun SportMediaTrackData.toMediaTrackData(): MediaTrackData {
        return MediaTrackData(
            videoId = videoId,
            videoCreatorId = videoCreatorId?.toString(),
            videoTitle = videoTitle,
            videoContentType = videoContentType,
            videoStreamType = videoStreamType,
            viewerUserId = "${this.viewerUserId}",
            viewerPlan = this.viewerPlan?.toString(),
            videoSeries = videoSeries,
            viewerPlanCategory = viewerPlanCategory,
            custom1 = this.custom1?.toString(),
            custom2 = this.custom2?.toString(),
            custom3 = this.custom3?.toString()
        )
    }
}
