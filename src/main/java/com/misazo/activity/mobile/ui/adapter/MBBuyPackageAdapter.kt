/*
 * Lists the purchasable packages, one row per PackageElement, each with its price, an optional
 * discount and an auto-renew label. Every row's text is set on each bind from the element and from
 * hasExisting. Tapping a row sends its PackageElement to
 * MBBuyPackageAdapterDelegate.onPackageSelected.
 */
package com.misazo.activity.mobile.ui.adapter

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.misazo.activity.R
import com.misazo.activity.api.model.PackageElement

class MBBuyPackageAdapter(val packagesList: List<PackageElement>,
                          var delegate: MBBuyPackageAdapterDelegate,
                          val hasExisting: Boolean) : RecyclerView.Adapter<MBBuyPackageAdapter.MBBuyPackageAdapterViewHolder>() {

    companion object {
        val TAG: String = MBBuyPackageAdapter::class.java.simpleName
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MBBuyPackageAdapterViewHolder {
        return LayoutInflater.from(parent.context).inflate(R.layout.cell_mb_package_item_grey, parent, false).run {
            MBBuyPackageAdapterViewHolder(this)
        }
    }

    override fun getItemCount(): Int {
        return packagesList.size
    }

    override fun onBindViewHolder(holder: MBBuyPackageAdapterViewHolder, position: Int) {
        holder.bindPackageData(packagesList[position], delegate, hasExisting)
    }

    class MBBuyPackageAdapterViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val mAutoRenewTextView: TextView = itemView.findViewById(R.id.cell_mb_package_item_grey_auto_renew_text_view)
        private val mTitleTextView: TextView = itemView.findViewById(R.id.cell_mb_package_item_grey_title_text_view)
        private val mPriceTextView: TextView = itemView.findViewById(R.id.cell_mb_package_item_grey_price_text_view)
        private val mNormalPriceTextView: TextView = itemView.findViewById(R.id.cell_mb_package_item_grey_normal_price_text_view)
        private val mOriginalPriceTextView: TextView = itemView.findViewById(R.id.cell_mb_package_item_grey_original_price_text_view)
        private val mPercentageTextView: TextView = itemView.findViewById(R.id.cell_mb_package_item_grey_discount_percentage_text_view)
        private val mBuyOrChangeButton: TextView = itemView.findViewById(R.id.cell_mb_package_item_grey_buy_button)

        fun bindPackageData(packageElement: PackageElement,
                            delegate: MBBuyPackageAdapterDelegate,
                            hasExisting: Boolean) {
            itemView.setOnClickListener {
                delegate.onPackageSelected(packageElement)
            }

            // A null is_recurring counts as not recurring, which hides the auto-renew label.
            if (packageElement.is_recurring == true) {
                mAutoRenewTextView.visibility = View.VISIBLE
            } else {
                mAutoRenewTextView.visibility = View.GONE
            }

            mTitleTextView.text = packageElement.title
            val baht: String = itemView.context.getString(R.string.baht)
            // A null price is shown as 0 followed by the baht label.
            mPriceTextView.text = "${packageElement.price ?: 0} $baht"


            val discount = packageElement.percent_discount ?: 0
            // Discounts of 0 or 1 percent, including a null discount, count as no discount and
            // show the plain price only. For example, percent_discount 15 hides the normal price,
            // shows fullprice struck through and shows the discount label followed by "15%".
            if (discount <= 1) {
                mNormalPriceTextView.visibility = View.VISIBLE
                mOriginalPriceTextView.visibility = View.GONE
                mPercentageTextView.visibility = View.GONE
            } else {
                mNormalPriceTextView.visibility = View.GONE
                mOriginalPriceTextView.visibility = View.VISIBLE
                mPercentageTextView.visibility = View.VISIBLE

                mOriginalPriceTextView.text = "${packageElement.fullprice} $baht"
                // The strike-through flag is OR-ed into the existing paint flags, so the
                // TextView's other paint flags are kept.
                mOriginalPriceTextView.setPaintFlags(mOriginalPriceTextView.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)
                mPercentageTextView.text = "${itemView.context.getString(R.string.package_discount)} ${packageElement.percent_discount}%"
            }

            if (hasExisting) {
                mBuyOrChangeButton.text = itemView.context.getString(R.string.package_change)
            } else {
                mBuyOrChangeButton.text = itemView.context.getString(R.string.package_buy)
            }
        }
    }
}
