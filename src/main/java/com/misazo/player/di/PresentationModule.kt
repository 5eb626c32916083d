/*
 * Registers the view models for the mobile player, the mobile live-stream screen and the TV player
 * with Koin. Their constructor dependencies are resolved by type from other loaded modules.
 */
package com.misazo.player.di

import com.misazo.player.presentation.mobile.component.PlayerViewModel
import com.misazo.player.presentation.mobile.screen.live.LiveStreamViewModel
import com.misazo.player.presentation.tv.player.TVMonomaxPlayerViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val presentationModule = module {
    // A viewModel definition ties each instance to its owner's ViewModel scope, so it survives
    // configuration changes instead of being rebuilt per injection.
    viewModel<PlayerViewModel> {
        PlayerViewModel(
            configRepository = get(),
            navigateHelper = get()
        )
    }

    viewModel<LiveStreamViewModel> {
        LiveStreamViewModel(
            matchLiveStreamUseCase = get(),
            matchLiveNextUseCase = get()
        )
    }

    viewModel<TVMonomaxPlayerViewModel> {
        TVMonomaxPlayerViewModel(
            getMatchLiveStreamUseCase = get(),
            getSportVODPlaybackUseCase = get(),
            getChannelStreamsUseCase = get(),
            configRepository = get()
        )
    }
}
