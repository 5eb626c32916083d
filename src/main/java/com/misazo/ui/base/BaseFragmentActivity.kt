package com.misazo.ui.base

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.misazo.data.config.util.AppLanguage

/** The newer TV screens' base (Leanback fragments need no AppCompat): resources follow the app's language. */
open class BaseFragmentActivity : FragmentActivity() {
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(AppLanguage.setupLocale(newBase))
    }
}
