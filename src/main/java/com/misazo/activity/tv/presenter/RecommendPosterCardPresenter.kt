/*
 * Presents recommended products as poster cards that load their image with Glide, update a shared
 * background on focus and open a detail screen on click. onCreateViewHolder briefly fills the
 * static mContext so the holder can load its default drawable. onBindViewHolder sizes the card and
 * wires its listeners. onClick converts the ProductElement into a MovieElement that is passed on
 * as JSON.
 */
package com.misazo.activity.tv.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.leanback.widget.Presenter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.misazo.activity.R
import com.misazo.activity.api.model.MovieElement
import com.misazo.activity.api.model.ProductElement
import com.misazo.activity.tv.customui.GlideBackgroundRecommendManager
import com.misazo.activity.tv.customui.RecommendImageCardView
import com.misazo.activity.tv.ui.TVDetailActivity
import com.google.gson.Gson

import timber.log.Timber

/**
 * glideBackgroundManager may be null; then cards neither receive it nor update any background on
 * focus.
 */
class RecommendPosterCardPresenter(var activity: Activity, var width : Int, var height : Int, var glideBackgroundManager: GlideBackgroundRecommendManager?): Presenter() {

    class RecommendPosterViewHolder(view: View) : ViewHolder(view) {
        var productElement : ProductElement? = null
        val cardView: RecommendImageCardView = view as RecommendImageCardView
        /**
         * This reads the shared mContext, so a holder can only be built while onCreateViewHolder
         * has it set; anywhere else the !! throws.
         */
        val defaultCardImage: Drawable = mContext!!.resources.getDrawable(R.drawable.tv_splash)
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecommendPosterViewHolder {
        mContext = parent.context

        val cardView = RecommendImageCardView(mContext!!).apply {
            isFocusable = true
            isFocusableInTouchMode = true
            background = mContext!!.getDrawable(R.drawable.focus_border)
            // The qualified name picks the presenter's manager over the card's property of the
            // same name, and the card keeps its own value when the presenter has none.
            this@RecommendPosterCardPresenter.glideBackgroundManager?.let { glideBackgroundManager = it }
        }
        val holder = RecommendPosterViewHolder(cardView)
        mContext = null
        return holder
    }

    private fun onClick(productElement : ProductElement) {
        // Fields missing on the product fall back to 0 or an empty string. Title and description
        // fill both language variants, and updated must be non-null or the !! throws.
        val element = MovieElement(
            id = productElement.id ?: 0,
            name = productElement.title ?: "",
            name_en = productElement.title ?: "",
            type = productElement.kind ?: "",
            description = productElement.description ?: "",
            description_en = productElement.description ?: "",
            poster_url = productElement.poster ?: "",
            banner_url = productElement.banner ?: "",
            promo_url = "",
            year = productElement.year ?: 0,
            started_at = productElement.updated!!,
            episodes_count = productElement.episodes?.size ?: 0,
            0,
            0
        )

        // The detail screen receives the element as a Gson JSON string under kMovieElementJson.
        val json = Gson().toJson(element) as String

        Timber.d("Movie Element json : " + json)
        val intent = Intent(activity, TVDetailActivity::class.java)
        intent.putExtra(TVDetailActivity.kMovieElementJson, json!!)
        activity.startActivity(intent)
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        val productElement = item as ProductElement
        val vh = viewHolder as RecommendPosterViewHolder
        vh.productElement = productElement

        // Layout params are rebuilt on each bind from the presenter's width and height.
        val layoutParams = FrameLayout.LayoutParams(width, height)

        vh.cardView.productElement = productElement
        vh.cardView.layoutParams = layoutParams


        // Glide is tied to the activity's lifecycle and cross-fades the poster into the card's
        // image view.
        Glide.with(activity)
            .load(productElement.poster)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(vh.cardView!!.mainImageView)

        vh.cardView.setOnClickListener { onClick(productElement) }

        // Focus triggers a delayed background update for this product and sets the select_border
        // drawable. Losing focus clears the background, including the focus_border set at
        // creation.
        viewHolder!!.view.setOnFocusChangeListener { view, onFocus ->
            if(onFocus) {
                glideBackgroundManager?.let { it.updateBackgroundWithDelay(productElement) }
                viewHolder!!.view!!.background = viewHolder!!.view!!.context!!.getDrawable(R.drawable.select_border)
            } else  {
                viewHolder!!.view!!.background = null
            }
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {

    }

    override fun onViewAttachedToWindow(holder: ViewHolder?) {
    }

    override fun setOnClickListener(holder: ViewHolder?, listener: View.OnClickListener?) {
        super.setOnClickListener(holder, listener)
    }

    companion object {
        /**
         * Static; it holds the parent context only while onCreateViewHolder builds a holder, and is
         * cleared afterwards.
         */
        private var mContext: Context? = null
        private const val TAG = "MoviePosterCardPresenter"
    }

}
