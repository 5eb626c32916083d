/*
 * Starts the app. onCreate builds the Config singleton first, so Config.instanceRef is already set
 * when startKoin runs, and then starts Koin with appModule and the feature modules. appModule
 * binds the shared settings, analytics and navigation singletons, plus one Retrofit whose
 * interceptor adds headers read from CommonConfig to every request at send time.
 */
package com.misazo.activity

import android.app.Application
import com.misazo.activity.util.NavigateHelperImpl
import com.misazo.data.config.CommonConfig
import com.misazo.data.config.data.DataConfigLocalDataSource
import com.misazo.data.config.data.DataConfigLocalDataSourceImpl
import com.misazo.data.config.data.DataConfigRepository
import com.misazo.data.config.data.DataConfigRepositoryImpl
import com.misazo.data.eventtracker.Event2Tracker
import com.misazo.data.eventtracker.Event2TrackerImpl
import com.misazo.data.profile.di.profileModule
import com.misazo.livetv.di.dataModule as liveTVDataModule
import com.misazo.livetv.di.presentationModule as liveTVPresentationModule
import com.misazo.player.di.streamsModule
import com.misazo.sport.di.dataModule as sportDataModule
import com.misazo.sport.di.domainModule as sportDomainModule
import com.misazo.sport.di.presentationModule as sportPresentationModule
import com.misazo.ui.util.NavigateHelper
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** What every newer screen injects: the shared settings, the analytics events and the navigation between screens. */
val appModule = module {
    // Each single is created once, on first injection; the get() in the next line resolves the
    // data source bound here.
    single<DataConfigLocalDataSource> { DataConfigLocalDataSourceImpl(androidContext()) }
    single<DataConfigRepository> { DataConfigRepositoryImpl(get()) }
    single<Event2Tracker> { Event2TrackerImpl() }
    single<NavigateHelper> { NavigateHelperImpl() }
    // The newer modules' services share the API of MonoMaxAPI; every request carries the account's headers.
    single<Retrofit> {
        // The base URL is read once, when Koin first builds this Retrofit, so a later change to
        // REMOTE_BASE_API_URL does not reach it. The header values are fetched on every request,
        // so a new token, language or profile takes effect without rebuilding the client. header
        // replaces any same-named header the service already set. A sub-profile of 0 sends no
        // header, while 5 sends "5".
        Retrofit.Builder()
            .baseUrl(Config.REMOTE_BASE_API_URL)
            .client(OkHttpClient.Builder().addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder()
                    .header(CommonConfig.AUTHORIZATION, CommonConfig.getAuthorization())
                    .header(CommonConfig.USER_AGENT, CommonConfig.getUserAgent())
                    .header(CommonConfig.ACCEPT_LANGUAGE, CommonConfig.getAppLanguage())
                    .apply { CommonConfig.selectedSubProfileId.takeIf { it != 0 }?.let { header(CommonConfig.SUBPROFILE, it.toString()) } }
                    .build())
            }.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}

/** Loads the settings and starts Koin, which the newer screens inject from; their modules join as they come into the build. */
class MisazoApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Loaded before Koin so that MonoMaxAPI's context-less calls, which fall back on
        // Config.instanceRef, find it set.
        Config.getInstance(this)
        startKoin {
            androidContext(this@MisazoApplication)
            modules(listOf(appModule, profileModule, liveTVDataModule, liveTVPresentationModule, sportDataModule, sportDomainModule, sportPresentationModule) + streamsModule)
        }
    }
}
