/*
 * Binds the three sport use cases in Koin, each taking the singleton SportRepository from the data
 * module.
 */
package com.misazo.sport.di

import com.misazo.sport.data.repository.SportRepository
import com.misazo.sport.domain.usecase.GetMatchDetailUseCase
import com.misazo.sport.domain.usecase.GetMatchDetailUseCaseImpl
import com.misazo.sport.domain.usecase.GetSportsHomeUseCase
import com.misazo.sport.domain.usecase.GetSportsHomeUseCaseImpl
import com.misazo.sport.domain.usecase.GetTVSportHomeUseCase
import com.misazo.sport.domain.usecase.GetTVSportHomeUseCaseImpl
import org.koin.dsl.module

val domainModule = module {

    // Uses factory rather than single, so every injection gets a new use-case object, though all
    // share the same repository instance.
    factory<GetSportsHomeUseCase> {
        GetSportsHomeUseCaseImpl(repository = get<SportRepository>())
    }
    factory<GetMatchDetailUseCase> {
        GetMatchDetailUseCaseImpl(repository = get<SportRepository>())
    }

    factory<GetTVSportHomeUseCase> {
        GetTVSportHomeUseCaseImpl(repository = get<SportRepository>())
    }
}
