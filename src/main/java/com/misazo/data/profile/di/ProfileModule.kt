package com.misazo.data.profile.di

import com.misazo.data.network.provideService
import com.misazo.data.profile.data.api.ProfileServices
import com.misazo.data.profile.data.datasource.ProfileRemoteDataSource
import com.misazo.data.profile.data.datasource.ProfileRemoteDataSourceImpl
import com.misazo.data.profile.data.model.TVProfileViewModel
import com.misazo.data.profile.data.repository.ProfileRepository
import com.misazo.data.profile.data.repository.ProfileRepositoryImpl
import org.koin.dsl.module
import retrofit2.Retrofit

/**
 * Koin module for profile-related dependencies.
 *
 * Provides:
 * - ProfileServices: Retrofit service for profile endpoints
 * - ProfileRemoteDataSource: Remote data source implementation
 * - ProfileRepository: Repository implementation
 * - TVProfileViewModel: ViewModel for profile management
 */
val profileModule = module {

    // ProfileServices - Retrofit service
    single<ProfileServices> {
        // Koin creates this on first request. A Retrofit definition must be registered in the
        // loaded modules, or this lookup throws.
        provideService(
            retrofit = get<Retrofit>(),
            clazz = ProfileServices::class.java
        )
    }

    // ProfileRemoteDataSource
    single<ProfileRemoteDataSource> {
        ProfileRemoteDataSourceImpl(services = get())
    }

    // ProfileRepository
    single<ProfileRepository> {
        ProfileRepositoryImpl(remoteDataSource = get())
    }

    // TVProfileViewModel
    factory {
        // This is a factory, not a single, so each injection gets a new TVProfileViewModel and no
        // state is shared between screens.
        TVProfileViewModel(getSettingProfileUseCase = get())
    }
}
