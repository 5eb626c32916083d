package com.misazo.activity

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/** Loads the settings and starts Koin with the feature modules that the screens inject from. */
class MisazoApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Config.getInstance(this)
        startKoin {
            androidContext(this@MisazoApplication)
        }
    }
}
