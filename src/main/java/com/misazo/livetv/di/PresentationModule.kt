package com.misazo.livetv.di

import com.misazo.data.eventtracker.Event2Tracker
import com.misazo.livetv.presentation.mobile.LiveTVHomeViewModel
import com.misazo.livetv.presentation.tv.TVLiveTVHomeViewModel
import org.koin.dsl.module

val presentationModule = module {

    // Both view models are factories, so every request builds a fresh instance. Their use cases
    // are resolved from the graph by type.
    factory {
        LiveTVHomeViewModel(
            getLiveTVHomeUseCase = get(),
            getChannelStreamsUseCase = get(),
            getLiveTVChannelProgramUseCase = get(),
            event2Tracker = get<Event2Tracker>()
        )
    }

    factory {
        TVLiveTVHomeViewModel(
            getLiveTVHomeUseCase = get()
        )
    }

}
