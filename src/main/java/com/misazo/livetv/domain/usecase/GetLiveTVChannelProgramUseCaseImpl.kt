package com.misazo.livetv.domain.usecase

import com.misazo.data.config.util.AppLanguage
import com.misazo.data.network.model.ResultState
import com.misazo.livetv.data.model.LiveTVChannelProgramData
import com.misazo.livetv.data.model.LiveTVChannelProgramItem
import com.misazo.livetv.data.model.LiveTVChannelProgramResponse
import com.misazo.livetv.data.repository.LiveTVRepository
import com.misazo.livetv.domain.model.ChannelProgramModel
import com.misazo.livetv.domain.model.LiveTVChannelProgramUiModel
import com.misazo.ui.util.datetime.DateTimeUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class GetLiveTVChannelProgramUseCaseImpl(
    private val repository: LiveTVRepository
) : GetLiveTVChannelProgramUseCase {

    override suspend fun invoke(channelId: Int): Flow<ResultState<List<LiveTVChannelProgramUiModel>>> {
        // Error results pass through unchanged. Only Success payloads are mapped into UI models.
        return repository.getLiveTVChannelProgram(channelId).map { result ->
            when (result) {
                is ResultState.Success -> handleResultSuccess(result.response)
                is ResultState.Failed -> result
                is ResultState.Loading -> ResultState.Loading
            }
        }
    }

    /**
     * A null response or null data list still yields Success with an empty list, never Error.
     */
    private fun handleResultSuccess(data: LiveTVChannelProgramResponse?): ResultState.Success<List<LiveTVChannelProgramUiModel>> {
        val list = mutableListOf<LiveTVChannelProgramUiModel>()
        data?.data?.map { list.add(mapToUiModel(it)) }
        return ResultState.Success(list.toList())
    }

    private fun mapToUiModel(data: LiveTVChannelProgramData) = LiveTVChannelProgramUiModel(
        date = data.date?.run { DateTimeUtils.convertToDisplayDateTimeLong(this, AppLanguage.getDeviceLanguage()) }.orEmpty(),
        programs = data.items?.map { toChannelProgramModel(it) } ?: listOf()
    )

    private fun toChannelProgramModel(item: LiveTVChannelProgramItem) = ChannelProgramModel(
        time = "${item.beginTime} - ${item.endTime}",
        title = item.title.orEmpty(),
        subTitle = item.detail.orEmpty(),
        isProgramming = item.isLive ?: false,
    )
}
