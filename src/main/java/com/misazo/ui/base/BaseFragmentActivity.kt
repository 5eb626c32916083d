package com.misazo.ui.base

import android.content.Context
import android.content.res.Resources
import androidx.fragment.app.FragmentActivity
import com.misazo.data.config.util.AppLanguage
import kotlin.math.roundToInt

/** The newer TV screens' base (Leanback fragments need no AppCompat): resources follow the app's language. */
open class BaseFragmentActivity : FragmentActivity() {
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(AppLanguage.setupLocale(newBase))
    }

    /** Pixels of a size in dp; the screen's density is known before the activity has its resources. */
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
}
