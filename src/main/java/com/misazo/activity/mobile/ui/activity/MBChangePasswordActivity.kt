/*
 * Hosts the set-new-password page as a fragment under a toolbar that has an up arrow and an empty
 * title. On first creation it puts MBSetNewPasswordFragment in the container with custom
 * animations, and up navigation simply finishes with a closing animation.
 */
package com.misazo.activity.mobile.ui.activity

import android.os.Bundle
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentTransaction

import com.misazo.activity.R
import com.misazo.activity.mobile.ui.auth.MBSetNewPasswordFragment

class MBChangePasswordActivity : AppCompatActivity() {

    // Views
    private lateinit var mToolbar: Toolbar
    private lateinit var mContainer: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_change_password)

        mContainer = findViewById(R.id.mb_change_password_container)
        mToolbar = findViewById(R.id.mb_change_password_tool_bar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // An empty title keeps the toolbar from showing the default activity label.
        supportActionBar?.title = ""

        // The fragment manager restores the existing page after a configuration change.
        if (savedInstanceState != null) return

        // First page is change password
        val firstFragment = MBSetNewPasswordFragment()
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // The four animations are enter, exit, pop-enter and pop-exit, in that order.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_enter, R.anim.scale_down, R.anim.scale_up, R.anim.slide_out_exit)
        fragmentTransaction.replace(R.id.mb_change_password_container, firstFragment)
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        fragmentTransaction.commit()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun finish() {
        // overridePendingTransition runs after super.finish so the pair applies to this closing
        // transition.
        super.finish()
        overridePendingTransition(R.anim.scale_up, R.anim.slide_out_exit)
    }
}
