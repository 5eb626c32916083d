/*
 * Shows up to five products from popularProductList as rows with a title and a poster image, and
 * hands the whole tapped ProductElement to the delegate. Glide loads the images and ties each
 * request to its image view. When a row is recycled, the older load is replaced by the new one.
 */
package com.misazo.activity.mobile.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.misazo.activity.R
import com.misazo.activity.api.model.ProductElement

class MBPopularTitleAdapter(var popularProductList: List<ProductElement>, var delegate: MBPopularTitleAdapterDelegate) :
    RecyclerView.Adapter<MBPopularTitleAdapter.MBPopularTitleViewHolder>() {
    class MBPopularTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageView: ImageView =
            itemView.findViewById(R.id.cell_mb_catalog_title_select_image_view)
        private val textView: TextView =
            itemView.findViewById(R.id.cell_mb_catalog_title_select_text_view)

        fun bindKeyword(productElement: ProductElement, delegate: MBPopularTitleAdapterDelegate) {
            itemView.setOnClickListener { delegate.onKeywordSelected(productElement) }
            textView.text = productElement.title
            // The gradient drawable shows until lposter has loaded; the loaded image then
            // cross-fades in and is center-cropped to fill the view.
            Glide.with(imageView).load(productElement.lposter).placeholder(R.drawable.downward_black_gradient_full)
                .transition(DrawableTransitionOptions.withCrossFade()).centerCrop().into(imageView)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MBPopularTitleViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.cell_mb_catalog_title_select, parent, false)
        return MBPopularTitleViewHolder(view)
    }

    /**
     * The row count is capped at five: a list of 8 products shows 5 rows, a list of 3 shows 3, and
     * an empty list shows none.
     */
    override fun getItemCount(): Int = if (popularProductList.size >=5) 5 else popularProductList.size

    override fun onBindViewHolder(holder: MBPopularTitleViewHolder, position: Int) {
        holder.bindKeyword(popularProductList[position], delegate)
    }

    companion object {
        val TAG: String = MBPopularTitleAdapter::class.java.simpleName
    }
}
