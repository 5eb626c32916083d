/*
 * Opens any fragment on a screen of its own. start packs the fragment's class name and an argument
 * bundle into the intent. onCreate then builds the fragment through the fragment factory and
 * places it in a full-size frame. The fragment is added only on the first creation; after a
 * restore, the fragment manager brings back the one it had.
 */
package com.misazo.activity.tv.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.misazo.activity.R
import com.misazo.ui.base.BaseFragmentActivity

/** Shows one of the main tabs' fragments on its own screen, built from its class and arguments. */
class TVFragmentHostActivity : BaseFragmentActivity() {
    companion object {
        private const val kFragmentClass = "kFragmentClass"
        private const val kFragmentArguments = "kFragmentArguments"

        fun start(activity: Activity, fragmentClass: Class<out Fragment>, arguments: Bundle? = null) {
            activity.startActivity(Intent(activity, TVFragmentHostActivity::class.java)
                .putExtra(kFragmentClass, fragmentClass.name)
                .putExtra(kFragmentArguments, arguments))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The frame needs this id so that the transaction, and any restored fragment, can find
        // their container.
        setContentView(FrameLayout(this).apply { id = R.id.browseFrameLayout })
        if (savedInstanceState == null) {
            // The !! throws when the intent was not built by start.
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, intent.getStringExtra(kFragmentClass)!!)
            fragment.arguments = intent.getBundleExtra(kFragmentArguments)
            supportFragmentManager.beginTransaction().replace(R.id.browseFrameLayout, fragment).commit()
        }
    }
}
