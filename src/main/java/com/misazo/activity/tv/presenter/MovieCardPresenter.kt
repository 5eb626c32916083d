/*
 * Binds two kinds of Leanback items into the same MovieImageCardView: MovieElement posters and
 * MoreDetail "view more" tiles. Every bind sizes the card to the width and height given at
 * construction and sets the visibility of the card's child views for that kind, since a recycled
 * holder may have shown the other kind before. A poster click sends the movie as Gson JSON to
 * TVDetailActivity. A tile click blurs the window's root view and opens TVProductGridListActivity
 * with the tile's page and filter params. Focus swaps the card background between two border
 * drawables.
 */
package com.misazo.activity.tv.presenter

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.leanback.widget.Presenter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.misazo.activity.R
import com.misazo.activity.api.model.MoreDetail
import com.misazo.activity.api.model.MovieElement
import com.misazo.activity.tv.customui.MovieImageCardView
import com.misazo.activity.tv.ui.TVDetailActivity
import com.misazo.activity.tv.ui.TVProductGridListActivity
import com.google.gson.Gson
import jp.wasabeef.blurry.Blurry
import timber.log.Timber

class MovieCardPresenter(
    var activity: Activity,
    var width: Int,
    var height: Int
) : Presenter() {


    override fun onCreateViewHolder(viewGroup: ViewGroup): ViewHolder {
        val cardView = MovieImageCardView(activity)
        cardView.isFocusable = true
        cardView.isFocusableInTouchMode = true

        // Unfocused cards use focus_border, and the listener below swaps in select_border while
        // the card holds focus.
        cardView.background = activity.getDrawable(R.drawable.focus_border)

        cardView.setOnFocusChangeListener { view, b ->
            if (b) {
                cardView.background = activity.getDrawable(R.drawable.select_border)
            } else {
                cardView.background = activity.getDrawable(R.drawable.focus_border)
            }
        }

        return MovieViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        Timber.d("onLoadSuccess item : $item")

        // Items of any other type are not bound, so a recycled card keeps whatever it showed
        // before.
        if (item is MovieElement) {

            val movieElement = item
            val movieViewHolder: MovieViewHolder = viewHolder as MovieViewHolder

            movieViewHolder.movieElement = movieElement

            val cardW = width
            val cardH = height
            // Dimensions are in pixels and are the same for every card. With width 200 and height
            // 300, each card is laid out 200 by 300.
            val layoutParams = FrameLayout.LayoutParams(cardW, cardH)

            movieViewHolder.cardView.setOnClickListener { onClick(movieElement) }
            movieViewHolder.cardView.movieElement = movieElement
            movieViewHolder.cardView.layoutParams = layoutParams

            // Edits the holder view's existing params in place. The MoreDetail branch sets no
            // margins, so a tile keeps any margin left from an earlier bind.
            val marginLayoutParams =
                movieViewHolder.view.layoutParams as ViewGroup.MarginLayoutParams
            marginLayoutParams.setMargins(15, 0, 0, 0)

            movieViewHolder.cardView.mainImageView.visibility = View.VISIBLE
            movieViewHolder.cardView.numberTextView.visibility = View.VISIBLE
            movieViewHolder.cardView.viewMoreLinearLayout.visibility = View.GONE

            Glide.with(activity)
                .load(movieElement.poster_url)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(movieViewHolder.cardView.mainImageView)
        } else if (item is MoreDetail) {
            val moreMovieDetail = item
            val moreMovieViewHolder = viewHolder as MovieViewHolder
            moreMovieViewHolder.more = moreMovieDetail
            Timber.d("Handle on movie more : $item")
            moreMovieViewHolder.cardView.moreDetail = moreMovieDetail

            val cardW = width
            val cardH = height
            val lp = FrameLayout.LayoutParams(cardW, cardH)

            moreMovieViewHolder.cardView.layoutParams = lp

            moreMovieViewHolder.cardView.mainImageView.visibility = View.GONE

            moreMovieViewHolder.cardView.numberTextView.visibility = View.GONE

            moreMovieViewHolder.cardView.viewMoreLinearLayout.visibility = View.VISIBLE

            moreMovieViewHolder.cardView.setOnClickListener {


                val rootView = moreMovieViewHolder.cardView.rootView
                val contentViewGroup = rootView as ViewGroup
                // Blurs the whole window's root view before the grid screen opens. The image is
                // downsampled by 8 and blurred with radius 10 under a translucent black tint,
                // computed asynchronously and faded in over 500 ms.
                Blurry.with(activity).radius(10).sampling(8).color(Color.argb(66, 0, 0, 0))
                    .async().animate(500)
                    .onto(contentViewGroup)
                onClickMore(moreMovieDetail)

            }

            Glide.with(activity)
                .load(R.drawable.ic_more)
                .into(moreMovieViewHolder.cardView.viewMoreImageView)
        }
    }

    private fun onClick(movieElement: MovieElement) {
        val gson = Gson()
        // The whole element is serialized, so the detail screen receives it as one JSON string
        // under kMovieElementJson.
        val json = gson.toJson(movieElement)
        Timber.d("Movie Element json : $json")
        val intent = Intent(activity, TVDetailActivity::class.java)
        intent.putExtra(TVDetailActivity.kMovieElementJson, json)
        activity.startActivity(intent)
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    private fun onClickMore(moreDetail: MoreDetail) {
        Timber.d("Handle on click here product id : $moreDetail")
        val gson = Gson()
        val json = gson.toJson(moreDetail)
        // Here the JSON is only logged, and the intent carries individual fields instead.
        Timber.d("Movie Element json : $json")
        val intent = Intent(activity, TVProductGridListActivity::class.java)
        intent.putExtra("TVListGenreActivityList", moreDetail.page)
        // params!! throws if the tile has no params. Type, genre and origin are sent as separate
        // string-keyed extras alongside the page.
        intent.putExtra("TVListGenreActivityProductType", moreDetail.params!!.type)
        intent.putExtra("TVListGenreActivityGenreName", moreDetail.params!!.genre)
        intent.putExtra("TVListGenreActivityOriginName", moreDetail.params!!.origin)
        activity.startActivity(intent)
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    /**
     * Nothing is released on unbind, so click listeners stay on the card until the next bind
     * replaces them.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder) {

    }

    /**
     * The cast means holders only wrap cards created by onCreateViewHolder. movieElement and more
     * record the last bound item of each kind, and neither is cleared when the other kind is
     * bound.
     */
    class MovieViewHolder(view: View) : ViewHolder(view) {
        val cardView = view as MovieImageCardView
        var movieElement: MovieElement? = null
        var more: MoreDetail? = null

    }

}
