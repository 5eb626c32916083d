package com.misazo.livetv.domain.usecase

import com.misazo.data.network.model.ResultState
import com.misazo.livetv.data.model.LiveTVHomeChannel
import com.misazo.livetv.data.model.LiveTVHomeResponse
import com.misazo.livetv.data.repository.LiveTVRepository
import com.misazo.livetv.domain.model.LiveTVHomeUiModel
import com.misazo.player.data.model.sport.main.SportMediaTrackData
import com.misazo.player.domain.model.AdditionPlayerModel
import com.misazo.player.domain.model.FeaturePlayerType
import com.misazo.player.domain.model.MediaTrackData
import com.misazo.player.domain.model.PlayerModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class GetLiveTVHomeUseCaseImpl(
    private val repository: LiveTVRepository
) : GetLiveTVHomeUseCase {

    override suspend fun invoke(): Flow<ResultState<List<LiveTVHomeUiModel>>> {
        return repository.getLiveTVHome().map { result ->
            when (result) {
                is ResultState.Success -> handleResultSuccess(result.response)
                is ResultState.Failed -> result
                is ResultState.Loading -> ResultState.Loading
            }
        }
    }

    private fun handleResultSuccess(data: LiveTVHomeResponse?): ResultState<List<LiveTVHomeUiModel>> {
        // A null response maps to Success with a null list, which differs from an empty channel
        // list, so callers must handle both.
        return data?.let {
            val model = it.data.channels.map { channel -> mapToUiModel(channel) }
            ResultState.Success(model)
        } ?: ResultState.Success(null)
    }

    private fun mapToUiModel(data: LiveTVHomeChannel): LiveTVHomeUiModel {
        // A player model is built only when drmEnabled is exactly false; true or null leaves it
        // null. A missing HLS default link gives an empty URL, not a null model.
        val playerModel =
            data.streams?.takeIf { data.drmEnabled == false }?.let { streams ->
                PlayerModel(
                    type = FeaturePlayerType.LIVE_TV,
                    streamURL = streams.hls?.default?.link.orEmpty(),
                    addition = AdditionPlayerModel(
                        watermarkToken = streams.initToken,
                        trackData = streams.trackData?.run { toMediaTrackData(this) }
                    )
                )
            }
        // Missing text fields become empty strings. Missing access and logo flags default to
        // false, so unknown access is treated as not allowed.
        return LiveTVHomeUiModel(
            id = data.id,
            title = data.title.orEmpty(),
            imageUrl = data.imageUrl.orEmpty(),
            description = data.description.orEmpty(),
            isAllow = data.watchTierAllowed ?: false,
            isDisplayLogo = data.displayLogo ?: false,
            playerModel = playerModel
        )
    }

    /**
     * Numeric IDs and plan values become strings. Fields converted with ?. stay null rather than
     * becoming empty.
     */
    private fun toMediaTrackData(model: SportMediaTrackData) = MediaTrackData(
        videoId = model.videoId,
        videoCreatorId = model.videoCreatorId?.toString(),
        videoTitle = model.videoTitle,
        videoContentType = model.videoContentType,
        videoStreamType = model.videoStreamType,
        viewerUserId = model.viewerUserId.toString(),
        viewerPlan = model.viewerPlan?.toString(),
        viewerPlanCategory = model.viewerPlanCategory,
        custom1 = model.custom1?.toString()
    )
}
