/*
 * Declares a Koin module that binds four use-case interfaces to their implementations. Each
 * implementation is built around a repository that Koin resolves by type from whichever loaded
 * module supplies it.
 */
package com.misazo.player.di

import com.misazo.player.domain.usecase.livetv.GetChannelStreamsUseCase
import com.misazo.player.domain.usecase.livetv.GetChannelStreamsUseCaseImpl
import com.misazo.player.domain.usecase.sport.GetMatchLiveNextUseCase
import com.misazo.player.domain.usecase.sport.GetMatchLiveNextUseCaseImpl
import com.misazo.player.domain.usecase.sport.GetMatchLiveStreamUseCase
import com.misazo.player.domain.usecase.sport.GetMatchLiveStreamUseCaseImpl
import com.misazo.player.domain.usecase.sport.GetVODPlaybackUseCase
import com.misazo.player.domain.usecase.sport.GetVODPlaybackUseCaseImpl
import org.koin.dsl.module

val domainModule = module {

    // A factory gives a fresh instance on every injection, so consumers never share one use case;
    // a missing repository binding surfaces when the use case is first resolved.
    factory<GetMatchLiveStreamUseCase> {
        GetMatchLiveStreamUseCaseImpl(repository = get())
    }

    factory<GetMatchLiveNextUseCase> {
        GetMatchLiveNextUseCaseImpl(repository = get())
    }

    factory<GetVODPlaybackUseCase> {
        GetVODPlaybackUseCaseImpl(repository = get())
    }

    factory<GetChannelStreamsUseCase> {
        GetChannelStreamsUseCaseImpl(repository = get())
    }
}
