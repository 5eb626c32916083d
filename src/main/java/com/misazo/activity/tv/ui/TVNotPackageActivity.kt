/*
 * Tells the user there is no package and offers two choices: OK simply closes the screen, while
 * learn-more replaces it with TVMainLearnMorePackageActivity behind a fade. Before showing the
 * not_package string, onCreate colors the link text inside it red.
 */
package com.misazo.activity.tv.ui

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.Button
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.misazo.activity.R
import com.misazo.ui.base.BaseFragmentActivity
import timber.log.Timber

class TVNotPackageActivity : BaseFragmentActivity(){

    private lateinit var mOKButton: Button
    private lateinit var mLearnMoreButton: Button
    private lateinit var mNotPackageTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tv_not_package)

        val typeface:Typeface? = ResourcesCompat.getFont(this, R.font.notosans)

        mOKButton = findViewById(R.id.tv_ok_button)
        mOKButton.setOnClickListener { finish() }
        mOKButton.setTypeface(typeface)

        mLearnMoreButton = findViewById(R.id.tv_learn_more_button)
        mLearnMoreButton.setOnClickListener { onLearnMorePackageClicked() }
        mLearnMoreButton.setTypeface(typeface)


        mNotPackageTextView = findViewById(R.id.tv_not_package)

        val notPackage = getString(R.string.not_package)
        val spannableNotPackage = SpannableString(notPackage)

        // indexOf gives -1 when the link text is absent, which makes the setSpan call below throw.
        val index1 = notPackage.indexOf("tv.example/vip")

        // Highlight the link text in red; ignored when it is not found
        try {
            val redColor = ForegroundColorSpan(resources.getColor(R.color.redColor))
            // 14 is the length of the searched text, so a match starting at 20 is colored over
            // characters 20 to 33.
            spannableNotPackage.setSpan(redColor,index1,index1+14,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }catch (ex: Exception){

        }

        try {

            // Assigning the SpannableString itself, not a plain string, keeps the red span on the
            // displayed text.
            mNotPackageTextView.text = spannableNotPackage

        }catch (ex: Exception){
            
        }
    }


    /** Click Listener **/
    private fun onLearnMorePackageClicked(){
        Timber.d("On Not Package clicked")
        // Finishing before starting the next screen keeps this one out of the back stack, so Back
        // will not return here.
        finish()
        val intent1 = Intent(this, TVMainLearnMorePackageActivity::class.java)
        startActivity(intent1)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}
