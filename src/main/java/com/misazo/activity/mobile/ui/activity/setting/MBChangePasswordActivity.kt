/*
 * Hosts the set-new-password fragment in a container for changing the password, under a toolbar
 * with an up arrow. onCreate builds an animated replace transaction for the fragment. The
 * transaction is committed only when there is no saved state. finish plays the closing animation
 * used by the other settings screens.
 */
package com.misazo.activity.mobile.ui.activity.setting

import android.os.Bundle
import android.widget.FrameLayout

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentTransaction

import com.misazo.activity.R
import com.misazo.activity.mobile.ui.auth.fragment.MBSetNewPasswordFragment
import com.misazo.ui.base.BaseActivity

class MBChangePasswordActivity : BaseActivity() {

    // UI Component
    private lateinit var mToolbar : Toolbar
    private lateinit var mContainer : FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_mb_change_password)

        mContainer = findViewById(R.id.mb_change_password_container)

        // Tool bar
        mToolbar = findViewById(R.id.mb_change_password_tool_bar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The title is cleared so the toolbar shows only the up arrow.
        supportActionBar?.title = ""

        // Container
        val fragment = MBSetNewPasswordFragment()
        val transaction = supportFragmentManager.beginTransaction()
        // The four animations are, in order, enter, exit, pop-enter and pop-exit for this
        // transaction.
        transaction.setCustomAnimations(R.anim.slide_in_enter, R.anim.scale_down, R.anim.scale_up, R.anim.slide_out_exit)
        transaction.replace(R.id.mb_change_password_container, fragment)
        // A fade transition is set alongside the custom animations above.
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        // Committed only on first creation, so a restored fragment is kept after recreation.
        if (savedInstanceState == null) transaction.commit()
    }

    // ActionBar
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun finish() {
        super.finish()
        // Reverses the slide_in_enter and scale_down pair that the settings menu plays when it
        // opens this screen.
        overridePendingTransition(R.anim.scale_up, R.anim.slide_out_exit)
    }


}
