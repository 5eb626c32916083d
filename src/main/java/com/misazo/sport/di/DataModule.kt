/*
 * Registers the sport data layer in Koin as singletons, each resolved from the one before: the
 * Retrofit service, then the remote and local data sources, then the repository.
 */
package com.misazo.sport.di

import com.misazo.data.network.provideService
import com.misazo.sport.data.api.SportServices
import com.misazo.sport.data.datasource.local.SportLocalDataSource
import com.misazo.sport.data.datasource.local.SportLocalDataSourceImpl
import com.misazo.sport.data.datasource.remote.SportRemoteDataSource
import com.misazo.sport.data.datasource.remote.SportRemoteDataSourceImpl
import com.misazo.sport.data.repository.SportRepository
import com.misazo.sport.data.repository.SportRepositoryImpl
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val dataModule = module {
    // The Retrofit instance is not registered here, so another loaded module must supply it or
    // resolution fails on first use.
    single<SportServices> {
        provideService(retrofit = get(), clazz = SportServices::class.java)
    }

    single<SportRemoteDataSource> {
        SportRemoteDataSourceImpl(apiService = get())
    }

    single<SportLocalDataSource> {
        SportLocalDataSourceImpl(context = androidContext(), dataConfigLocalDataSource = get())
    }

    single<SportRepository> {
        // The dispatcher is left at its Dispatchers.IO default.
        SportRepositoryImpl(remoteDataSource = get(), localDataSource = get())
    }
}
