/*
 * Shows a TV screen whose single button, styled in Noto Sans, logs the click, finishes this screen
 * and then opens TVPackageActivity with a fade transition. onCreate inflates the layout and wires
 * the button, and the click handler does the rest.
 */
package com.misazo.activity.tv.ui

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.widget.Button
import androidx.core.content.res.ResourcesCompat
import com.misazo.activity.R
import com.misazo.ui.base.BaseFragmentActivity
import timber.log.Timber

class TVMainLearnMorePackageActivity : BaseFragmentActivity(){

    private lateinit var mOKButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tv_main_learn_more_package)

        // getFont may return null, and setTypeface(null) then leaves the button in the default
        // font.
        val typeface: Typeface? = ResourcesCompat.getFont(this, R.font.notosans)

        /** Views **/
        mOKButton = findViewById(R.id.tv_understand_button)
        mOKButton.setOnClickListener { onBuyPackageClicked() }
        mOKButton.setTypeface(typeface)

    }

    /** Click Listener **/
    private fun onBuyPackageClicked(){
        Timber.d("On Not Package clicked")
        // Finishing first keeps this screen off the back stack, so Back from the package screen
        // does not return here.
        finish()
        val intent1 = Intent(this, TVPackageActivity::class.java)
        startActivity(intent1)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}
