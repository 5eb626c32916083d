/*
 * Renders subscription package cells for a Leanback list. onCreateViewHolder inflates the cell and
 * makes it D-pad focusable, the holder's init fixes its margins and font, and bindPackageElement
 * fills the title, price and detail text for each bound PackageElement. A click on a cell hands
 * the element to the delegate given to the presenter, so what happens on selection is decided
 * outside this class.
 */
package com.misazo.activity.tv.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.leanback.widget.Presenter

import com.misazo.activity.R
import com.misazo.activity.api.model.PackageElement

class PackagePresenter(var delegate : PackagePresenterDelegate) : Presenter() {
    class PackageViewHolder(view: View) : ViewHolder(view) {

        private val packageNameTextView : TextView = view.findViewById(R.id.cell_mb_package_item_name_text_view)
        private val packagePriceTextView : TextView = view.findViewById(R.id.cell_mb_package_item_price_text_view)
        private val packageDetailTextView : TextView = view.findViewById(R.id.cell_mb_package_item_detail_text_view)

        /**
         * Builds the detail text in this order: info lines after the first, then the auto-renewal
         * note, then the device count. For example, info ["9.99", "HD", "2 weeks"] with
         * is_recurring true gives the price "9.99" and a detail of HD, 2 weeks and the
         * auto-renewal string on separate lines.
         */
        fun bindPackageElement(packageElement: PackageElement, delegate: PackagePresenterDelegate) {
            packageNameTextView.text = packageElement.title

            var text = ""

            // The first info line is the price, the remaining lines form the detail text
            if(packageElement.info != null && packageElement.info!!.isNotEmpty()) {
                for (i in 0..packageElement.info!!.size - 1) {
                    if (i == 0) {
                        packagePriceTextView.text = packageElement.info!!.get(i)
                    } else {
                        // A newline goes only between info lines, so the first detail line has no
                        // leading break.
                        if (text.isNotEmpty()) {
                            text += "\n"
                        }
                        text += packageElement.info!!.get(i)
                    }
                }
            }

            if(packageElement.is_recurring == true) {
                text += "\n" + view.context.getString(R.string.auto_renewal_package)
            }

            if(packageElement.devices != null) {
                // The device count is joined as text, so a value of 3 gives "3 " followed by the
                // device string.
                text += "\n" + packageElement.devices + " " + view.context.getString(R.string.device)
            }

            packageDetailTextView.text = text

            // The listener is replaced on every bind, so a recycled cell reports only the element
            // it currently shows.
            view.setOnClickListener {
                delegate.onPackageSelected(packageElement)
            }
        }


        init {
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // setMargins takes left, top, right and bottom in pixels, which puts 36 above the cell
            // and 36 to its right.
            layoutParams.setMargins(0,36, 36, 0)
            view.layoutParams = layoutParams

            val normalTypeface = ResourcesCompat.getFont(view.context, R.font.notosans)
            packageNameTextView.typeface = normalTypeface
            packagePriceTextView.typeface = normalTypeface
            packageDetailTextView.typeface = normalTypeface
        }

    }
    override fun onCreateViewHolder(parent: ViewGroup?): ViewHolder {
        val context = parent!!.context
        // The layout is inflated without a parent, so the XML root's layout params are not kept;
        // the holder's init supplies LinearLayout params instead.
        val v = LayoutInflater.from(context).inflate(R.layout.cell_mb_package_item, null, false)
        v.isFocusable = true
        v.isClickable = true
        // Focus comes from the remote's D-pad, not from touch.
        v.isFocusableInTouchMode = false
        return PackageViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        (viewHolder as PackageViewHolder).bindPackageElement(item as PackageElement, delegate)

    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
    }
}
