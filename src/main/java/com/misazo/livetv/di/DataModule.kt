/*
 * Koin module that wires the live-TV chain: Retrofit yields the service, the service yields the
 * single repository, and the repository yields each use case.
 */
package com.misazo.livetv.di

import com.misazo.data.network.provideService
import com.misazo.livetv.data.api.LiveTVServices
import com.misazo.livetv.data.repository.LiveTVRepository
import com.misazo.livetv.domain.usecase.GetLiveTVChannelProgramUseCase
import com.misazo.livetv.domain.usecase.GetLiveTVChannelProgramUseCaseImpl
import com.misazo.livetv.domain.usecase.GetLiveTVHomeUseCase
import com.misazo.livetv.domain.usecase.GetLiveTVHomeUseCaseImpl
import org.koin.dsl.module
import retrofit2.Retrofit

/** The live-TV service, its repository and the use cases the live-TV view models take. */
val dataModule = module {
    // Needs a Retrofit binding from another module; the service is built once.
    single<LiveTVServices> { provideService(get<Retrofit>(), LiveTVServices::class.java) }
    // One repository instance is shared by every use case.
    single { LiveTVRepository(services = get()) }
    // factory builds a fresh use case on each injection, and every one of them shares the single
    // repository.
    factory<GetLiveTVHomeUseCase> { GetLiveTVHomeUseCaseImpl(repository = get()) }
    factory<GetLiveTVChannelProgramUseCase> { GetLiveTVChannelProgramUseCaseImpl(repository = get()) }
}
