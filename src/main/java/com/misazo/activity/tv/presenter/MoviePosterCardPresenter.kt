/*
 * Builds and binds Leanback cards for two kinds of row items: a movie element becomes a poster
 * card, and a MoreDetail becomes a "view more" tile. onCreateViewHolder makes a focusable
 * MovieImageCardView and stores the parent's context in mContext, which the click handlers later
 * use for their intents. onBindViewHolder picks the branch by the item's runtime type and sets the
 * card's size, which child views are visible, the image loaded through Glide, and the click
 * action. A movie click sends the whole element to the detail screen as Gson JSON, and a "more"
 * click blurs the screen and opens the grid list for the item's page and value.
 */
package com.misazo.activity.tv.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.leanback.widget.Presenter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.misazo.activity.R
import com.misazo.activity.api.model.MoreDetail
import com.misazo.activity.api.model.MovieElement
import com.misazo.activity.tv.customui.GlideBackgroundManager
import com.misazo.activity.tv.customui.MovieImageCardView
import com.misazo.activity.tv.ui.TVDetailActivity
import com.misazo.activity.tv.ui.TVProductGridListActivity
import com.google.gson.Gson

import jp.wasabeef.blurry.Blurry

import timber.log.Timber

/**
 * Every bound card gets width by height as its layout params, and the three flags apply to every
 * item this presenter binds: isLandscape picks the image URL, shouldShowNumber the ranking text
 * and isTVShow the episode label.
 */
class MoviePosterCardPresenter(
  var activity: Activity,
  var context: Context,
  var width: Int,
  var height: Int,
  var glideBackgroundManager: GlideBackgroundManager?,
  var shouldShowNumber: Boolean = false,
  var isLandscape: Boolean = false,
  var isTVShow: Boolean = false
) : Presenter() {

  /**
   * Null until the first onCreateViewHolder call, and replaced by each later call, so the intents
   * in onClick and onClickMore use the context of the parent that was passed most recently.
   */
  private var mContext: Context? = null

  override fun onCreateViewHolder(parent: ViewGroup): MoviePosterViewHolder {
    // mContext belongs to this presenter and is assigned here before the card view is built,
    // because the card and the click handlers read it.
    mContext = parent.context

    val movieImageCardView = MovieImageCardView(mContext!!).apply {

      isFocusable = true
      isFocusableInTouchMode = true
      background = mContext?.getDrawable(R.drawable.focus_border)
      // Inside apply, the unqualified glideBackgroundManager is the card's own property, so the
      // presenter's manager is copied onto the card only when it is non-null, and otherwise the
      // card keeps its own value.
      this@MoviePosterCardPresenter.glideBackgroundManager?.let { glideBackgroundManager = it }

      // The border drawable is swapped on every focus change: select_border while focused and
      // focus_border otherwise, which matches the starting background set above.
      onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
        if (hasFocus) {
          Timber.d("focus on ")
          background = mContext?.getDrawable(R.drawable.select_border)
        } else {
          background = mContext?.getDrawable(R.drawable.focus_border)

        }
      }
    }
    return MoviePosterViewHolder(movieImageCardView)
  }

  /**
   * The detail screen receives the whole MovieElement as a JSON string under kMovieElementJson
   * rather than an id, so any field added to MovieElement travels with it through Gson.
   */
  private fun onClick(item: MovieElement) {
    Timber.d("Handle on click here product id : ${item.id}")
    val movieGson = Gson().toJson(item)
    Timber.d("Movie Element json : ${movieGson}")
    val intent = Intent(mContext, TVDetailActivity::class.java).apply {
      putExtra(TVDetailActivity.kMovieElementJson, movieGson)
    }
    activity.startActivity(intent)
    // Called after startActivity so the fade animations replace the default transition into the
    // new screen.
    activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

  }

  private fun onClickMore(item: MoreDetail) {
    Timber.d("Handle on click here product id : ${item}")
    Timber.d("Movie Element json : ${Gson().toJson(item)}")
    val intent = Intent(mContext, TVProductGridListActivity::class.java).apply {
      // The grid screen reads these two plain string keys; item.page and item.value are passed
      // through unchanged.
      putExtra("TVListGenreActivityList", item.page)
      putExtra("TVListGenreActivityGenreName", item.value)
    }
    activity.startActivity(intent)
    activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  /**
   * Items that are neither MovieElement nor MoreDetail fall through both branches and leave the
   * holder as it was. Holders are recycled between the two kinds, so each branch sets the
   * visibility of all four toggled views itself.
   */
  override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
    Timber.d("Handle on movie item : ${item}")
    if (item is MovieElement) {
      Timber.d("Handle on movie MovieElement ${width}, ${height}")
      val movieElement = item as MovieElement
      val movieViewHolder = viewHolder as MoviePosterViewHolder
      movieViewHolder.movie = movieElement
      Timber.d("Handle on movie : ${movieElement}")
      val params = FrameLayout.LayoutParams(width, height)

      // For example, with isLandscape true the card shows promo_url, and otherwise it shows
      // poster_url.
      val url = if (isLandscape) movieElement.promo_url else {
        movieElement.poster_url
      }
      if (isTVShow) {
        movieViewHolder.cardView.viewTVShowLinearLayout.visibility = View.VISIBLE
        movieViewHolder.cardView.latestEPTextView.text = "EP. ${movieElement.latest_ep}"
      } else {
        movieViewHolder.cardView.viewTVShowLinearLayout.visibility = View.GONE
      }
      movieViewHolder.cardView.mainImageView.visibility = View.VISIBLE
      movieViewHolder.cardView.numberTextView.visibility = View.VISIBLE
      movieViewHolder.cardView.viewMoreLinearLayout.visibility = View.GONE
      // The listener is replaced on every bind, so a click always opens the element bound most
      // recently, not one from an earlier use of the holder.
      movieViewHolder.cardView.setOnClickListener {
        onClick(movieElement)
      }
      movieViewHolder.cardView.movieElement = movieElement

      movieViewHolder.cardView.layoutParams = params

      // The image is loaded with the constructor's context rather than mContext, cross-faded in
      // and center-cropped to the width by height card.
      Glide.with(context).load(url).transition(DrawableTransitionOptions().crossFade()).centerCrop()
          .into(movieViewHolder.cardView.mainImageView)

      // The number view stays visible but is emptied when ranking is off, which also clears any
      // ranking left over from a recycled holder.
      if (shouldShowNumber == false) {
        movieViewHolder.cardView.numberTextView.text = ""
      } else {
        movieViewHolder.cardView.numberTextView.text = movieElement.ranking.toString()
      }

    } else if (item is MoreDetail) {
      val movieElement = item as MoreDetail
      val movieViewHolder = viewHolder as MoviePosterViewHolder
      movieViewHolder.more = movieElement
      Timber.d("Handle on movie more : ${movieElement}")
      movieViewHolder.cardView.moreDetail = movieElement
      val params = FrameLayout.LayoutParams(width, height)
      movieViewHolder.cardView.layoutParams = params
      movieViewHolder.cardView.mainImageView.visibility = View.GONE
      movieViewHolder.cardView.numberTextView.visibility = View.GONE
      movieViewHolder.cardView.viewMoreLinearLayout.visibility = View.VISIBLE
      movieViewHolder.cardView.viewTVShowLinearLayout.visibility = View.GONE

      // The blur starts asynchronously (radius 10, sampling 8, a translucent black overlay, a 500
      // ms animation) and onClickMore runs right after without waiting for it to finish.
      movieViewHolder.cardView.setOnClickListener {
        // Blur the whole screen behind the "more" transition
        val rootView = movieViewHolder.cardView.rootView
        val viewToBlur = rootView as ViewGroup
        Blurry.with(context).radius(10).sampling(8).color(Color.argb(66, 0, 0, 0)).async()
            .animate(500).onto(viewToBlur)
        onClickMore(movieElement)
      }

      Glide.with(context).load(R.drawable.ic_more).into(movieViewHolder.cardView.viewMoreImageView)
    }

  }

  /**
   * Only delegates to the base Presenter.
   */
  override fun setOnClickListener(viewHolder: ViewHolder?, listener: View.OnClickListener?) {
    super.setOnClickListener(viewHolder, listener)
  }

  override fun onUnbindViewHolder(viewHolder: ViewHolder) {}
  override fun onViewAttachedToWindow(holder: ViewHolder?) {}
  /**
   * Building this holder reads the context of the card view it wraps.
   */
  class MoviePosterViewHolder(view: View) : ViewHolder(view) {
    /**
     * The cast succeeds because onCreateViewHolder always wraps a MovieImageCardView.
     */
    val cardView: MovieImageCardView = view as MovieImageCardView
    val defaultCardImage: Drawable = view.context.resources.getDrawable(R.drawable.tv_splash)
    /**
     * onBindViewHolder sets movie or more depending on the bound item's type.
     */
    var movie: MovieElement? = null
    var more: MoreDetail? = null
  }

  companion object {
    private val TAG = MoviePosterCardPresenter::class.java.getSimpleName()
  }
}
