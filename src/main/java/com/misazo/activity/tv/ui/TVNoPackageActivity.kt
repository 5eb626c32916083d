/*
 * Displays the static no-package TV layout, wiring no listeners and holding no state.
 */
package com.misazo.activity.tv.ui

import android.os.Bundle
import com.misazo.activity.R
import com.misazo.ui.base.BaseFragmentActivity

class TVNoPackageActivity : BaseFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tv_no_package)
    }
}
