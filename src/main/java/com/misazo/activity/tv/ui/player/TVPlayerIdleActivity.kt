/*
 * Asks whether to keep watching the title passed in the kTitle extra, then finishes. The answer
 * goes into the companion's RESULT_CODE: 91112 for continue, 91113 for back.
 */
package com.misazo.activity.tv.ui.player

import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import com.misazo.activity.R
import com.misazo.ui.base.BaseActivity

class TVPlayerIdleActivity : BaseActivity() {
    lateinit var mWatchText: TextView
    lateinit var mContinueWatchButton: Button
    lateinit var mBackButton: Button
    var mTitle = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tv_player_idle_activity)

        setupUI()
        setupData()
    }
    private fun setupUI() {
        mWatchText = findViewById(R.id.tv_watch_text_view)

        mContinueWatchButton = findViewById(R.id.tv_continue_watch_button)
        mContinueWatchButton.setOnClickListener {
            // The choice is stored in a static field, not through setResult. That field starts at
            // 91112 and keeps its last value between launches in the same process.
            RESULT_CODE = 91112
            finish()
        }

        mBackButton = findViewById(R.id.tv_back_button)
        mBackButton.setOnClickListener {
            RESULT_CODE = 91113
            finish()
        }
    }
    private fun setupData() {
        // The kTitle extra is required; without it the !! throws. Example: the title Foo gives the
        // tv_watch text followed by "Foo"?.
        mTitle = intent.getStringExtra(kTitle)!!
        mWatchText.setText("${getString(R.string.tv_watch)} \"${mTitle}\"?")
    }
    companion object {
        val kTitle = "kTitle"
        const val REQUEST_CODE = 91111
        var RESULT_CODE = 91112
    }
}
