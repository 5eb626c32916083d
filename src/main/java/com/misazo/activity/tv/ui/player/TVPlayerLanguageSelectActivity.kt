/*
 * Shows one button per media format in the companion list mFormatArrayList, labelled with the name
 * ISO639_1 gives for its language, and marks the format matching the configured current language
 * with a check icon. The list is not passed through the intent, so it must be assigned to the
 * companion field before the activity starts. A click stores that format's language in Config,
 * persists it, returns RESULT_OK and closes with a fade transition.
 */
package com.misazo.activity.tv.ui.player

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.media3.common.Format
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.util.ISO639_1
import com.misazo.ui.base.BaseActivity
import timber.log.Timber

class TVPlayerLanguageSelectActivity : BaseActivity() {
    private lateinit var mContainer : LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tv_player_language_select)
        setupUI()
    }

    private fun setupUI() {
        mContainer = findViewById(R.id.tv_language_select_container)

        // With a null or empty list the toast is shown and the screen stays open with no buttons,
        // because nothing here finishes it.
        if (mFormatArrayList == null || mFormatArrayList!!.isEmpty()) {
            Toast.makeText(this, R.string.no_resolution_found, Toast.LENGTH_SHORT).show()
            return
        }
        Timber.d("mFormatArrayList : $mFormatArrayList")
        for (i in 0..mFormatArrayList!!.lastIndex) {
            val button = View.inflate(this, R.layout.border_button, null) as Button
            button.text = ""
            val format = mFormatArrayList!![i]
            // Calling toString on a format with no language yields the text "null", which is then
            // both the lookup key for the label and the value saved on click.
            val language = format.language.toString()
            val isCurrentLanguage = Config.instanceRef.currentLanguage == format.language
            val finalLanguage = format.language.toString()

            button.text = ISO639_1.getLanguageName(this, language)
            button.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
            Timber.d("$i ," + button.text + " ,current format : $format")

            // show check mark if current language
            if (isCurrentLanguage) {
                val checkmark = getDrawable(R.drawable.baseline_check_circle_24)
                // setCompoundDrawables draws with the bounds it is given, so without these 32 by
                // 32 pixel bounds the icon would have zero size and not appear.
                checkmark?.setBounds(0, 0, 32, 32)
                button.setCompoundDrawables(checkmark, null, null, null)
            }

            button.setOnClickListener {
                val config = Config.getInstance(this)
                config.currentLanguage = finalLanguage
                config.savePersistence()

                setResult(RESULT_OK)
                finish()
            }
            mContainer.addView(button)
        }

    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    companion object {
        val REQUEST_CODE = 65385
        var mFormatArrayList : ArrayList<Format>? = null
    }
}
