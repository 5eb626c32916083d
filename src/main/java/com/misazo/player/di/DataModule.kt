/*
 * Registers the player's data layer with Koin: the Retrofit-backed StreamServices, the remote data
 * sources for live TV and sport streams, the repositories built over them, and the local
 * player-config source with its repository. Every binding is a single, so one instance is shared
 * within the Koin container. Each get() resolves a constructor argument by its type, so a Retrofit
 * instance must be registered in the same Koin application before these bindings are first
 * resolved.
 */
package com.misazo.player.di

import com.misazo.data.network.provideService
import com.misazo.player.data.api.StreamServices
import com.misazo.player.data.datasource.local.PlayerConfigLocalDataSource
import com.misazo.player.data.datasource.local.PlayerConfigLocalDataSourceImpl
import com.misazo.player.data.datasource.remote.LiveTVStreamsRemoteDataSource
import com.misazo.player.data.datasource.remote.LiveTVStreamsRemoteDataSourceImpl
import com.misazo.player.data.datasource.remote.SportStreamsRemoteDataSource
import com.misazo.player.data.datasource.remote.SportStreamsRemoteDataSourceImpl
import com.misazo.player.data.repository.LiveTVStreamsRepository
import com.misazo.player.data.repository.LiveTVStreamsRepositoryImpl
import com.misazo.player.data.repository.PlayerConfigRepository
import com.misazo.player.data.repository.PlayerConfigRepositoryImpl
import com.misazo.player.data.repository.SportStreamsRepository
import com.misazo.player.data.repository.SportStreamsRepositoryImpl
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit

val dataModule = module {

    // The explicit Retrofit type argument tells Koin which registered instance to hand to
    // provideService.
    single<StreamServices> { provideService(get<Retrofit>(), StreamServices::class.java) }

    // LiveTV Stream Data Source
    single<LiveTVStreamsRemoteDataSource> {
        LiveTVStreamsRemoteDataSourceImpl(
            apiServices = get()
        )
    }

    // LiveTV Stream Repository
    single<LiveTVStreamsRepository> {
        LiveTVStreamsRepositoryImpl(
            remoteDataSource = get()
        )
    }

    // Sport Stream Data Source
    single<SportStreamsRemoteDataSource> {
        SportStreamsRemoteDataSourceImpl(
            apiService = get()
        )
    }

    // Sport Stream Repository
    single<SportStreamsRepository> {
        // The dispatcher argument is omitted, so this repository runs its calls on its
        // Dispatchers.IO default.
        SportStreamsRepositoryImpl(
            remoteDataSource = get()
        )
    }

    // androidContext() throws unless an Android context was supplied when Koin was started.
    single<PlayerConfigLocalDataSource> { PlayerConfigLocalDataSourceImpl(context = androidContext()) }

    single<PlayerConfigRepository> {
        // get() resolves to the PlayerConfigLocalDataSource single registered just above.
        PlayerConfigRepositoryImpl(localDataSource = get())
    }
}
