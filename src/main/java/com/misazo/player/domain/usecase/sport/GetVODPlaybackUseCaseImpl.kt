/*
 * Converts the repository's VOD playback flow for an id into a flow of sport player models.
 * Successes go through handleResultSuccess, failures keep their error model, and any other state
 * becomes Loading. The conversion reads CommonConfig for the access token and sub-profile, so the
 * model reflects their values at emission time.
 */
package com.misazo.player.domain.usecase.sport

import com.misazo.data.config.CommonConfig
import com.misazo.data.network.model.ResultState
import com.misazo.player.data.model.sport.main.SportMediaTrackData
import com.misazo.player.data.model.sport.playback.VODPlaybackResponse
import com.misazo.player.data.repository.SportStreamsRepository
import com.misazo.player.domain.model.AdditionPlayerModel
import com.misazo.player.domain.model.FeaturePlayerType
import com.misazo.player.domain.model.LicenseData
import com.misazo.player.domain.model.LicenseStreamModel
import com.misazo.player.domain.model.MediaMetaData
import com.misazo.player.domain.model.MediaTrackData
import com.misazo.player.domain.model.PlayerModel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class GetVODPlaybackUseCaseImpl(
    private val repository: SportStreamsRepository
) : GetVODPlaybackUseCase{
    /**
     * The mapping runs on each emission, so states pass through in the repository's order and no
     * extra states are added.
     */
    override suspend fun invoke(id: Int): Flow<ResultState<PlayerModel>> = repository.getVODPlayback(id).map {
        when(it){
            is ResultState.Success -> {
                handleResultSuccess(it.response)
            }
            is ResultState.Failed -> {
                // A new Failed is built because the input is typed to the response rather than
                // PlayerModel, and only the error model is carried over.
                ResultState.Failed(it.errorModel)
            }
            else -> ResultState.Loading
        }

    }

    private fun handleResultSuccess(response: VODPlaybackResponse?): ResultState<PlayerModel> {
        // A null response still yields Success, with a null model, so callers get success without
        // player data rather than a failure.
        return if (response != null) with(response) {
            val data = data
            val extra = extra
            // This is null if any link in the chain is missing, and dash!! below holds because a
            // non-empty drmUrl can only come from a non-null dash.
            val dash = data?.streams?.dash?.default
            ResultState.Success(
                PlayerModel(
                    type = FeaturePlayerType.SPORT_PLAYBACK,
                    title = data?.title.orEmpty(),
                    // The DASH stream is only used when it carries a DRM licence URL
                    licenseStream = if (dash?.drmUrl.isNullOrEmpty().not()) LicenseStreamModel(
                        streamURL = dash!!.link,
                        licenseData = LicenseData(drmURL = dash.drmUrl, drmToken = dash.drmToken)
                    ) else null,
                    streamURL = data?.streams?.hls?.default?.link.orEmpty(),
                    addition = AdditionPlayerModel(
                        mediaMetaData = MediaMetaData(
                            title = data?.title.orEmpty(),
                            image = data?.thumbnailUrl,
                            accessToken = CommonConfig.accessToken,
                            subProfile = CommonConfig.selectedSubProfileId
                        ),
                        trackData = data?.streams?.trackData?.toMediaTrackData(),
                        upsellExtraModel = if(extra?.isShowUpsell == true) extra else null
                        )
                )
            )
        } else ResultState.Success(null)
    }

    /**
     * Nullable ids, the plan and the custom fields stay null through ?.toString() instead of
     * becoming text.
     */
    private fun SportMediaTrackData.toMediaTrackData() = MediaTrackData(
        videoId = videoId,
        videoCreatorId = videoCreatorId?.toString(),
        videoTitle = videoTitle,
        videoContentType = videoContentType,
        videoStreamType = videoStreamType,
        viewerUserId = viewerUserId.toString(),
        viewerPlan = viewerPlan?.toString(),
        viewerPlanCategory = viewerPlanCategory,
        videoSeries = videoSeries,
        custom1 = custom1?.toString(),
        custom2 = custom2?.toString(),
        custom3 = custom3?.toString()
    )

}
