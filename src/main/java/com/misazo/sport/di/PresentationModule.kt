/*
 * Registers four view models with Koin, which fills each get() argument by parameter type when
 * building one.
 */
package com.misazo.sport.di

import com.misazo.sport.presentation.mobile.SportMainViewModel
import com.misazo.sport.presentation.mobile.screen.home.SportHomesViewModel
import com.misazo.sport.presentation.mobile.screen.vod.SportVODListViewModel
import com.misazo.sport.presentation.tv.TVSportHomeViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val presentationModule = module {
    viewModel {
        // A missing definition for any of these six types fails only when this view model is
        // requested.
        SportHomesViewModel(get(), get(), get(), get(), get(), get())
    }
    viewModel {
        SportVODListViewModel(get())
    }
    viewModel {
        SportMainViewModel(get(), get())
    }
    viewModel {
        TVSportHomeViewModel(get())
    }
}
