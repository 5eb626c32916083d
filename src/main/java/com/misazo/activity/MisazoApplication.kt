package com.misazo.activity

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/** Loads the settings and starts Koin, which the newer screens inject from; their modules join as they come into the build. */
class MisazoApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Config.getInstance(this)
        startKoin {
            androidContext(this@MisazoApplication)
        }
    }
}
