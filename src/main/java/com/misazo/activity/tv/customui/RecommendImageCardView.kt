/*
 * A TV poster card with an image and a number label, tied to a product element. When it is
 * selected, it asks the attached recommend background manager to update the background after a
 * delay using that product, and it shows a selection border. When it is deselected, it cancels the
 * pending timer and drops the border.
 */
package com.misazo.activity.tv.customui

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.misazo.activity.R
import com.misazo.activity.api.model.ProductElement
import timber.log.Timber

class RecommendImageCardView(context: Context) : FrameLayout(context) {
    val TAG = "RecommendImageCardView"
    lateinit var mainImageView: ImageView
    lateinit var numberTextView: TextView
    var productElement: ProductElement? = null
    var glideBackgroundManager: GlideBackgroundRecommendManager? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.cell_tv_poster, this, true)
        mainImageView = findViewById(R.id.cell_tv_poster_image_view)
        numberTextView = findViewById(R.id.cell_tv_poster_number_text_view)
        // The number label starts empty, and callers set it after construction if a number should
        // show.
        numberTextView.text = ""
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        Timber.d("I got selected recommend : $selected")
        if (selected) {
            if  (glideBackgroundManager != null) {
                Timber.d("Calling on selected callback recommend")
                glideBackgroundManager?.updateBackgroundWithDelay(productElement!!)
            }
            background = context.getDrawable(R.drawable.select_border)
        } else {
            glideBackgroundManager?.cancelTimer()
            background = null
        }
    }
}
