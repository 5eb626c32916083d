/*
 * Shows one product's detail page and is the launch point for playing it, with the product ID read
 * from the launching intent. Each resume or pull-to-refresh fires a detail request and a separate
 * related-list request. A successful detail load binds the UI, then chains a stream-metadata
 * request, and that result decides which of the play, login or buy-package buttons shows and what
 * the play button opens. Fields shared across these callbacks (mProductElement, mStreamMeta,
 * isStreamReady and the last-watched, next and first episode fields) must be filled in that order,
 * because renderProgress and openPlayer read all of them. A trailer, when present, plays muted or
 * unmuted in an ExoPlayer that is built on resume or bind and released on pause, and a cast button
 * follows the Cast framework's device state.
 */
package com.misazo.activity.mobile.ui.activity

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.AnticipateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.Lifecycle
import androidx.mediarouter.app.MediaRouteButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.EpisodeElement
import com.misazo.activity.api.model.MoviePosterElement
import com.misazo.activity.api.model.ProductElement
import com.misazo.activity.api.model.StreamMeta
import com.misazo.activity.mobile.ui.adapter.MBEpisodeListAdapter
import com.misazo.activity.mobile.ui.adapter.MBEpisodeListAdapterDelegate
import com.misazo.activity.mobile.ui.adapter.MBEpisodeListAdapterMode
import com.misazo.activity.mobile.ui.adapter.MBPosterGridAdapter
import com.misazo.activity.mobile.ui.adapter.MBPosterGridAdapterDelete
import com.misazo.activity.util.ItemOffsetDecoration
import com.misazo.activity.util.MonoTracker
import com.misazo.activity.util.MonoTrackerAction
import com.misazo.activity.util.MonoTrackerCategory
import com.misazo.activity.util.MovieProgressUtil
import com.misazo.activity.util.ProductCensor
import com.misazo.activity.util.ProductDetailUtils
import com.misazo.activity.util.Top10
import com.misazo.activity.util.Utils
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.video.VideoSize
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.gson.Gson

import java.util.Date

import timber.log.Timber

/**
 * Acts as the delegate for both adapters used here: poster taps arrive in onPosterClick and
 * episode taps in onEpisodeSelect.
 */
class MBProductDetailActivity : AppCompatActivity(), MBPosterGridAdapterDelete, MBEpisodeListAdapterDelegate {

    // region properties

    companion object {
        /**
         * Intent extra key for the product ID. onCreate reads it, and onPosterClick writes it when
         * opening a related product in a new instance of this screen.
         */
        const val kProductID = "kProductID"
        /**
         * Lives in the companion object, so one mute choice is shared by every instance of this
         * screen in the process. For example, muting here and then opening a related product
         * starts that product's trailer muted, because setupPlayer reads this flag.
         */
        var isTrailerMuted : Boolean = true
    }

    private lateinit var mToolbar : Toolbar
    private lateinit var mContentPanel : LinearLayout
    /**
     * Stays 0 when the intent carries no extra, and 0 is still sent to every API call.
     */
    private var mProductID = 0
    /**
     * Replaced only by a successful, non-null detail response, and null until then. Nearly every
     * bind and play method reads it, so it must be set before bindProductElementToUI runs.
     */
    private var mProductElement : ProductElement? = null
    /**
     * Filled by onLoadStreamSuccess. openPlayer serializes it for the player, and the
     * end-skippable lookups for episodes read it.
     */
    private var mStreamMeta : StreamMeta? = null
    private var mCastContext: CastContext? = null
    /**
     * Kept in a field so that onDestroy can remove the same listener instance. Any cast state
     * other than NO_DEVICES_AVAILABLE shows the route button.
     */
    private val mCastStateListener = CastStateListener { state ->
        if (state == CastState.NO_DEVICES_AVAILABLE) {
            hideChromeCastButton()
        } else {
            showChromeCastButton()
        }
    }
    /**
     * First HLS auto link of the first trailer. It is kept across refreshes, so onResume can
     * rebuild the trailer player without waiting for a new detail response.
     */
    private var mTrailerUrl : String? = null
    /**
     * Local copy of the favorite state. Every bind resets it from the server value, and
     * onFavoriteButtonPressed flips it before its request returns.
     */
    private var mIsFavorite = false
    /**
     * Filled by findLastWatchedEpisode, which clears it together with the next two fields at the
     * start of every call.
     */
    private var mLastWatchedEpisodeElement : EpisodeElement? = null
    private var mNextOfLastWatchedEpisodeElement : EpisodeElement? = null
    private var mFirstEpisodeElement : EpisodeElement? = null
    /**
     * Line count of the description read when setCollapsableTextView starts. The expand tap
     * animates maxLines back to this value.
     */
    private var originalLineCount = 0
    /**
     * True only after the stream metadata reports streams for a movie or episodes for a series. It
     * controls whether a bind shows the play button and whether an episode tap can open the
     * player.
     */
    private var isStreamReady = false

    // region ui

    private lateinit var mSwipeRefreshLayout : SwipeRefreshLayout
    private lateinit var mPlayButton : Button
    private lateinit var mBuyPackageButton : Button
    private lateinit var mLoginButton : Button
    private lateinit var mNextProgramButton : Button
    private lateinit var mTrailerContainer : AspectRatioFrameLayout
    private lateinit var mTrailerPlayerView : PlayerView
    private lateinit var mPosterImageView : ImageView
    /**
     * Nullable because these buttons are looked up inside the player view on each setupPlayer.
     * mute and unMute use safe calls, so they still work before any player exists.
     */
    private var mMuteButton : ImageButton? = null
    private var mUnMuteButton : ImageButton? = null
    private lateinit var mProductNameTextView : TextView
    private lateinit var mProductDescriptionTextView : TextView
    private lateinit var mDirectorTextView : TextView
    private lateinit var mActorTextView : TextView
    private lateinit var mRelatedTextView : TextView
    private lateinit var mRelatedRecyclerView : RecyclerView
    private lateinit var mEpisodeListTextView : TextView
    private lateinit var mEpisodeListRecyclerView : RecyclerView
    private lateinit var mMetaTextView : TextView
    private lateinit var mGenreTextView : TextView
    private lateinit var mEpisodeCountTextView : TextView
    private lateinit var mEpisodeUpdateTextView : TextView
    private lateinit var mTop10TextView : TextView
    private lateinit var mFavoriteButton : LinearLayout
    private lateinit var mShareButton : LinearLayout
    private lateinit var mMediaRouteButton : MediaRouteButton
    private lateinit var mProgressView : LinearLayout
    private lateinit var mFavoriteIconImageView : ImageView
    private lateinit var mWatchProgressView : ProgressBar
    private lateinit var mWatchProgressTextView : TextView
    private lateinit var mWatchProgressPanel : LinearLayout

    // endregion

    // region trailer

    private var mPlayer: ExoPlayer? = null
    /**
     * Not read anywhere in this class.
     */
    private val endCoefficient: Float = 0.95f
    /**
     * Volume saved by mute and restored by unMute. It starts at full volume, 1.0.
     */
    private var mCurrentVolume = 1.0f

    // endregion

    // endregion

    // region lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        // Loading does not start here. onResume calls loadAll, so the detail is fetched again
        // every time the screen returns to the foreground.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_product_detail)
        // Views must be bound before initChromeCast, which toggles mMediaRouteButton.
        initView()
        mProductID = intent.getIntExtra(kProductID,0)
        initChromeCast()
        // Records a product-view event with the ID as a string, including 0 when the extra was
        // missing.
        MonoTracker.log(this,MonoTrackerCategory.Visit,MonoTrackerAction.ProductViewed,mProductID.toString())
    }

    override fun onSupportNavigateUp(): Boolean {
        // Sends the toolbar up arrow through onBackPressed so the same exit animation plays.
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Applied after super finishes the activity, which replaces the default exit transition
        // with these two animations.
        overridePendingTransition(R.anim.scale_up,R.anim.slide_out_exit)
    }

    override fun onResume() {
        super.onResume()
        // Re-fetches detail and related products on every resume, so returning from the player
        // brings back fresh progress and favorite state.
        loadAll()
        // On the first resume the URL is still null, so the trailer player is built later by
        // bindProductElementToUI once the detail arrives.
        if (!mTrailerUrl.isNullOrEmpty()) {
            setupPlayer()
        }
    }

    override fun onPause() {
        super.onPause()
        // The player is released on every pause. The next resume builds a new player, so the
        // trailer starts again from the beginning.
        releasePlayer()
    }

    override fun onDestroy() {
        // The listener is removed before super.onDestroy so the Cast context no longer calls into
        // a destroyed screen.
        mCastContext?.removeCastStateListener(mCastStateListener)
        super.onDestroy()
    }

    // endregion

    // region init

    private fun initView() {
        // Binds every view and its click handler once. The content panel and the three action
        // buttons start hidden, and the load callbacks reveal them later.
        mToolbar = findViewById(R.id.mb_product_detail_tool_bar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setTitle("")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        mProgressView = findViewById(R.id.progressView)
        mSwipeRefreshLayout = findViewById(R.id.mb_product_detail_swipe_refresh_layout)
        // A refresh reruns both loads. bindProductElementToUI then rebuilds the trailer player if
        // the product has trailers and the screen is resumed.
        mSwipeRefreshLayout.setOnRefreshListener { loadAll() }
        mContentPanel = findViewById(R.id.mb_product_detail_content_panel)
        // INVISIBLE rather than GONE keeps the layout space. Only a successful, non-null detail
        // load makes the panel visible.
        mContentPanel.visibility = View.INVISIBLE
        mPlayButton = findViewById(R.id.mb_product_detail_play_button)
        // Stays hidden until onLoadStreamSuccess, or a later bind with isStreamReady set, makes it
        // visible.
        mPlayButton.setVisibility(View.GONE)
        mNextProgramButton = findViewById(R.id.mb_product_detail_next_program_button)
        // By default this shows a coming-soon toast. bindProductElementToUI swaps in an empty
        // listener when the availability window has ended.
        mNextProgramButton.setOnClickListener {
            Toast.makeText(this,R.string.coming_soon,Toast.LENGTH_SHORT).show()
        }
        mBuyPackageButton = findViewById(R.id.mb_product_detail_buy_package_button)
        mBuyPackageButton.setOnClickListener {
            startActivity(Intent(this,MBBuyPackageActivity::class.java))
            overridePendingTransition(R.anim.slide_in_enter,R.anim.scale_down)
        }
        mBuyPackageButton.visibility = View.GONE

        mLoginButton = findViewById(R.id.mb_product_detail_login_button)
        mLoginButton.setOnClickListener {
            startActivity(Intent(this, MBOnboardingActivity::class.java))
            overridePendingTransition(R.anim.fade_in,R.anim.fade_out)
        }
        mLoginButton.visibility = View.GONE
        mTrailerContainer = findViewById(R.id.mb_product_detail_trailer_container)
        // Starting aspect ratio for the trailer area. onVideoSizeChanged replaces it with the
        // video's own width divided by height once that is known.
        mTrailerContainer.setAspectRatio(1.7777778f)
        mTrailerPlayerView = findViewById(R.id.mb_product_detail_trailer_view)
        mPosterImageView = findViewById(R.id.mb_product_detail_poster_image_view)
        mProductNameTextView = findViewById(R.id.mb_product_detail_product_name_text_view)
        mProductDescriptionTextView = findViewById(R.id.mb_product_detail_description_text_view)
        mDirectorTextView = findViewById(R.id.mb_product_detail_director_text_view)
        // The director and actor lines share one handler, which opens the people screen.
        mDirectorTextView.setOnClickListener { onActorDirectorButtonPressed() }
        mActorTextView = findViewById(R.id.mb_product_detail_actor_text_view)
        mActorTextView.setOnClickListener {  onActorDirectorButtonPressed() }
        mRelatedTextView = findViewById(R.id.mb_product_detail_related_text_view)
        mRelatedRecyclerView = findViewById(R.id.mb_product_detail_related_recycler_view)
        // Related posters scroll horizontally. The episode list below uses the default vertical
        // layout.
        mRelatedRecyclerView.layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        mRelatedRecyclerView.addItemDecoration(ItemOffsetDecoration(this,R.dimen.margin_padding_size_small))
        mEpisodeListTextView = findViewById(R.id.mb_product_detail_episode_list_text_view)
        mEpisodeListRecyclerView = findViewById(R.id.mb_product_detail_episode_recycler_view)
        mEpisodeListRecyclerView.layoutManager = LinearLayoutManager(this)
        mEpisodeListRecyclerView.addItemDecoration(ItemOffsetDecoration(this,R.dimen.margin_padding_size_small))
        mMetaTextView = findViewById(R.id.mb_product_detail_meta_text_view)
        mGenreTextView = findViewById(R.id.mb_product_detail_genre_text_view)
        mEpisodeCountTextView = findViewById(R.id.mb_product_detail_episode_count_text_view)
        mEpisodeUpdateTextView = findViewById(R.id.mb_product_detail_episode_updated_on_text_view)
        mTop10TextView = findViewById(R.id.mb_product_detail_top10_text_view)
        mWatchProgressPanel = findViewById(R.id.mb_product_detail_progress_panel)
        mWatchProgressView = findViewById(R.id.mb_product_detail_progress_bar)
        mWatchProgressTextView = findViewById(R.id.mb_product_detail_remaining_text_view)
        mFavoriteButton = findViewById(R.id.mb_product_detail_favorite_button)
        mFavoriteButton.setOnClickListener { onFavoriteButtonPressed() }
        mFavoriteIconImageView = findViewById(R.id.mb_product_detail_favorite_icon_image_view)
        mShareButton = findViewById(R.id.mb_product_detail_share_button)
        mShareButton.setOnClickListener { onShareButtonPressed() }
        mMediaRouteButton = findViewById(R.id.mb_product_detail_media_route_button)
    }

    // endregion

    // region actions

    private fun onPlayButtonPressed() {
        Timber.d("Playing product : ${mProductElement?.title}")
        openPlayer()
    }

    private fun onFavoriteButtonPressed() {
        // Picks a branch from the local state. The icon and tint change at once, and each failure
        // callback restores the previous icon, tint and flag.
        if (mIsFavorite) {
            mFavoriteIconImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.outline_grade_24))
            ImageViewCompat.setImageTintList(mFavoriteIconImageView,ColorStateList.valueOf(ContextCompat.getColor(this,R.color.new_design_text_white_gray)))
            // The icon and mIsFavorite change before the request finishes. The failure callback
            // restores them.
            mIsFavorite = false
            // Success only shows a toast, since the UI already reflects the removal.
            MonoMaxAPI.deleteFavorite(this,mProductID,{
                Toast.makeText(this,R.string.mb_product_detail_favorite_delete,Toast.LENGTH_SHORT).show()
            },{ message ->
                Toast.makeText(this,message,Toast.LENGTH_SHORT).show()
                mIsFavorite = true
                mFavoriteIconImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.baseline_grade_24))
                ImageViewCompat.setImageTintList(mFavoriteIconImageView,ColorStateList.valueOf(ContextCompat.getColor(this,R.color.primaryColor)))
            })
        } else {
            mFavoriteIconImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.baseline_grade_24))
            ImageViewCompat.setImageTintList(mFavoriteIconImageView,ColorStateList.valueOf(ContextCompat.getColor(this,R.color.primaryColor)))
            mIsFavorite = true
            // Mirrors the delete branch: shows the filled icon in the primary color at once, and
            // reverts to the outline icon in gray if the request fails.
            MonoMaxAPI.addFavorite(this,mProductID,{
                Toast.makeText(this,R.string.mb_product_detail_add_to_favorite,Toast.LENGTH_SHORT).show()
            },{ message ->
                Toast.makeText(this,message,Toast.LENGTH_SHORT).show()
                mIsFavorite = false
                mFavoriteIconImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.outline_grade_24))
                ImageViewCompat.setImageTintList(mFavoriteIconImageView,ColorStateList.valueOf(ContextCompat.getColor(this,R.color.new_design_text_white_gray)))
            })
        }
    }

    private fun onShareButtonPressed() {
        // Opens the system chooser with a plain-text share of the product URL under a fixed
        // subject.
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type="text/plain";
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "MonoMax")
        shareIntent.putExtra(Intent.EXTRA_TEXT,mProductElement?.url)
        startActivity(Intent.createChooser(shareIntent,"Share URL"))
    }

    private fun onActorDirectorButtonPressed(){
        Timber.d("Product Success actors : ${mProductElement?.actors_list}")
        // Only opens the people screen once actors_list is non-null. The whole product is passed
        // as JSON under the same key that openPlayer uses.
        if(mProductElement?.actors_list!= null) {
            Timber.d("Product Success actors IF : ${mProductElement?.actors_list}")


            val intent = Intent(this,MBProductDetailPeopleActivity::class.java)
            val productElementString = Gson().toJson(mProductElement)
            intent.putExtra("kProductElementString",productElementString)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_enter,R.anim.scale_down)
        }
    }

    // endregion

    // region load

    private fun showProgressView() {
        // The progress overlay is shown by loadProduct and hidden only after the stream result or
        // a failed detail load.
        mProgressView.visibility = View.VISIBLE
    }

    private fun hideProgressView() {
        mProgressView.visibility = View.GONE
    }

    private fun loadAll() {
        // The two requests run independently. The stream request is not started here because it is
        // chained from onLoadProductSuccess.
        loadProduct()
        loadRelatedList()
    }

    private fun loadProduct() {
        // Turns on both the refresh spinner and the progress overlay. The detail callbacks turn
        // the spinner off, and the overlay waits for the stream result.
        mSwipeRefreshLayout.isRefreshing = true
        showProgressView()
        MonoMaxAPI.getProductDetail(this, mProductID,::onLoadProductSuccess,::onLoadProductFailed)
    }

    private fun onLoadProductSuccess(productElement: ProductElement?, relatedList : List<ProductElement>?) {
        // Callbacks may arrive after the screen has started finishing, so they return early
        // instead of touching views.
        if (isFinishing || isDestroyed) {
            return
        }
        mSwipeRefreshLayout.isRefreshing = false
        Timber.d("on Load Product Success : ${productElement?.actors_list}")

        if (productElement != null) {
            mProductElement = productElement
            bindProductElementToUI(productElement)
            // Series get the episode list bound to their adapter, and anything else hides the
            // episode section.
            if (isSeries()) {
                showSeriesMode()
                bindSeriesEpisodes()
            } else {
                // movie
                hideSeriesMode()
            }
            // Revealed only after binding, so the user never sees half-filled views.
            mContentPanel.visibility = View.VISIBLE
        } else {
            // A null detail keeps whatever content was shown before, but the stream request still
            // runs below.
            Toast.makeText(this,"Can't load detail , object is null",Toast.LENGTH_SHORT).show()
        }
        // Runs on both branches, which matters because only the stream callbacks hide the progress
        // overlay.
        loadStream()
    }

    /**
     * Unlike the success path, no stream request follows, so the action buttons keep whatever
     * state they had.
     */
    private fun onLoadProductFailed(message: String?) {
        if (isFinishing || isDestroyed) {
            return
        }
        hideProgressView()
        mSwipeRefreshLayout.isRefreshing = false
        Toast.makeText(this,R.string.product_detail_load_failed, Toast.LENGTH_SHORT).show()
    }

    /**
     * Fills every part of the page from one detail response and is called again on each refresh.
     * Order matters inside: mIsFavorite and the play or next-program buttons are reset here, and
     * the play button appears only when isStreamReady is already true from an earlier stream load.
     */
    private fun bindProductElementToUI(productElement: ProductElement) {
        // poster or trailer
        if (productElement.trailers.isNullOrEmpty()) {
            // Without trailers the poster is shown, and any trailer player left over from an
            // earlier bind is released.
            mPosterImageView.visibility = View.VISIBLE
            mTrailerContainer.visibility = View.GONE
            releasePlayer()
            try {
                val requestBuilder: RequestBuilder<Drawable> =
                    Glide.with(this).load(productElement.poster).transition(
                        DrawableTransitionOptions.withCrossFade())
                // Any Glide failure here is swallowed, which leaves the poster view as it was.
                requestBuilder.into(mPosterImageView)
            } catch (e: Exception) {
            }
        } else {
            // Read from mProductElement, which onLoadProductSuccess has just set to this same
            // object. A null anywhere in the safe-call chain leaves the URL null, and no player is
            // built.
            mTrailerUrl = mProductElement?.trailers?.get(0)?.streams?.hls?.auto?.get(0)?.link
            mPosterImageView.visibility = View.GONE
            mTrailerContainer.visibility = View.VISIBLE
            // The player is built here only while resumed. Otherwise onResume builds it once the
            // screen comes to the foreground.
            if (!mTrailerUrl.isNullOrEmpty() && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                setupPlayer()
            }
        }

        // name
        try {
            mProductNameTextView.text = productElement.title
        } catch (e: Exception) {
            mProductNameTextView.text = ""
        }

        // description
        if (mProductDescriptionTextView.text.isEmpty() || mProductDescriptionTextView.text.contentEquals("...",true)) {
            try {
                mProductDescriptionTextView.text = productElement.detail?.trim()?.toString()
            } catch (e: Exception) {
                mProductDescriptionTextView.text = ""
            }
            // Collapses the text to three lines and installs the tap-to-expand handler.
            setCollapsableTextView(this, mProductDescriptionTextView,productElement.detail?.trim()?.toString() ?:"",3)
        }

        // director
        var directors = "${getString(R.string.mb_product_detail_director)} : "
        if (!productElement.directors.isNullOrEmpty()) {
            var index = 0
            for (director in productElement.directors!!) {
                if (index != 0) {
                    directors += ","
                }
                directors += director
                index ++
            }
            try {
                mDirectorTextView.text = directors
            } catch (e: Exception) {
                mDirectorTextView.text = ""
            }
            mDirectorTextView.visibility = View.VISIBLE
        } else {
            mDirectorTextView.visibility = View.GONE
        }

        // actors
        var actors = "${getString(R.string.mb_product_detail_actor)} : "
        if (!productElement.actors.isNullOrEmpty()) {
            var index = 0
            for (actor in productElement.actors!!) {
                if (index != 0) {
                    actors += ","
                }
                actors += actor
                index ++
            }
            try {
                mActorTextView.text = actors
            } catch (e: Exception) {
                mActorTextView.text = ""
            }
            mActorTextView.visibility = View.VISIBLE
        } else {
            mActorTextView.visibility = View.GONE
        }

        // meta text view
        var metaTextView = ""
        // The meta line starts with the kind label, then adds a separator and the year. For a
        // movie it also adds the duration, with 0 used when the duration is null. For example, a
        // 2020 movie of 120 minutes gives "<Movie> ・2020 ・120 <Minutes>".
        metaTextView += if (isSeries()) getString(R.string.Series) else getString(R.string.Movie)

        Timber.d("product year : ${mProductElement?.year}")

        metaTextView += " \u30fb${mProductElement?.year}"
        metaTextView += if (isSeries()) {
            val episodeStatus = mProductElement?.availability?.status
            ""
        } else {
            " \u30fb${mProductElement?.duration ?: 0} ${getString(R.string.Minutes)}"
        }

        // Categories are joined with ", ". For example, ["Drama", "Action"] gives "Drama, Action",
        // and null categories give an empty genre line.
        var genre = ""
        genre = if (mProductElement?.categories != null) {
            var categoriesString = ""
            for (category in mProductElement?.categories!!) {
                if (categoriesString.isNotEmpty()) {
                    categoriesString += ", "
                }
                categoriesString += category
            }
            categoriesString
        } else {
            ""
        }

        // meta
        try {
            mMetaTextView.text = metaTextView
            mGenreTextView.text = genre
            var episodeCount = ""
            try {
                // Temporary count text. The series branch below overwrites it, and movies hide
                // this view.
                episodeCount = "${mProductElement?.num_episodes}"
            } catch (e: Exception) {
            }
            mEpisodeCountTextView.text = episodeCount

        } catch (e: Exception) {
            mMetaTextView.text = ""
            mGenreTextView.text = ""
        }


        // season, episode , update
        if (isSeries()) {
            mEpisodeCountTextView.visibility = View.VISIBLE
            mEpisodeUpdateTextView.visibility = View.VISIBLE
            // bind episode text
            val episodeUpdateDay = mProductElement?.new_ep_on

            var countString = ""
            // Compares available episodes with num_episodes, treating null as 0. With 10 of 10
            // available the text reads "▷10 <Episodes>" and the update-day line is hidden. With 8
            // of 10 it reads "▷<updated_to> 8/10 <Episodes>".
            if (getAvailableEpisodeCount() == (mProductElement?.num_episodes ?: 0)) {
                countString = "▷${mProductElement?.num_episodes} ${getString(R.string.Episodes)}"

                mEpisodeCountTextView.text = countString
                mEpisodeUpdateTextView.visibility = View.GONE
            } else {
                countString = "▷${getString(R.string.updated_to)} ${getAvailableEpisodeCount()}/${mProductElement?.num_episodes} ${getString(R.string.Episodes)}"
                mEpisodeCountTextView.text = countString
                // The update-day line stays hidden unless new_ep_on is non-empty, in which case
                // Utils turns it into a localized weekday.
                if (episodeUpdateDay == null || episodeUpdateDay.isEmpty()) {
                    mEpisodeUpdateTextView.visibility = View.GONE
                } else {
                    val updateDay = "${getString(R.string.new_episode_updated_every)}${Utils.getLocalizedDayOfWeek(this,episodeUpdateDay)}"
                    mEpisodeUpdateTextView.text = updateDay
                }
            }
        } else {
            mEpisodeCountTextView.visibility = View.GONE
            mEpisodeUpdateTextView.visibility = View.GONE
        }

        // top 10
        if (Top10.isTop10(mProductID)) {
            mTop10TextView.visibility = View.VISIBLE
        } else {
            mTop10TextView.visibility = View.GONE
        }

        // is favorited
        if (mProductElement?.is_favorited == true) {
            mIsFavorite = true
            mFavoriteIconImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.baseline_grade_24))
            ImageViewCompat.setImageTintList(mFavoriteIconImageView,ColorStateList.valueOf(ContextCompat.getColor(this,R.color.primaryColor)))
        } else {
            mIsFavorite = false
            mFavoriteIconImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.outline_grade_24))
            ImageViewCompat.setImageTintList(mFavoriteIconImageView,ColorStateList.valueOf(ContextCompat.getColor(this,R.color.new_design_text_white_gray)))
        }

        // show coming
        if (mProductElement?.availability?.status == false) {
            mPlayButton.visibility = View.GONE
            mNextProgramButton.visibility = View.VISIBLE
            var buttonText = "${getString(R.string.coming)} ${Utils.formatExpireDate(mProductElement?.availability?.start ?:"")}"
            // Expired
            val endDate = Utils.formatISO8601DateString(mProductElement?.availability?.end ?:"")
            // When the end date is already in the past, the button reads as expired instead and
            // its click does nothing.
            if (endDate != null && Utils.isAfterDate(Date(),endDate)) {
                buttonText = getString(R.string.cannot_play_movie_expired)
                mNextProgramButton.setOnClickListener { }
            }

            mNextProgramButton.text = buttonText



            // Hides the related and episode headings and clears the episode heading text. The two
            // recycler views keep their current state.
            mRelatedTextView.visibility = View.GONE
            mEpisodeListTextView.visibility = View.GONE
            mEpisodeListTextView.text = ""
        } else {
            // Shown here only if a previous stream load already marked the product playable. On a
            // first load, onLoadStreamSuccess shows the button instead.
            if (isStreamReady) {
                mPlayButton.visibility = View.VISIBLE
            }
            mNextProgramButton.visibility = View.GONE
        }
    }

    /**
     * Sets the play button's text, the progress bar and the click action. It has three cases: a
     * movie with progress, a series with a watched episode, and the rest. It runs after a stream
     * result because the series case needs mStreamMeta for end-skippable times, and it leaves the
     * button's visibility alone.
     */
    private fun renderProgress() {
        Timber.d("Rendering progress")
        // Clears the previous action first, so stale state never keeps an old target after a
        // reload.
        mPlayButton.setOnClickListener {  }
        if (mProductElement?.progress != null) {
            // Movies pass a null end-skippable, so isEnded decides from the progress alone.
            val isMovieEnded = ProductDetailUtils.isEnded(mProductElement?.progress,null)
            Timber.d("is ended : $isMovieEnded")
            if (!isMovieEnded) {
                Timber.d("Showing movie resume")
                mWatchProgressPanel.visibility = View.VISIBLE
                // The bar animates to the watched percentage, and the remaining minutes are shown
                // next to the resume label.
                updateProgressAnimate(Integer.valueOf(MovieProgressUtil.getProgressPercentageInt(mProductElement?.progress!!)))
                val remainingString = "${getString(R.string.remaining)} ${MovieProgressUtil.getProgressRemainingMinutes(this,mProductElement?.progress!!)}"
                try {
                    mWatchProgressTextView.text = remainingString
                } catch (e: Exception) {
                }
                mPlayButton.text = getString(R.string.tv_detail_resume)
                mPlayButton.setOnClickListener {
                    openPlayer(true)
                }
            } else {
                Timber.d("Movie end , no resume")
                mWatchProgressPanel.visibility = View.GONE
                mPlayButton.text = getString(R.string.play)
                mPlayButton.setOnClickListener {
                    openPlayer(false)
                }
            }
        } else if (isSeries() && findLastWatchedEpisode()) {
            Timber.d("It's a series and we have watch progress")
            // An episode with a null ID is looked up as 0.
            val endSkippable = ProductDetailUtils.getEndSkippableForEpisodeId(mLastWatchedEpisodeElement?.id ?:0,mStreamMeta)
            val isLastEpisodeEnded = ProductDetailUtils.isEnded(mLastWatchedEpisodeElement?.progress,endSkippable)
            Timber.d("is last watched episode ended : $isLastEpisodeEnded")
            if (!isLastEpisodeEnded) {
                mWatchProgressPanel.visibility = View.VISIBLE
                updateProgressAnimate(Integer.valueOf(MovieProgressUtil.getProgressPercentageInt(mLastWatchedEpisodeElement?.progress!!)))
                val remainingString = "${getString(R.string.remaining)} ${MovieProgressUtil.getProgressRemainingMinutes(this,mLastWatchedEpisodeElement?.progress!!)}"
                try {
                    mWatchProgressTextView.text = remainingString
                } catch (e: Exception) {
                }
                // Resumes the last watched episode from its saved position, with that episode's
                // title added to the label.
                mPlayButton.text = "${getString(R.string.tv_detail_resume)} ${mLastWatchedEpisodeElement?.title}"
                mPlayButton.setOnClickListener {
                    openPlayer(true,mLastWatchedEpisodeElement)
                }
            } else {
                Timber.d("Last watched episode is ended")
                // show next
                if (mNextOfLastWatchedEpisodeElement != null) {
                    Timber.d("Rendering next episode : ${mNextOfLastWatchedEpisodeElement?.title}")
                    mWatchProgressPanel.visibility = View.GONE
                    mPlayButton.text = "${getString(R.string.play)} ${mNextOfLastWatchedEpisodeElement?.title}"
                    mPlayButton.setOnClickListener {
                        openPlayer(false,mNextOfLastWatchedEpisodeElement)
                    }
                } else {
                    // Falls back to the first available episode. If no episode is available that
                    // field is null, and openPlayer then picks the first episode through Utils.
                    Timber.d("No next episode , just show play first episode")
                    mWatchProgressPanel.visibility = View.GONE
                    mPlayButton.text = getString(R.string.play)
                    mPlayButton.setOnClickListener {
                        openPlayer(false,mFirstEpisodeElement)
                    }
                }
            }
        } else {
            // Reached by movies without progress and also by series with no watched, available
            // episode. In the series case openPlayer chooses the episode itself.
            Timber.d("It's a movie , no progress")
            mWatchProgressPanel.visibility = View.GONE
            mPlayButton.text = getString(R.string.play)
            mPlayButton.setOnClickListener {
                openPlayer(false,null)
            }
        }
    }

    /**
     * Waits 300 ms, then animates the bar from its current value to the target over 300 ms with
     * deceleration.
     */
    private fun updateProgressAnimate(progress:Int){
        Handler().postDelayed(
            {
                runOnUiThread {
                    val animator = ObjectAnimator.ofInt(mWatchProgressView, "progress",progress).setDuration(300)
                    animator.interpolator = DecelerateInterpolator()
                    animator.start()
                }
            },
            300)
    }

    private fun setCollapsableTextView(context: Context, textView: TextView, originalString: String, maxLine: Int) {
        // Read before the post below, while the text view still reports its current layout.
        originalLineCount = textView.lineCount

        // Runs after layout so lineCount and layout reflect the new text. For example, with
        // maxLine 3, a third-line end at index 150 and a four-letter more string, the suffix is
        // six characters long, so the text is cut at 150 - 6 - 3 = 141 and then gets "..." and the
        // suffix appended.
        textView.post {
            if (textView.lineCount > maxLine) {
                val lineEndIndex = textView.layout.getLineVisibleEnd(maxLine - 1)
                textView.maxLines = maxLine

                val mMoreString = context.getString(R.string.more)

                val mLessString = "  $mMoreString"
                var trimmedString = originalString
                try {
                    // If the computed cut index is out of range, substring throws and the
                    // untrimmed text is kept without the suffix.
                    trimmedString = originalString.substring(0, lineEndIndex - mLessString.length - 3)
                    trimmedString += "...$mLessString"
                } catch (e:Exception) {

                }
                val spannableString = SpannableString(trimmedString)
                val startIndexOfLink = spannableString.indexOf(mMoreString)
                try {
                    // Colors only the more word gray. A failure here, such as an index of -1 when
                    // the word is absent, is swallowed and leaves the text uncolored.
                    spannableString.setSpan(ForegroundColorSpan(context.getResources().getColor(R.color.new_design_text_white_gray)), startIndexOfLink, startIndexOfLink + mMoreString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                } catch (e: Exception) {

                }

                try {
                    textView.text = spannableString
                } catch (e: Exception) {

                }
            }
        }
        // Replaces any earlier click handler on this view. A tap on a view showing exactly maxLine
        // lines expands it. Any other tap collapses it again, using the text currently shown and a
        // fixed limit of three lines.
        textView.setOnClickListener {
            Timber.d("text view onclick")
            runOnUiThread {
                if (textView.lineCount == maxLine) {
                    textView.text = originalString
                    // Animates maxLines up to the count captured before collapsing.
                    val animator = ObjectAnimator.ofInt(textView,"maxLines",originalLineCount)
                    animator.interpolator = AnticipateInterpolator()
                    animator.duration = 500
                    animator.start()
                } else {
                    setCollapsableTextView(this,textView,textView.text.toString(),3)
                }
            }
        }
    }

    /**
     * Scans the episodes in list order and returns true only if some available episode has
     * progress. Along the way it records the first available episode and the most recently updated
     * watched episode. Ties on updated_at keep the earlier episode, because the comparison is
     * strict.
     */
    private fun findLastWatchedEpisode() : Boolean {
        mLastWatchedEpisodeElement = null
        mFirstEpisodeElement = null
        mNextOfLastWatchedEpisodeElement = null
        var lastWatchedEpisodeElement : EpisodeElement? = null
        val productElement = mProductElement
        if (productElement == null) {
            return false
        } else {
            if (productElement.episodes == null) {
                return false
            } else {
                if (productElement.episodes?.isEmpty() == true) {
                    return false
                } else {
                    var lastWatchedEpisodeIndex = -1
                    var index = 0
                    for (episodeElement in productElement.episodes!!) {
                        if (mFirstEpisodeElement == null) {
                            if (episodeElement.availability?.status == true) {
                                mFirstEpisodeElement = episodeElement
                            }
                        }
                        if (episodeElement.progress != null) {
                            if (episodeElement.availability?.status == true) {
                                if (lastWatchedEpisodeElement != null) {
                                    // updated_at values are compared as plain strings, so this
                                    // order matches time only when every value uses the same fixed
                                    // format.
                                    if ((episodeElement.progress?.updated_at ?: "").compareTo(lastWatchedEpisodeElement?.progress?.updated_at ?: "") > 0) {
                                        lastWatchedEpisodeElement = episodeElement
                                        lastWatchedEpisodeIndex = index
                                    }
                                } else {
                                    lastWatchedEpisodeElement = episodeElement
                                    lastWatchedEpisodeIndex = index
                                }
                            }
                        }
                        index ++
                    }
                    mLastWatchedEpisodeElement = lastWatchedEpisodeElement

                    // The next episode is only the one directly after the last watched index. If
                    // that episode is unavailable, no later episode is searched. With nothing
                    // watched the index is -1, so episode 0 may be stored here even though the
                    // method returns false.
                    val nextOfLastWatchedIndex = lastWatchedEpisodeIndex + 1

                    Timber.d("next of last watched episode , supposed index : $nextOfLastWatchedIndex , episode list size : ${productElement.episodes!!.size}")
                    if ((nextOfLastWatchedIndex >= productElement.episodes!!.size) || (nextOfLastWatchedIndex < 0)) {
                        Timber.d("Index over flow")
                    } else {
                        val supposedEpisode = productElement.episodes?.get(nextOfLastWatchedIndex)
                        if (supposedEpisode?.availability?.status == true) {
                            mNextOfLastWatchedEpisodeElement = supposedEpisode
                            Timber.d("Found next of last watched episode")
                        } else {
                            Timber.d("next of last watched episode not found ")
                        }
                    }
                    return lastWatchedEpisodeElement != null
                }
            }
        }
    }

    override fun onEpisodeSelect(episodeElement: EpisodeElement) {
        if (isStreamReady) {
            // Episode taps need a ready stream. They resume when the episode has progress that has
            // not reached its end-skippable point, and otherwise start from the beginning.
            val endSkippable = ProductDetailUtils.getEndSkippableForEpisodeId(episodeElement.id?:0,mStreamMeta)
            if (episodeElement.progress != null && !ProductDetailUtils.isEnded(episodeElement.progress,endSkippable)) {
                openPlayer(true, episodeElement)
            } else {
                openPlayer(false, episodeElement)
            }
        } else {
            Toast.makeText(this,R.string.tv_player_error_cannot_play_this,Toast.LENGTH_SHORT).show()
        }
    }

    private fun isSeries() : Boolean {
        // Case-insensitive match on kind, where a null kind counts as a movie.
        return (mProductElement?.kind ?: "").equals("series",true)
    }

    private fun bindSeriesEpisodes() {
        // With a null episode list the section is hidden instead of given an empty adapter.
        val episodeList = mProductElement?.episodes
        if (episodeList != null) {
            // bind
            mEpisodeListRecyclerView.adapter =
                MBEpisodeListAdapter(episodeList,this, MBEpisodeListAdapterMode.Vertical, 0)
        } else {
            // hide
            hideSeriesMode()
        }
    }

    private fun hideSeriesMode() {
        mEpisodeListTextView.visibility = View.GONE
        mEpisodeListRecyclerView.visibility = View.GONE
    }

    private fun showSeriesMode() {
        mEpisodeListTextView.visibility = View.VISIBLE
        mEpisodeListRecyclerView.visibility = View.VISIBLE
    }

    private fun loadRelatedList() {
        Timber.d("Loading related list ")
        // Runs alongside the detail request, and its result does not depend on the detail result.
        MonoMaxAPI.getProductRelated(this, mProductID,::onLoadRelatedSuccess,::onLoadRelatedFailed)
    }

    private fun onLoadRelatedSuccess(relatedList: List<ProductElement>?) {
        if (isDestroyed || isFinishing) {
            return
        }
        // A null or empty list keeps whatever adapter was set before and only shows a toast.
        if (relatedList == null || relatedList.isEmpty()) {
            Toast.makeText(this,"Empty related list",Toast.LENGTH_SHORT).show()
            return
        }

        // Each related product becomes a poster entry, with an empty poster URL for a null poster
        // and ID 0 for a null ID.
        val posterElementList = ArrayList<MoviePosterElement>(relatedList.size)
        for (i in 0 until relatedList.size) {
            posterElementList.add(
                    MoviePosterElement(relatedList[i].poster ?: "" , relatedList[i].id ?:0, null, 0)
            )
        }
        // Passing this screen makes poster taps arrive in onPosterClick.
        mRelatedRecyclerView.adapter = MBPosterGridAdapter(posterElementList,this)

    }

    private fun onLoadRelatedFailed(code : Int, message : String?) {
        // Failures are only logged, so the related section keeps its earlier contents.
        Timber.d("on load related failed, code :$code,message : $message ")
    }

    override fun onPosterClick(moviePosterElement: MoviePosterElement) {
        // Opens another instance of this same screen on top of the current one.
        val intent = Intent(this, MBProductDetailActivity::class.java)
        intent.putExtra(kProductID,moviePosterElement.movieID)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_enter,R.anim.fade_out)
    }

    private fun loadStream() {
        Timber.d("Loading product stream")
        MonoMaxAPI.getProductStreams(this, mProductID,::onLoadStreamSuccess,::onLoadStreamFailed)
    }

    private fun onLoadStreamSuccess(streamMeta: StreamMeta?) {
        if (isDestroyed || isFinishing) {
            return
        }
        Timber.d("Load stream success , stream meta : ")


        // A null metadata response shows the login button and leaves the progress overlay visible.
        if (streamMeta == null) {
            Toast.makeText(this,"Failed to load stream ",Toast.LENGTH_SHORT).show()
            showNeedLoginButton()
            return
        }


        // Stored before renderProgress, whose series case reads the end-skippable times from it.
        mStreamMeta = streamMeta // stream meta saved
        renderProgress()
        // A series counts as playable only when the metadata has a non-empty episode list, and a
        // movie only when its streams are non-null. Setting the flag to false does not hide a play
        // button that is already shown.
        if (isSeries()) {
            // there is episodes
            if (streamMeta.episodes.isNullOrEmpty()) {
                isStreamReady = false
            } else {
                enablePlayButton()
                isStreamReady = true
            }
        } else {
            // no episodes
            if (streamMeta.streams != null) {
                Timber.d("Enabling play button in on load stream success ")
                enablePlayButton()
                isStreamReady = true
            } else {
                isStreamReady = false
            }
        }
        hideProgressView()
        // A null product or a rating that ProductCensor rejects hides every action button and
        // replaces the description.
        if (mProductElement == null || !ProductCensor.isProductRatingSafe(mProductElement!!)) {
            showCensor()
        }
    }

    private fun onLoadStreamFailed(code: Int,message : String?) {
        if(isDestroyed || isFinishing) {
            return
        }
        // 401 shows the login button, 402 shows a subscription toast and the buy button, and 409
        // opens the screen-limit dialog. Any other code only shows a toast.
        when(code) {
            401 -> {
                showNeedLoginButton()
            }
            402 -> {
                Toast.makeText(this,R.string.need_subscription_package, Toast.LENGTH_SHORT).show()
                showBuyPackageButton()
            }
            409 -> {
                showLimitDevicesDialog()
            }
            else -> {
                Toast.makeText(this,"Load stream failed , code : $code, message : $message",Toast.LENGTH_SHORT).show()
            }
        }
        // Still gives the play button a click action, but its visibility is left as it was.
        renderProgress()
        hideProgressView()
    }

    private fun showBuyPackageButton(){
        // These three methods each show exactly one of the play, buy and login buttons and hide
        // the other two.
        mPlayButton.visibility = View.GONE
        mBuyPackageButton.visibility = View.VISIBLE
        mLoginButton.visibility = View.GONE
    }

    private fun enablePlayButton() {
        mPlayButton.visibility = View.VISIBLE
        mBuyPackageButton.visibility = View.GONE
        mLoginButton.visibility = View.GONE

    }

    private fun showNeedLoginButton() {
        mLoginButton.visibility = View.VISIBLE
        mBuyPackageButton.visibility = View.GONE
        mPlayButton.visibility = View.GONE
    }

    private fun showCensor() {
        mLoginButton.visibility = View.GONE
        mBuyPackageButton.visibility = View.GONE
        mPlayButton.visibility = View.GONE

        // Because the description now has text, later binds skip filling it, so the message stays
        // through refreshes.
        mProductDescriptionTextView.text = getString(R.string.product_rating_not_allowed)
    }

    private fun showLimitDevicesDialog() {
        // Kept in a named value so the dialog's button lambda can start the devices screen from
        // this screen.
        val activity : MBProductDetailActivity = this
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(R.string.your_account_has_exceeded_screen_limit)
            ?.setTitle(R.string.screen_limit)
            ?.setPositiveButton(R.string.manage_devices) { _, _ ->
                startActivity(Intent(activity, MBDevicesActivity::class.java))
                overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)
            }
            ?.setNegativeButton(R.string.Cancel) { _, _ ->

            }
        val dialog = builder.create()
        dialog?.show()
    }

    // endregion

    // region playback

    private fun openPlayer(isResume : Boolean = true,episodeElement: EpisodeElement? = null) {

        // Passes the product and stream metadata to the player screen as JSON. For a series the
        // episode is chosen in order: the given episode, then the last watched one, then the first
        // episode from Utils.
        val intent = Intent(this, MBPlayerActivity::class.java)
        val productElementString = Gson().toJson(mProductElement)
        intent.putExtra("kProductElementString",productElementString)
        val streamMetaString = Gson().toJson(mStreamMeta)
        intent.putExtra("kStreamMetaString",streamMetaString)
        if (isSeries()) {
            if (episodeElement != null) {
                intent.putExtra("kEpisodeID",episodeElement.id)
            } else {
                if (mLastWatchedEpisodeElement != null) {
                    intent.putExtra("kEpisodeID",mLastWatchedEpisodeElement?.id)
                } else {
                    intent.putExtra("kEpisodeID",
                        Utils.getFirstEpisode(mProductElement?.episodes)?.id)
                }
            }
        }

        // Resume positions are sent in milliseconds, taken from progress seconds times 1000. For
        // example, 754 seconds becomes 754000. Series episodes are not checked for having ended
        // here, so callers decide whether to resume.
        if (isResume) {
            // setup resume position
            var playbackPosition : Long = 0
            if (isSeries()) {
                if (episodeElement != null) {
                    if (episodeElement.progress != null) {
                        playbackPosition = episodeElement.progress?.second?.toLong()!! * 1000
                        Timber.d("setting playback position to :  $playbackPosition")
                        intent.putExtra("kPlaybackPosition", playbackPosition)
                    }
                } else {
                    if (mLastWatchedEpisodeElement != null && mLastWatchedEpisodeElement?.progress != null) {
                        playbackPosition = mLastWatchedEpisodeElement?.progress?.second?.toLong()!! * 1000
                        Timber.d("setting playback position to : {$playbackPosition}")
                        intent.putExtra("kPlaybackPosition", playbackPosition)
                    }
                }
            } else {
                // movie
                val isMovieEnded = ProductDetailUtils.isEnded(mProductElement?.progress,null)
                // A movie that has already ended gets no position, so it starts from the beginning
                // even when resume is requested.
                if (mProductElement?.progress != null && !isMovieEnded) {
                    playbackPosition = mProductElement?.progress?.second?.toLong()!! * 1000
                    Timber.d("setting playback position to : {$playbackPosition}")
                    intent.putExtra("kPlaybackPosition", playbackPosition)
                }
            }
        }
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_enter,R.anim.scale_down)
    }

    // endregion

    // region chrome cast

    private fun initChromeCast() {

        // Cast is set up only when Play Services are available. An exception from setup is caught
        // and logged, and the button stays visible.
        if (Utils.isGooglePlayServicesAvailable(this)) {
            Timber.d(MBMainActivity.TAG, "GMS Available, showing chrome cast ")
            showChromeCastButton()
            try {
                initCastContext()
            } catch (e:Exception) {
                Timber.d("Cast init failed , and crashed")
            }
        } else {
            Timber.d(MBMainActivity.TAG, "No google play , aborting chrome cast ")
            hideChromeCastButton()
            return
        }

    }

    private fun showChromeCastButton() {
        mMediaRouteButton.visibility = View.VISIBLE
    }

    private fun hideChromeCastButton() {
        mMediaRouteButton.visibility = View.GONE
    }

    private fun initCastContext() {
        Timber.d(MBMainActivity.TAG, "initializing cast context ")
        // The current cast state is read once after the listener is added, so the button is
        // correct even before any state change arrives.
        mCastContext = CastContext.getSharedInstance(this)
        mCastContext?.addCastStateListener(mCastStateListener)
        if (mCastContext?.getCastState() == CastState.NO_DEVICES_AVAILABLE) {
            hideChromeCastButton()
        } else {
            showChromeCastButton()
        }
        // Connects the route button to the Cast framework so that tapping it offers devices.
        CastButtonFactory.setUpMediaRouteButton(this, mMediaRouteButton)
    }

    // endregion

    // region Trailer

    private fun setupPlayer() {
        // Releasing first means the repeated calls from onResume and from bind never leave two
        // players running.
        releasePlayer()
        mPlayer = ExoPlayer.Builder(this).build()
        mPlayer?.addListener(object: Player.Listener {
            override fun onVideoSizeChanged(videoSize: VideoSize) {
                super.onVideoSizeChanged(videoSize)
                // The container takes the video's own ratio, for example 1280/720, once the first
                // video size is reported.
                mTrailerContainer.setAspectRatio((videoSize.width.toFloat() / videoSize.height))
            }
        })

        mTrailerPlayerView.setPlayer(mPlayer)
        mTrailerPlayerView.setControllerAutoShow(true)
        mTrailerPlayerView.setControllerShowTimeoutMs(3_000)

        // These lines hide the player layout's back, live, full-screen and exit-full-screen
        // controls, which the trailer does not use.
        mTrailerPlayerView.findViewById<ImageButton>(R.id.exo_back_button).visibility = View.GONE
        mTrailerPlayerView.findViewById<ImageView>(R.id.exo_live_icon).visibility = View.GONE


        // mute and un mute button
        mMuteButton = mTrailerPlayerView.findViewById<ImageButton>(R.id.exo_mute_button)

        mMuteButton?.setOnClickListener {
            mute()
        }

        mUnMuteButton = mTrailerPlayerView.findViewById<ImageButton>(R.id.exo_un_mute_button)

        mUnMuteButton?.setOnClickListener {
            unMute()
        }


        // hide full screen
        mTrailerPlayerView.findViewById<ImageButton>(R.id.exo_full_screen).visibility = View.GONE
        mTrailerPlayerView.findViewById<ImageButton>(R.id.exo_exit_full_screen).visibility = View.GONE

        // The shared mute choice is applied before preparing, so the trailer starts at the
        // remembered volume.
        if (isTrailerMuted) {
            mute()
        } else {
            unMute()
        }

        val uri = Uri.parse(mTrailerUrl)
        val mediaSource = buildMediaSource(uri)
        // Playback starts on its own as soon as the source has been prepared.
        mPlayer?.playWhenReady = true
        mPlayer?.prepare(mediaSource)

    }

    private fun releasePlayer() {
        mPlayer?.release()
        mPlayer = null
    }

    private fun buildMediaSource(uri: Uri): MediaSource {
        // The source type is picked by URL text: any URL containing "m3u8", such as
        // ".../index.m3u8?t=1", is treated as HLS, and everything else as DASH. Both use a data
        // source with the configured user agent.
        val userAgent = Config.getInstance(this).userAgent
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(this, userAgent)
        return if (uri.toString().contains("m3u8")) {
            HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri))
        } else {
            DashMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri))
        }
    }

    private fun mute() {
        isTrailerMuted = true
        // Saves the volume before zeroing it, or 0 when no player exists. Muting twice in a row
        // would save 0, but swapping the two buttons' visibility keeps mute and unMute
        // alternating.
        mCurrentVolume = mPlayer?.volume ?: 0.0f
        mPlayer?.setVolume(0f)
        mMuteButton?.visibility = View.GONE
        mUnMuteButton?.visibility = View.VISIBLE
    }

    private fun unMute() {
        isTrailerMuted = false
        // Restores the volume that mute saved, which is 1.0 for a player that was never adjusted.
        mPlayer?.setVolume(mCurrentVolume)
        mMuteButton?.visibility = View.VISIBLE
        mUnMuteButton?.visibility = View.GONE
    }


    // endregion

    private fun getAvailableEpisodeCount() : Int {
        // Counts only episodes whose availability status is exactly true. bindProductElementToUI
        // compares this count with num_episodes to build the "updated to X/Y" text.
        var count = 0
        val episodeList = mProductElement?.episodes
        if (episodeList == null || episodeList.isEmpty()) {
            count = 0
        } else {
            for (episode in episodeList) {
                if (episode.availability?.status == true) {
                    count ++
                }
            }
        }
        return count
    }
}
