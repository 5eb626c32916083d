/*
 * Shows a TV selection list with one button for each string in the companion's optionsList, marks
 * the button at the defaultOption index with a check icon, and finishes with RESULT_OK and the
 * chosen string under SELECTED_RESULT_KEY. The options, title and default index live in the
 * companion object, so the caller must set them before starting the activity; setupUI reads them
 * once during onCreate.
 */
package com.misazo.player.presentation.tv

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.misazo.player.R
import com.misazo.ui.base.BaseFragmentActivity

class TVPlayerSelectActivity: BaseFragmentActivity() {

    private val mContainer: LinearLayout by lazy { findViewById(R.id.tv_quality_select_container) }
    private val mTitleOption: AppCompatTextView by lazy { findViewById(R.id.tv_quality_title_text_view) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tv_player_select)
        setupUI()
    }

    private fun setupUI() {

        // A null or empty list adds no buttons and only shows a toast, and the activity stays
        // open.
        if (optionsList?.isNotEmpty() == true) {
            mTitleOption.text = titleOption
            optionsList?.forEachIndexed { index, option ->
                val btn =
                    (View.inflate(this, R.layout.border_button, null) as Button)
                btn.text = option

                btn.setOnClickListener {
                    // handle click event
                    this.finish()
                }


                // The index is zero-based: with defaultOption 0, the first option gets the 32 by
                // 32 pixel check drawable on its left side.
                if (defaultOption == index) {
                    val img = ContextCompat.getDrawable(applicationContext, R.drawable.baseline_check_circle_24)
                    img?.setBounds(0,0,32,32)
                    btn.setCompoundDrawables(img, null, null, null)
                }

                btn.setOnClickListener {
                    val returnIntent = Intent()
                    returnIntent.putExtra(SELECTED_RESULT_KEY, option)
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }

                btn.textAlignment = View.TEXT_ALIGNMENT_VIEW_END



                mContainer.addView(btn)


            }
        } else {
            Toast.makeText(this, R.string.no_resolution_found, Toast.LENGTH_SHORT).show()
        }
    }


    companion object {
        /**
         * These companion values persist across launches of the activity until something reassigns
         * them.
         */
        var defaultOption: Int = 0
        var optionsList: List<String>? = null
        var titleOption: String = ""
        const val SELECTED_RESULT_KEY = "SELECTED_RESULT_KEY"


    }

}
