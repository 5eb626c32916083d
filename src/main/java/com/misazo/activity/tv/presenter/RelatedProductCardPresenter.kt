/*
 * Binds product entries to focusable poster cards in a Leanback row and opens the detail screen
 * when a card is clicked. onCreateViewHolder builds a black MovieImageCardView. onBindViewHolder
 * sizes that card, mirrors the product into a MovieElement for it, loads the poster with Glide,
 * and wires click and focus listeners. On click, onClick builds the same MovieElement again,
 * serializes it with Gson and passes the JSON to TVDetailActivity, first logging a search choice
 * when isSearchMode is set. Focus changes draw a border and report the product to the optional
 * delegate.
 */
package com.misazo.activity.tv.presenter

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.leanback.widget.Presenter

import com.bumptech.glide.Glide
import com.misazo.activity.R
import com.misazo.activity.api.model.MovieElement
import com.misazo.activity.api.model.ProductElement
import com.misazo.activity.tv.customui.MovieImageCardView
import com.misazo.activity.tv.ui.TVDetailActivity
import com.misazo.activity.util.MonoTracker
import com.misazo.activity.util.MonoTrackerAction
import com.misazo.activity.util.MonoTrackerCategory
import com.google.gson.Gson

import timber.log.Timber

/**
 * width and height are applied to every bound card. The delegate only hears about focus changes,
 * never clicks.
 */
class RelatedProductCardPresenter(
    var activity: Activity,
    var width: Int,
    var height: Int,
    var isSearchMode: Boolean = false,
    var delegate: RelatedProductCardPresenterDelegate? = null
) : Presenter() {

    companion object {
        private val TAG = RelatedProductCardPresenter::class.java.simpleName
    }

    /**
     * The card is focusable in touch mode as well, so both D-pad and touch can select it. The
     * black background is set once here and does not depend on the item.
     */
    override fun onCreateViewHolder(parent: ViewGroup): RelatedProductCardViewHolder {
        return RelatedProductCardViewHolder(MovieImageCardView(parent.context).apply{
            isFocusable = true
            isFocusableInTouchMode = true
            setBackgroundColor(parent.resources.getColor(R.color.black))
        })
    }

    /**
     * item must be a ProductElement and the holder must come from onCreateViewHolder, otherwise
     * one of the casts throws.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        val productElement = item as ProductElement

        (viewHolder as RelatedProductCardViewHolder).apply {
            this.productElement = productElement
            this.productElement = productElement
            imageView.setOnClickListener {
                onClick(productElement)
            }

            // Layout params are replaced on every bind, giving each card a 6 px right margin and a
            // 10 px bottom margin.
            view.layoutParams = FrameLayout.LayoutParams(this@RelatedProductCardPresenter.width, this@RelatedProductCardPresenter.height).apply {
                setMargins(0, 0, 6, 10)
            }

            // Missing fields become 0 or an empty string, but updated is force-unwrapped, so a
            // product without it makes binding throw. The episode count is the size of the
            // episodes list: 12 entries gives 12, and a null list gives 0.
            imageView.movieElement = MovieElement(
                productElement.id ?: 0,
                productElement.title ?: "",
                productElement.title ?: "",
                productElement.kind ?: "",
                productElement.description ?: "",
                productElement.description ?: "",
                productElement.poster ?: "",
                productElement.banner ?: "",
                "",
                productElement.year ?: 0,
                productElement.updated!!,
                productElement.episodes?.size ?: 0,
                0,
                0
            )
            Glide.with(activity).load(productElement.poster).into(imageView.mainImageView)

            // The listener is set again on each bind so it captures the product now shown. Gaining
            // focus adds select_border and tells the delegate, and losing focus clears the
            // background.
            view.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    Timber.d("has focus , calling delegate : $delegate")
                    (viewHolder as RelatedProductCardViewHolder).view.background = view.context.getDrawable(R.drawable.select_border)
                    delegate?.onItemFocus(productElement)
                } else {
                    (viewHolder as RelatedProductCardViewHolder).view.background = null
                }
            }
        }
    }

    /**
     * Uses the same field mapping as onBindViewHolder, so a change to MovieElement's fields has to
     * be made in both places.
     */
    private fun onClick(productElement: ProductElement) {
        val movieElement =  MovieElement(
            productElement.id ?: 0,
            productElement.title ?: "",
            productElement.title ?: "",
            productElement.kind ?: "",
            productElement.description ?: "",
            productElement.description ?: "",
            productElement.poster ?: "",
            productElement.banner ?: "",
            "",
            productElement.year ?: 0,
            productElement.updated!!,
            productElement.episodes?.size ?: 0,
            0,
            0
        )
        val json = Gson().toJson(movieElement)
        Timber.d("Movie Element json : $json")

        // A tracker event is recorded only for search results, labelled with the product id as a
        // string.
        if (isSearchMode) {
            MonoTracker.log(
                activity,
                MonoTrackerCategory.Search,
                MonoTrackerAction.SearchProductChosen,
                "${movieElement.id}"
            )
        }

        // The detail screen receives the product only as JSON under kMovieElementJson. The fade
        // animations are set right after startActivity so that they apply to this transition.
        val intent = Intent(activity, TVDetailActivity::class.java)
        intent.putExtra(
            TVDetailActivity.kMovieElementJson,
            json
        )
        activity.startActivity(intent)
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {

    }

    /**
     * The card view is cast once at construction. productElement holds the product last bound to
     * this holder.
     */
    class RelatedProductCardViewHolder(view: View) : Presenter.ViewHolder(view) {
        var productElement: ProductElement? = null
        var imageView: MovieImageCardView = view as MovieImageCardView
    }
}
