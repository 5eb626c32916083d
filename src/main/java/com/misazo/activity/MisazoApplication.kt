package com.misazo.activity

import android.app.Application
import com.misazo.activity.util.NavigateHelperImpl
import com.misazo.data.config.data.DataConfigLocalDataSource
import com.misazo.data.config.data.DataConfigLocalDataSourceImpl
import com.misazo.data.config.data.DataConfigRepository
import com.misazo.data.config.data.DataConfigRepositoryImpl
import com.misazo.data.eventtracker.Event2Tracker
import com.misazo.data.eventtracker.Event2TrackerImpl
import com.misazo.ui.util.NavigateHelper
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module

/** What every newer screen injects: the shared settings, the analytics events and the navigation between screens. */
val appModule = module {
    single<DataConfigLocalDataSource> { DataConfigLocalDataSourceImpl(androidContext()) }
    single<DataConfigRepository> { DataConfigRepositoryImpl(get()) }
    single<Event2Tracker> { Event2TrackerImpl() }
    single<NavigateHelper> { NavigateHelperImpl() }
}

/** Loads the settings and starts Koin, which the newer screens inject from; their modules join as they come into the build. */
class MisazoApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Config.getInstance(this)
        startKoin {
            androidContext(this@MisazoApplication)
            modules(appModule)
        }
    }
}
