package com.misazo.ui.base

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.misazo.data.config.util.AppLanguage

/** The newer screens' base: their resources follow the language chosen in the app's settings. */
open class BaseActivity : AppCompatActivity() {
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(AppLanguage.setupLocale(newBase))
    }
}
