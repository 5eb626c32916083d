/*
 * Shows the detail screen for one title on a TV device and starts playback, episode lists, related
 * titles, language selection, credits and package purchase from it. The product id comes from a
 * search-intent URI, an int extra or a JSON movie extra. Each resume reloads through a callback
 * chain: profile, then product detail, then related items, then streams. The shared fields that
 * chain fills (product, episode list, stream data, resume state) are what the play, resume and
 * episode handlers read later. Data for the player and other screens goes partly in intent extras
 * and partly in static cache fields set just before each launch.
 */
package com.misazo.activity.tv.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.EpisodeElement
import com.misazo.activity.api.model.EpisodeStream
import com.misazo.activity.api.model.ExtraPackagesElement
import com.misazo.activity.api.model.MovieElement
import com.misazo.activity.api.model.ProductElement
import com.misazo.activity.api.model.ProfileElement
import com.misazo.activity.api.model.ProgressElement
import com.misazo.activity.api.model.Related2Data
import com.misazo.activity.api.model.StreamData
import com.misazo.activity.api.model.StreamMeta
import com.misazo.activity.cache.DataCache
import com.misazo.activity.tv.ui.TVPlayerActivity
import com.misazo.activity.tv.ui.TVPlayerAudioSubtitleSelectorActivity
import com.misazo.activity.tv.ui.TVPlayerLanguageSelectorActivity
import com.misazo.activity.util.DeferredDeepLink
import com.misazo.activity.util.ProductCensor
import com.misazo.activity.util.ProductElementCache
import com.misazo.activity.util.Top10
import com.misazo.activity.util.Utils
import com.misazo.activity.util.ViewUtil
import com.misazo.data.eventtracker.Event2Tracker
import com.misazo.data.network.model.ErrorData
import com.misazo.ui.base.BaseActivity
import com.misazo.ui.util.SystemUtils
import com.misazo.ui.xml.TVMessageDialogFragment
import com.google.gson.Gson

import java.io.Serializable
import java.util.Date

import org.koin.android.ext.android.inject

import timber.log.Timber

/**
 * Holds all screen state in instance fields that the network callbacks fill in sequence, so a
 * handler reads whatever the latest completed step left there.
 */
class TVDetailActivity : BaseActivity() {

    private lateinit var titleTextView: TextView

    /* *  Genre area */
    private lateinit var mGeneralTextView: TextView
    private lateinit var mGenreTextView: TextView

    private lateinit var mLengthEpisodeTextView: TextView

    private lateinit var mDirectorTextView: TextView
    private lateinit var mActorTextView: TextView

    /* *  Buttons */
    private lateinit var mFavouriteButton: Button

    private lateinit var mErrorPanel: LinearLayout
    private lateinit var mErrorTextView: TextView
    lateinit var mAddonRemainTextView: TextView

    private lateinit var mButtonGroup: LinearLayout

    lateinit var mUnlimitedPanel: RelativeLayout
    lateinit var mAddonRemainPanel: LinearLayout
    private lateinit var mProgressBar: ProgressBar
    private lateinit var mResumeProgressBar: ProgressBar
    lateinit var mTextPanel: LinearLayout


    /* * play button */
    private lateinit var mPlayButton: Button


    private lateinit var mEpisodeListButton: Button
    private lateinit var mRelatedListButton: Button
    private lateinit var mReloadButton: Button
    lateinit var mBuyPackageButton: Button

    private lateinit var mResumeButton: Button
    private lateinit var mPlayFomStartButton: Button
    private lateinit var mAudioSelectButton: Button
    private lateinit var mCredisInfoButton: Button
    private lateinit var mStarterTierButton: Button
    private lateinit var mSignInButton: Button


    /* *  banner: background   */
    private lateinit var backgroundBannerImageView: ImageView

    private lateinit var yearTextView: TextView
    private lateinit var typeTextView: TextView

    /**
     * Written by setCollapsableTextView with the line count seen before its posted layout pass
     * runs.
     */
    private var originalLineCount = 0

    /**
     * Resolved lazily through Koin injection on first access, which here is the product-detail
     * request.
     */
    private val event2Tracker: Event2Tracker by inject()

    private lateinit var mTop10LinearLayout: LinearLayout
    private lateinit var mTop10TextView: TextView

    private var isLoading : Boolean = false
    private var isFavourite: Boolean = false
    /**
     * Zero means no product id has been resolved yet; every API request in the load chain is keyed
     * on this value.
     */
    private var mProductId: Int = 0
    private var mProductElement: ProductElement? = null
    private var mProfileElement : ProfileElement? = null
    /**
     * Kept as the raw extra string so the episode list screen can receive the same JSON unchanged.
     */
    private var mMovieElementJson: String? = null
    private var mMovieElement: MovieElement? = null
    /**
     * The resume fields below describe the episode and position the resume button plays;
     * determineResume fills them and onResumeButtonPressed reads them.
     */
    private var mResumeEpisode: EpisodeElement? = null
    private var mResumeEpisodeId: Int = 0
    private var mResumeProgress : ProgressElement? = null
    private var mResumeStreamData: StreamData? = null
    /**
     * The stream the play and language buttons use: the product's own streams for a movie,
     * otherwise a series episode's streams, possibly replaced after the stream request succeeds.
     */
    private var mStreamData: StreamData? = null
    /**
     * The full stream response, serialized and handed to the player with every launch.
     */
    private var mStreamMeta: StreamMeta? = null


    /**
     * Same list object as mProductElement.episodes, not a copy, so streams attached to its items
     * are also visible through the product element.
     */
    private var mEpisodeList: List<EpisodeElement>? = null
    private var mRelatedList: List<ProductElement>? = null
    /**
     * Only overwritten when the related response carries a non-empty sequels list; otherwise the
     * previous value stays.
     */
    private var mCollectionList: List<ProductElement>? = null
    private var mBannerUrl: String? = null
    /**
     * First episode id of a series, or 0 for a movie; play and play-from-start send it to the
     * player as the episode id.
     */
    private var mFirstEpisodeId: Int = 0

    private lateinit var descriptionTextView: TextView

    companion object {
        /**
         * Static, so other screens can read the tier last seen here; showButtonGroup sets it true
         * only when the member package tier is exactly "STARTER".
         */
        var isStarterTier = true

        /**
         * Intent extra key read as a boolean in setupData, defaulting to false.
         */
        const val kIsNextProgram = "kIsNextProgram"
        // home : product id
        const val kProductID = "kProductID"

        /**
         * Static flag set outside this screen; when true, determineResume picks an available
         * episode and showResumeButtonGroup clicks resume after 200 ms, then clears it.
         */
        var shouldAutoPlayNewestEpisode = false

        /**
         * Intent extra key whose value is a JSON MovieElement, parsed with Gson in setupData.
         */
        val kMovieElementJson = "kMovieElementJson"

        val menu_width = 480
        val menu_height = 80

        // card size
        val CARD_WITDH = 219
        val CARD_HEIGHT = 324
    }
    /**
     * Starts true so the first onResume loads everything; when false, one resume skips the reload
     * and re-arms the flag.
     */
    private var shouldReloadDetail: Boolean = true
    private var isNextProgram : Boolean = false
    /**
     * Bound to the main looper so the delayed auto-play clicks run on the UI thread; onPause
     * cancels anything still pending.
     */
    private val mAutoPlayHandler = Handler(Looper.getMainLooper())

    /**
     * Views are bound before any setup path runs because setupData writes to the title and banner
     * views; the network load starts later from onResume, not here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_detail)

        setupUI()
        // Order matters: the search action wins even when a product id extra is also present, and
        // the JSON path runs only when neither is found.
        if (hasGlobalSearchIntent()) {
            Timber.d("global search setup ")
            setupIntent()
        } else if (hasProductID()) {
            setupProductID()
        } else {
            Timber.d("normal setup")
            setupData()
        }

    }

    /**
     * Returns true for the search action whether or not the URI holds an id, so a URI without a
     * last segment leaves mProductId at 0.
     */
    private fun hasGlobalSearchIntent() : Boolean {
        val action = intent.action
        // A null action compares unequal through Kotlin's nullable String.equals, so intents
        // without an action fall through to false.
        if (action.equals("GLOBALSEARCH", ignoreCase = true)) {
            val intentData = intent.data
            val lastSegment = intentData?.lastPathSegment
            if (lastSegment != null) {
                // toInt requires the last path segment to be a decimal integer; for example a URI
                // ending in "/123" gives id 123.
                mProductId = lastSegment.toInt()
            }
            return true
        }
        return false
    }

    private fun setupIntent() {
        Timber.d("intent data  : ${intent.data}")
    }

    /**
     * getIntExtra returns the default 0 when the extra is missing, so an absent key and an
     * explicit 0 both count as no product id.
     */
    private fun hasProductID() : Boolean {
        val value = intent?.getIntExtra(kProductID, 0)
        // The null check only guards a null intent; a nonzero value is stored and true is
        // returned.
        if (value != null && value == 0) {
            return false
        }
        mProductId = value ?: 0
        return true
    }

    private fun setupProductID() {
        Timber.d("Start with product id : $mProductId")
    }
    /**
     * Lifecycle entry for all data loading, so returning from the player, package or sign-in
     * screens refreshes the whole detail.
     */
    override fun onResume() {
        super.onResume()
        if (shouldReloadDetail) {
            reloadAll()
        } else {
            shouldReloadDetail = true
        }
    }

    override fun onPause() {
        super.onPause()
        // Passing null removes every pending runnable, so an auto-play click scheduled just before
        // leaving the screen never fires.
        mAutoPlayHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Must run before any setup or load path, because the lateinit views it binds are read by
     * every later method.
     */
    private fun setupUI() {
        titleTextView = findViewById(R.id.tv_detail_title_text_view)
        typeTextView = findViewById(R.id.tv_detail_type_text_view)

        yearTextView = findViewById(R.id.tv_detail_year_text_view)
        descriptionTextView = findViewById(R.id.tv_detail_description_text_view)
        backgroundBannerImageView = findViewById(R.id.tv_detail_main_banner)
        mTop10LinearLayout = findViewById(R.id.Top10_LinearLayout)
        mTop10TextView = findViewById(R.id.tv_detail_top10_text_view)


        // genre text
        mGeneralTextView = findViewById(R.id.tv_detail_general_text_view)
        mGenreTextView = findViewById(R.id.tv_detail_genre_text_view)
        mLengthEpisodeTextView = findViewById(R.id.tv_home_feed_length_episode_text_view)

        // director, actor
        mDirectorTextView = findViewById(R.id.tv_detail_director_text_view)
        mActorTextView = findViewById(R.id.tv_detail_actor_text_view)

        // text style
        ViewUtil.setRediusForView(mTop10TextView, this, 8f, com.misazo.activity.R.color.orangeColor)
        ViewUtil.setRediusForView(typeTextView, this, 8f, R.color.gray_242424)
        ViewUtil.setStrokeRadiusForView(mGeneralTextView, this, 8f, R.color.clear, R.color.gray_6B6B6B, 2)

        mFavouriteButton = findViewById(R.id.tv_detail_favourite_button)
        mFavouriteButton.setOnClickListener {
            toggleFavourite()
        }

        mPlayButton = findViewById(R.id.tv_detail_play_button)
        mPlayButton.setOnClickListener {
            onPlayButtonPressed()
        }
        // Each icon button swaps to an orange drawable while focused and back when focus leaves,
        // the only focus cue on these buttons.
        mPlayButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                mPlayButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.baseline_play_arrow_orange_24, 0, 0, 0)
            } else {
                mPlayButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.baseline_play_arrow_24, 0, 0, 0)

            }
        }
        mEpisodeListButton = findViewById(R.id.tv_detail_play_list_button)
        mEpisodeListButton.setOnClickListener {
            onEpisodeListButtonPressed()
        }

        mEpisodeListButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                mEpisodeListButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.baseline_playlist_play_orange_24, 0, 0, 0)
            } else {
                mEpisodeListButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.baseline_playlist_play_24, 0, 0, 0)

            }
        }
        mRelatedListButton = findViewById(R.id.tv_detail_related_list_button)
        mRelatedListButton.setOnClickListener {
            onRelatedButtonPressed()
        }

        mRelatedListButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                mRelatedListButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.baseline_insert_link_orange_24, 0, 0, 0)
            } else {
                mRelatedListButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.baseline_insert_link_24, 0, 0, 0)

            }
        }

        mButtonGroup = findViewById(R.id.tv_detail_button_group)
        mProgressBar = findViewById(R.id.tv_detail_progress_bar)

        mErrorPanel = findViewById(R.id.tv_detail_error_panel)
        mErrorTextView = findViewById(R.id.tv_detail_error_text_view)

        mReloadButton = findViewById(R.id.tv_detail_reload_button)
        mReloadButton.setOnClickListener {
            reloadAll()
        }

        mBuyPackageButton = findViewById(R.id.tv_detail_buy_package_button)
        mBuyPackageButton.setOnClickListener {
            buyPackage()
        }

        mSignInButton = findViewById(R.id.tv_detail_login_button)
        mSignInButton.setOnClickListener {
            loginButtonPressed()
        }

        mResumeButton = findViewById(R.id.tv_detail_resume_button)
        mResumeButton.setOnClickListener {
            onResumeButtonPressed()
        }

        mResumeButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                mResumeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.baseline_play_arrow_orange_24, 0, 0, 0)
            } else {
                mResumeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.baseline_play_arrow_24, 0, 0, 0)

            }
        }

        mPlayFomStartButton = findViewById(R.id.tv_detail_play_form_beginning_button)
        mPlayFomStartButton.setOnClickListener {
            onPlayFromStartButtonPressed()
        }

        mPlayFomStartButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                mPlayFomStartButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.baseline_skip_previous_orange_24, 0, 0, 0)
            } else {
                mPlayFomStartButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.baseline_skip_previous_24, 0, 0, 0)

            }
        }

        mAudioSelectButton = findViewById(R.id.tv_detail_audio_select_button)
        mAudioSelectButton.setOnClickListener {
            onLanguageSelectButtonPressed()
        }

        mAudioSelectButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                mAudioSelectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.baseline_subtitles_orange_24, 0, 0, 0)
            } else {
                mAudioSelectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.baseline_subtitles_24, 0, 0, 0)

            }
        }

        mCredisInfoButton = findViewById(R.id.tv_detail_credis_info_button)
        mCredisInfoButton.setOnClickListener {
            onCredisInfoButtonPressed()
        }

        mCredisInfoButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                mCredisInfoButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.baseline_info_orange_24, 0, 0, 0)
            } else {
                mCredisInfoButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.baseline_info_24, 0, 0, 0)

            }
        }

        mUnlimitedPanel = findViewById(R.id.tv_detail_unlimited_panel)
        mUnlimitedPanel.setOnClickListener {
            buyPackage()
        }
        // The panel swaps its whole background drawable on focus instead of an icon.
        mUnlimitedPanel.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                mUnlimitedPanel.background = ContextCompat.getDrawable(this, R.drawable.border_orange_on_select)
            } else {
                mUnlimitedPanel.background = ContextCompat.getDrawable(this, R.drawable.button_round_dark_grey_ripple)
            }
        }

        mStarterTierButton =  findViewById(R.id.tv_detail_starter_tier_button)
        mStarterTierButton.setOnClickListener {
            buyPackage()
        }

        // The starter tier button shows focus by changing text colour from black to white.
        mStarterTierButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                mStarterTierButton.setTextColor(ContextCompat.getColor(this, R.color.white))
            } else {
                mStarterTierButton.setTextColor(ContextCompat.getColor(this, R.color.black))
            }
        }

        mResumeProgressBar = findViewById(R.id.tv_detail_resume_progress_bar)

        mTextPanel = findViewById(R.id.tv_detail_text_panel)
        mAddonRemainPanel = findViewById(R.id.tv_detail_addon_remain_panel)
        mAddonRemainTextView = findViewById(R.id.tv_detail_addon_remain_text)

    }

    /**
     * Fills title and banner straight from the intent JSON so they show before the detail request
     * returns; onProductDetailSuccess later leaves a non-empty title untouched.
     */
    private fun setupData() {
        Timber.d("Setup data()")
        mMovieElementJson = intent.getStringExtra(kMovieElementJson)
        // When the extra is missing, fromJson on a null string yields null, so the id falls back
        // to 0 below.
        mMovieElement = Gson().fromJson(mMovieElementJson, MovieElement::class.java)
        mProductId = mMovieElement?.id?: 0
        Timber.d(" movie json : $mMovieElementJson , mMovie element : $mMovieElement")
        titleTextView.text = mMovieElement?.name
        mBannerUrl = mMovieElement?.banner_url
        Glide.with(this)
            .load(mBannerUrl)
            .error(R.color.black)
            .into(backgroundBannerImageView)
        isNextProgram = intent.getBooleanExtra(kIsNextProgram, false)
    }

    /**
     * Started from both profile callbacks, so a product detail request follows every profile
     * attempt.
     */
    private fun getProductDetail() {
        Timber.d("Getting product detail")
        MonoMaxAPI.getProductDetail(
            this,
            mProductId,
            ::onProductDetailSuccess,
            ::onProductDetailFailed)

        // The view event is logged when the request is sent, not when it succeeds.
        event2Tracker.logProductViewed(mProductId)
    }

    /*  product detail api call back */
    internal fun onProductDetailFailed(errorMessage: String?) {
        // Network callbacks can arrive after the activity has closed; returning early avoids
        // touching views of a finishing activity.
        if (this.isFinishing || this.isDestroyed) {
            return
        }
        Timber.d("on Product detail Failed")
        showErrorPanel()
    }

    /**
     * Builds the metadata views from the product, then always continues to the related-items
     * request, which in turn leads to the stream request.
     */
    internal fun onProductDetailSuccess(element: ProductElement?, relatedList: List<ProductElement>?) {
        if (this.isFinishing || this.isDestroyed) {
            return
        }

        mProductElement = element

        // check availability first before initializing anything else
        val notAvailable = element?.availability?.status == false

        // An unavailable product skips all view setup and goes straight to the related request;
        // the stream callbacks then show the unavailable message.
        if (notAvailable) {
            getRelatedList()
            return
        }

        Timber.d("on product detail success  , element : $element , related list :  $relatedList")
        if (element != null) {
            // Only an empty title is replaced, so a title and banner already set from the intent
            // JSON are kept.
            if (titleTextView!!.text.isNullOrEmpty()) {
                titleTextView.text = element.title
                mBannerUrl = element.banner
                Glide.with(this)
                    .load(mBannerUrl)
                    .error(R.color.black)
                    .into(backgroundBannerImageView)
            }

            // length : episodes or minutes
            mLengthEpisodeTextView.visibility = View.VISIBLE

            if (element.kind.equals("series", ignoreCase = true)) {
                // Both this line and the stream line below assume the episode list is non-empty
                // when present.
                mFirstEpisodeId = element.episodes?.first()?.id?: 0
                mEpisodeList = element.episodes
                mEpisodeListButton.visibility = View.VISIBLE
                mLengthEpisodeTextView.visibility = View.VISIBLE
                // Provisional stream for play; injectSeriesStream keeps it when it is already
                // non-null.
                mStreamData = mEpisodeList?.get(0)?.streams
                yearTextView.text = element.year.toString()
                typeTextView.visibility = View.VISIBLE
                typeTextView.text = getString(R.string.Series)

                // A missing episode total counts as 0, so any available count reaches the plain "N
                // Episodes" branch. Example: 12 available of 12 shows "12 Episodes"; 8 of 12 takes
                // the highlighted branch.
                if (getAvailableEpisodeCount() >= (mProductElement?.num_episodes ?: 0)) {
                    mLengthEpisodeTextView.text = "${element.num_episodes}" + " " + getString(R.string.Episodes)
                } else {
                    // The highlight goes on the first occurrence of the available count's digits;
                    // if they are not found, startIndex is -1, setSpan throws, and the catch
                    // leaves the text unhighlighted.
                    val spannableString = SpannableString(renderSeriesEpisodeDetail())
                    // highlight the available episode count
                    val startIndex = renderSeriesEpisodeDetail().indexOf(getAvailableEpisodeCount().toString())
                    // The catch swallows span errors so a bad index never stops the rest of the
                    // detail rendering.
                    try {
                        spannableString.setSpan(
                            ForegroundColorSpan(ContextCompat.getColor(this, R.color.redColor)),
                            startIndex,
                            startIndex + getAvailableEpisodeCount().toString().length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    } catch (e: Exception) {

                    }
                    try {
                        mLengthEpisodeTextView.text = spannableString
                    } catch (e:Exception) {

                    }
                }
            } else {
                // Anything not "series" in any letter case is rendered as a movie, with the
                // duration shown in minutes.
                mEpisodeListButton.visibility = View.GONE
                mLengthEpisodeTextView.visibility = View.VISIBLE
                mStreamData = element.streams
                yearTextView.text = element.year.toString()
                typeTextView.visibility = View.VISIBLE
                typeTextView.text = getString(R.string.Movie)
                mLengthEpisodeTextView.text = "${element.duration}" + " " + getString(R.string.Minutes)
            }


            // The badge depends only on the product id being in the Top10 list, not on any detail
            // field.
            if (Top10.isTop10(this.mProductId)) {
                mTop10TextView.visibility = View.VISIBLE
            } else {
                mTop10TextView.visibility = View.GONE
            }

            // check rate
            val exploding = mProductElement?.rate?.split("_")
            // Uses the part after the first underscore of the rate. Example: "A_GENERAL" gives the
            // localized general rating, "A_18" gives "18", and a rate with no underscore gives an
            // empty string.
            var rate = ""
            // For a missing second part the nullable equals returns false, and the elvis fallback
            // turns the null into an empty string.
            rate = "" + if (exploding?.getOrNull(1).equals("GENERAL", ignoreCase = true)) getString(R.string.RATING_GENERAL) else (exploding?.getOrNull(1) ?: "")

            // check genre
            var genreStr = ""
            // Joins genre names with a comma and space. Example: Drama and Comedy give "Drama,
            // Comedy"; a null list leaves the text empty.
            if (mProductElement?.genres_list != null) {
                for (genre in mProductElement?.genres_list!!) {
                    genreStr += if (genreStr.isNotEmpty()) ", " else ""
                    genreStr += (genre.name)
                }
            }

            mGeneralTextView.visibility = View.VISIBLE
            mGeneralTextView.text = rate
            try {
                mGeneralTextView.text = rate
                mGenreTextView.text = genreStr
            } catch (e:Exception) {
                mGeneralTextView.text = ""
                mGenreTextView.text = ""
            }


            // Fills the description only when it is empty or holds the "..." placeholder, and
            // trims surrounding whitespace from the server text.
            if (descriptionTextView.text.isEmpty() ||
                    descriptionTextView.text!!.contentEquals("...", ignoreCase = true)) {
                try{
                    val text = element.detail
                    descriptionTextView.text = text?.trim()
                } catch (e: Exception) {
                    descriptionTextView.text = ""
                }
            }

            // director, actor
            var directorStr = "${getString(R.string.mb_product_detail_director)} ${"\u30FB"} "
            // Names are joined with a bare comma after the label and separator. Example: two
            // directors A and B give "<label> <sep> A,B".
            if (!element.directors.isNullOrEmpty()) {
                var index = 0
                for (name in element.directors) {
                    if (index != 0) {
                        directorStr += ","
                    }
                    directorStr += "$name"
                    index ++
                }
                try {
                    mDirectorTextView.text = directorStr
                } catch (e:Exception) {
                    mDirectorTextView?.text = ""
                }
                mDirectorTextView.visibility = View.GONE
            } else {
                mDirectorTextView.visibility = View.GONE
            }

            // Built the same way as the director line, with the actor label.
            var actorStr = "${getString(R.string.mb_product_detail_actor)} ${"\u30FB"} "
            if (!element.actors.isNullOrEmpty()) {
                var index = 0
                for (name in element.actors) {
                    if (index != 0) {
                        actorStr += ","
                    }
                    actorStr += name
                    index ++
                }
                try{
                    mActorTextView.text = actorStr
                } catch (e: Exception){
                    mActorTextView.text = ""
                }
                mActorTextView.visibility = View.GONE
            } else {
                mActorTextView.visibility = View.GONE
            }
        }


        // Sets the related button from the detail response first; getRelatedList then replaces
        // both the list and the visibility with its own result.
        if (relatedList != null) {
            mRelatedList = relatedList
            mRelatedListButton.visibility = View.VISIBLE
        } else {
            mRelatedListButton.visibility = View.GONE
        }
        // A null is_favorited counts as not favourited; the button text and icon are redrawn right
        // after.
        if (element != null) {
            val favorited = element.is_favorited?: false
            Timber.d("Product detail , is favourited : ${favorited}")
            isFavourite = favorited
        }

        updateFavouriteUI()
        // Continues the load chain; the stream request is only started from the related callbacks.
        getRelatedList()
    }

    /* *  related api call back   */
    private fun getRelatedList() {
        Timber.d("Getting related list")

        // Both callbacks call getStreams, so streams load whether or not the related request
        // succeeds.
        MonoMaxAPI.getProductRelated2(
            this,
            mProductId,
            ::onGetRelatedListSuccess,
            ::onGetRelatedListFailed)
    }

    /**
     * Clears any list set from the detail response, so the related button stays hidden after a
     * failure.
     */
    internal fun onGetRelatedListFailed(code: Int, errorMessage: String?) {
        Timber.d("failed to get related list ,code : $code, message :  $errorMessage")
        mRelatedList = null
        mRelatedListButton.visibility = View.GONE


        getStreams()
    }

    /**
     * The related items feed the related button, and the sequels go into mCollectionList for the
     * same sub-list screen.
     */
    internal fun onGetRelatedListSuccess(relatedData: Related2Data?) {
        Timber.d("on get related success , related 2 dat a : $relatedData")
        val related = relatedData?.related?.items
        val collection = relatedData?.sequels?.items
        if (!related.isNullOrEmpty() && related.size > 0) {
            mRelatedList = related
            mRelatedListButton.visibility = View.VISIBLE
        } else {
            mRelatedListButton.visibility = View.GONE
        }
        // An empty or missing sequels list keeps the collection from an earlier load.
        if (!collection.isNullOrEmpty()) {
            mCollectionList = collection
        }

        getStreams()
    }

    /* * Stream api call back  */
    private fun getStreams() {
        Timber.d("Getting streams")

        // The last request in the load chain; its callbacks decide between the play buttons and an
        // error or purchase state.
        MonoMaxAPI.getProductStreams(
            this,
            mProductId,
            ::onGetStreamSuccess,
            ::onGetStreamFailed)
    }

    /**
     * Checks availability before the error code, so an unavailable product always shows its
     * availability message whatever code the server sent.
     */
    internal fun onGetStreamFailed(code: Int, errorMessage: String?, errorData: ErrorData?) {
        Timber.d("failed to get stream , code : $code, message : $errorMessage")

        // check available status
        val notAvailable = mProductElement?.availability?.status == false
        // The specific message is written after showErrorPanel has set the generic text.
        if (notAvailable) {
            showErrorPanel()
            showNotAvailable()
            return
        }

        // Each code selects a different panel: the 401 branch shows sign-in, 402 the package
        // purchase panel, 423 the starter tier group or an error, 451 the region message, and any
        // other code the generic error panel.
        when (code) {
            401 -> {
                showRequiredLogin()
            }
            402 -> {
                showErrorPanel()
                showNoValidPackage()
            }
            423 -> {
                // Only an explicit false triggers the starter tier group; a null
                // watch_tier_allowed falls to the error panel.
                val shouldShowStarterTier = mProductElement?.watch_tier_allowed == false
                if (shouldShowStarterTier) {
                    showStarterTierButtonGroup()
                } else {
                    showErrorPanel()
                }
            }
            451 -> {
                showErrorPanel()
                showGeoRestrict()
            }
            else -> {
                showErrorPanel()
            }
        }

        // Showing a dialog fragment after onSaveInstanceState throws IllegalStateException, so the
        // server message dialog is skipped once state is saved.
        if (!supportFragmentManager.isStateSaved) {
            errorData?.let { data ->
                TVMessageDialogFragment(errorBody = data).show(supportFragmentManager, "TVMessageDialogFragment")
            }
        }
    }

    /**
     * Checks run in a fixed order, availability, then rating, then stream presence, and the first
     * failing check shows its error and stops before any button is shown.
     */
    internal fun onGetStreamSuccess(streamMeta: StreamMeta?) {
        mStreamMeta = streamMeta

        Timber.d("on get stream success : stremMeta : $streamMeta")

        val notAvailable = mProductElement?.availability?.status == false
        if (notAvailable) {
            showErrorPanel()
            showNotAvailable()
            return
        }

        // check rating
        if (mProductElement?.let { ProductCensor.isProductRatingSafe(it) } != true) {
            // A null product also lands here, because the let call then yields null, which is not
            // true.
            showErrorPanel()
            showCensor()
            return
        }

        // A response counts as usable when it carries either movie streams or episode streams.
        if (streamMeta == null || (streamMeta.streams == null && streamMeta.episodes == null)) {
            Timber.d("Error stream is null")
            showErrorPanel()
            return
        }

        // A kind that is neither movie nor series injects nothing and keeps the stream set from
        // the product detail.
        if (streamMeta.kind.equals("movie", ignoreCase = true)) {
            injectMovieStream(streamMeta)
        } else if (streamMeta.kind.equals("series", ignoreCase = true)) {
            injectSeriesStream(streamMeta)
        }

        // determineResume runs after showButtonGroup and may swap the play button for the resume
        // pair.
        showButtonGroup()
        mProductElement?.let { determineResume(it) }
    }
    /**
     * Picks one message in priority order: past end date, else no start date, else "coming" with
     * the formatted start date.
     */
    private fun showNotAvailable() {
        mTop10LinearLayout.visibility = View.GONE
        mPlayButton.visibility = View.GONE
        var errMessage = "${getString(R.string.coming)}" + " " + "${Utils.formatExpireDate(mProductElement?.availability?.start ?: "")}"

        // A null start gives the plain coming-soon text even though the formatted line above was
        // built with an empty string.
        if (mProductElement?.availability?.start == null) {
            errMessage = getString(R.string.coming_soon)
        }

        // A missing end date is passed as an empty string; when it does not parse to a date, the
        // expiry check below is skipped.
        val despireDate = Utils.formatISO8601DateString(mProductElement?.availability?.end?: "")
        // Today after the end date means the title has expired, which overrides both coming
        // messages.
        if (despireDate != null && Utils.isAfterDate(Date(), despireDate)) {
            errMessage = getString(R.string.cannot_play_movie_expired)
        }
        mErrorTextView.text = errMessage
    }

    /* * rating not allowed */
    private fun showCensor() {
        mPlayButton.visibility = View.GONE
        mErrorTextView.text = getString(R.string.product_rating_not_allowed)
    }

    private fun showGeoRestrict() {
        mErrorTextView.text = getString(R.string.geo_restrict_not_available)
    }

    /**
     * Replaces any stream set from the product detail with the stream response's movie streams.
     */
    private fun injectMovieStream(streamMeta: StreamMeta) {
        Timber.d("Injecting movie stream")
        mStreamData = streamMeta.streams
    }

    /**
     * Matches each episode to its stream entry by id and stores the streams on the episode item
     * itself.
     */
    private fun injectSeriesStream(streamMeta: StreamMeta) {
        if (mEpisodeList == null) {
            Timber.d("episode list is null , aborting")
            return
        }
        // Because this list is the product's own episode list, the streams written here are what
        // determineResume later reads as element.streams.
        val episodeList: List<EpisodeElement> = mEpisodeList!!
        for (element: EpisodeElement in episodeList) {
            val episodeId = element.id
            if (episodeId == null) {
                Timber.d("Invalid episode id , skipping")
                continue
            }
            val streamData = getEpisodeStreamsForStreamId(episodeId, streamMeta)
            if (streamData != null) {
                Timber.d("found stream data for episode id : $episodeId")
                // Episodes with no matching entry keep whatever streams they already had.
                element.streams = streamData
                // Only fills the default stream when the product detail left it null, using the
                // first episode in list order that found streams.
                if (mStreamData == null) {
                    mStreamData = streamData
                }
            }
        }

    }

    /**
     * Linear scan returning the first entry whose id equals episodeId, or null when there are no
     * episode streams or no match.
     */
    private fun getEpisodeStreamsForStreamId(episodeId: Int, streamMeta: StreamMeta?) : StreamData? {
        if (streamMeta?.episodes == null) {
            Timber.d("stream meta is null , stream meta episodes is null")
            return null
        }
        val streamList: List<EpisodeStream> = streamMeta.episodes!!
        for (element in streamList) {
            if (episodeId == element.id) {
                return element.streams
            }
        }
        Timber.d("stream not found for episode id : $episodeId")
        return null
    }

    /**
     * Runs after showErrorPanel in the 402 branch and overrides its visibility, so the purchase
     * panel replaces the error panel.
     */
    private fun showNoValidPackage() {
        Timber.d("showing how to buy package mStarterTierButton")
        // Makes the next onResume reload, so the screen refreshes after a purchase elsewhere.
        shouldReloadDetail = true
        runOnUiThread {
            mErrorPanel.visibility = View.INVISIBLE
            mProgressBar.visibility = View.INVISIBLE
            mButtonGroup.visibility = View.VISIBLE
            mPlayButton.visibility = View.GONE
            mResumeButton.visibility = View.GONE
            mPlayFomStartButton.visibility = View.GONE

            mStarterTierButton.visibility = View.GONE
            mUnlimitedPanel.visibility = View.VISIBLE

            mSignInButton.visibility = View.INVISIBLE
            mEpisodeListButton.visibility = View.GONE
        }
    }

    /**
     * Setting the reload flag first means returning from the package screen reloads the detail and
     * picks up a new package.
     */
    private fun buyPackage() {
        shouldReloadDetail = true
        val buyIntent = Intent(this, TVPackageActivity::class.java)
        // Category id value passed to the package screen; its meaning is defined by that screen.
        buyIntent.putExtra(TVPackageActivity.kCategoryID, 2)
        startActivity(buyIntent)
        SystemUtils.overrideTransition(this, R.anim.fade_in, R.anim.fade_out, false)
    }

    /**
     * Unlike showErrorPanel, keeps the error panel visible with sign-in text and hides the reload
     * and buy buttons, moving focus to sign-in.
     */
    private fun showRequiredLogin() {
        Timber.d("Showing login required")
        runOnUiThread {
            mErrorPanel.visibility = View.VISIBLE
            mProgressBar.visibility = View.INVISIBLE
            mButtonGroup.visibility = View.INVISIBLE
            mReloadButton.visibility = View.GONE
            mBuyPackageButton.visibility = View.GONE
            // Login
            mErrorTextView.text = getString(R.string.tv_detail_sign_in_to_watch)
            mSignInButton.visibility = View.VISIBLE
            mSignInButton.requestFocus()
        }

    }

    /**
     * Chooses the resume target: for a series the available episode with the latest progress
     * update, for a movie its own progress; then shows either the resume pair or the play button.
     */
    private fun determineResume(productElement: ProductElement) {
        Timber.d("determine resume")
        val kind = productElement.kind
        // The same case-insensitive series check used in the detail callback.
        if (kind.equals("series", ignoreCase = true)) {
            val episodeList = productElement.episodes
            if (episodeList != null && episodeList.size > 0) {
                val elementList = episodeList
                for (element in elementList) {
                    Timber.d("current episode : ${element.episode}")
                    val progress = element.progress

                    // Only episodes whose availability status is exactly true can become the
                    // resume target.
                    val availability = element.availability?.status == true
                    if (progress != null && availability) {
                        Timber.d("checking episode progress : $progress")
                        // updated_at values are compared as strings, which orders correctly only
                        // when they share one sortable format such as ISO 8601; updated_at must be
                        // non-null for the progress to be read.
                        val resumeUpdatedAt = mResumeEpisode?.progress?.updated_at
                        // keep the most recently watched episode
                        if (resumeUpdatedAt == null || progress.updated_at!!.compareTo(resumeUpdatedAt) > 0) {
                            mResumeEpisode = element
                            mResumeEpisodeId = element.id ?: 0
                            mResumeProgress = element.progress
                            mResumeStreamData = element.streams
                        }
                    }

                    // Every available episode overwrites the previous choice, so the last
                    // available episode in list order ends up as the resume target.
                    if (shouldAutoPlayNewestEpisode) {
                        val isAvailable: Boolean = element.availability?.status == true

                        if (isAvailable) {
                            Timber.d("setting resume episode to this")
                            // Streams come from the episode item, which injectSeriesStream may
                            // have filled just before.
                            mResumeEpisode = element
                            mResumeEpisodeId = element.id ?: 0
                            mResumeProgress = element.progress
                            mResumeStreamData = element.streams
                            // start the newest episode from the beginning
                            mResumeProgress = ProgressElement(0, 1000, "20240202" )
                        }

                    }
                }
            }
        } else {
            // * movie
            if (productElement.progress != null) {
                // A movie without progress leaves mResumeProgress unchanged.
                mResumeProgress = productElement.progress
            }
        }

        // A null progress leaves only the play button; otherwise the resume pair shows with the
        // resume bar filled.
        val resumeProgress = mResumeProgress
        if (resumeProgress == null) {
            hideResumeButtonGroup()
        } else {
            if (mResumeEpisode != null) {
                mResumeButton.text = "${getString(R.string.tv_detail_resume)}" + " " + "${mResumeEpisode?.title}"
            }
            showResumeButtonGroup()

            // Both values must be non-null. Example: second 600 and duration 2400 give 0.25, so
            // the bar shows 25; a zero duration yields a non-finite Double instead of an
            // exception.
            val second = resumeProgress.second!!.toDouble()
            val duration = resumeProgress.duration!!.toDouble()
            val percent = second / duration
            Timber.d("Setting progress to " + percent)
            Timber.d("Progress percent : " + percent * 100)
            mResumeProgressBar.progress = (percent * 100).toInt()
        }
    }

    /**
     * Besides swapping buttons, schedules auto-play clicks for a pending deep link or the
     * newest-episode flag.
     */
    private fun showResumeButtonGroup() {

        mResumeButton.visibility = View.VISIBLE
        mPlayFomStartButton.visibility = View.VISIBLE
        mPlayButton.visibility = View.GONE
        mResumeProgressBar.visibility = View.VISIBLE

        // The deep link flag is cleared only inside the runnable, so a click cancelled by onPause
        // leaves it set and the next load schedules it again.
        var shouldAutoplayDLink = DeferredDeepLink.shouldAutoPlay()
        if (shouldAutoplayDLink) {
            // The 200 ms delay lets the visibility and focus changes settle before the click
            // triggers onResumeButtonPressed.
            mAutoPlayHandler.postDelayed({
                DeferredDeepLink.clearAutoPlay()
                mResumeButton.callOnClick()
            }, 200)
        }
        if (shouldAutoPlayNewestEpisode) {
            Timber.d("Setting auto play newest")
            // Clearing the static flag inside the runnable stops later loads from auto-playing
            // again once this click has run.
            mAutoPlayHandler.postDelayed({
                shouldAutoPlayNewestEpisode = false
                mResumeButton.callOnClick()
            }, 200)
        }
    }

    /**
     * Hides the resume pair and resume bar and shows the single play button.
     */
    private fun hideResumeButtonGroup() {
        mResumeButton.visibility = View.GONE
        mPlayFomStartButton.visibility = View.GONE
        mPlayButton.visibility = View.VISIBLE
        mResumeProgressBar.visibility = View.GONE
    }

    /**
     * Shows the spinner and starts the chain that ends in the stream callbacks; both onResume and
     * the reload button come here.
     */
    private fun reloadAll() {
        isLoading = true
        showLoading()
        loadProfile()
    }

    private fun loginButtonPressed() {
        val intent = Intent(this, TVAuthWallActivity::class.java)
        startActivity(intent)
        SystemUtils.overrideTransition(this, R.anim.fade_in, R.anim.fade_out, false)
    }


    /**
     * Called only from the successful stream path; it also decides the unlimited panel and the
     * static starter tier flag.
     */
    private fun showButtonGroup() {
        runOnUiThread {
            mErrorPanel.visibility = View.INVISIBLE
            mProgressBar.visibility = View.INVISIBLE
            mButtonGroup.visibility = View.VISIBLE
            // Focus goes to resume when progress exists; determineResume runs after this, so
            // mResumeProgress may still hold a value from an earlier load at this point.
            if (mResumeProgress == null) {
                mPlayButton.requestFocus()
            } else {
                mResumeButton.requestFocus()
            }

            mStarterTierButton.visibility = View.GONE

            // For the STARTER tier the unlimited panel is shown only for series; any other tier,
            // including null, hides it.
            val packageTier = mProductElement?.member?.package_tier
            if (packageTier == "STARTER") {
                if (mProductElement?.kind == "series") {
                    mUnlimitedPanel.visibility = View.VISIBLE
                } else {
                    mUnlimitedPanel.visibility = View.GONE
                }
                isStarterTier = true
            } else {
                mUnlimitedPanel.visibility = View.GONE
                isStarterTier = false
            }
        }
    }

    /**
     * Hides both panels and shows the spinner; the stream callbacks switch it to buttons or an
     * error.
     */
    private fun showLoading() {
        runOnUiThread {
            mErrorPanel.visibility = View.INVISIBLE
            mProgressBar.visibility = View.VISIBLE
            mButtonGroup.visibility = View.INVISIBLE
        }
    }

    /**
     * Resets the message to the generic text, so callers that want a specific message set it after
     * this call.
     */
    private fun showErrorPanel() {
        runOnUiThread {
            mErrorPanel.visibility = View.VISIBLE
            mProgressBar.visibility = View.INVISIBLE
            mButtonGroup.visibility = View.INVISIBLE

            mSignInButton.visibility = View.GONE
            mBuyPackageButton.visibility = View.GONE
            // Focus goes to reload so the remote can retry at once.
            mErrorTextView.text = getString(R.string.tv_detail_error_cant_load)
            mReloadButton.requestFocus()
        }
    }

    /**
     * Plays from the beginning using the default stream; movies send episode id 0 and series the
     * first episode id.
     */
    private fun onPlayButtonPressed() {
        DataCache.clearHomeResponse()
        Timber.d("stream response : " + mStreamData)

        // Without a stream the player is not opened; a toast reports it instead.
        if (mStreamData == null) {
            Toast.makeText(this, "Error , no stream", Toast.LENGTH_SHORT).show()
            return
        }

        val streamDataJson = Gson().toJson(mStreamData)
        val streamMetaJson = Gson().toJson(mStreamMeta)

        // The player reads the product, stream and meta from these static cache fields, so they
        // must be set before startActivity.
        ProductElementCache.productElement = mProductElement

        val intent = Intent(this, TVPlayerActivity::class.java)
        intent.putExtra("kProductId", mProductId)
        // This is the first episode id, not the resume episode.
        intent.putExtra("kEpisodeId", mFirstEpisodeId)
        intent.putExtra("kMode", mProductElement?.kind)
        ProductElementCache.streamDataString = streamDataJson
        ProductElementCache.streamMetaString = streamMetaJson
        // Player title
        if (mProductElement?.kind.equals("movie", ignoreCase = false)) {
            // The movie check is case-sensitive here, so only "movie" uses the product title; any
            // other kind uses the first episode's title.
            intent.putExtra("kPlayingTitle", mProductElement?.title)
        } else {
            intent.putExtra("kPlayingTitle", mProductElement?.episodes?.get(0)?.title)
        }
        // The episode list goes to the player through a static JSON string, not an extra.
        if (mEpisodeList != null) {
            val episodeListJson = Gson().toJson(mEpisodeList)
            TVPlayerActivity.episodeElementListJsonString = episodeListJson
        }
        startActivity(intent)
        SystemUtils.overrideTransition(this, R.anim.fade_in, R.anim.fade_out, false)
    }

    /**
     * Opens the episode picker for a result; the chosen episode id comes back as the result code
     * in onActivityResult.
     */
    private fun onEpisodeListButtonPressed() {
        DataCache.clearHomeResponse()
        ProductElementCache.productElement = mProductElement

        val intent = Intent(this, TVPlayerEpisodeListActivity::class.java)
        intent.putExtra(TVPlayerEpisodeListActivity.kProductId, mProductId)
        // The value is cast to Serializable for putExtra, so a null package flag passes a null
        // extra.
        intent.putExtra(TVPlayerEpisodeListActivity.kActivePackage, mProductElement?.has_active_package as Serializable?)
        intent.putExtra(TVPlayerEpisodeListActivity.kPackageTier, mProductElement?.member?.package_tier)
        intent.putExtra(TVPlayerEpisodeListActivity.kMovieElementJson, mMovieElementJson)

        // The static refresh flag makes the episode screen reload its data when it opens.
        TVPlayerEpisodeListActivity.shouldRefresh = true
        startActivityForResult(intent, TVPlayerEpisodeListActivity.REQUEST_CODE)
        SystemUtils.overrideTransition(this, R.anim.fade_in, R.anim.fade_out, false)
        shouldReloadDetail = true
    }

    /**
     * A non-zero result from the episode picker is the episode id to play; returning from the
     * credits screen only arms a reload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // the result code carries the selected episode id
        if (requestCode == TVPlayerEpisodeListActivity.REQUEST_CODE && resultCode != 0) {
            Timber.d("We got back from episode list , selected episode id : $resultCode")
            shouldReloadDetail = true
            playEpisode(resultCode)
        }
        // Both checks can run; the request codes decide which branches apply.
        if (requestCode == TVProductDetailPeopleActivity.REQUEST_CODE) {
            shouldReloadDetail = true
        }

    }

    /**
     * Plays a chosen episode from the start, taking its streams from the local episode list rather
     * than making a new request.
     */
    private fun playEpisode(episodeId: Int) {
        var element: EpisodeElement? = null
        var episodeList = mEpisodeList
        if (episodeList == null || episodeList.size <= 0) {
            Toast.makeText(this, "Can't play episode , null or empty", Toast.LENGTH_SHORT).show()
            return
        }
        var streamData: StreamData? = null
        // The first episode with a matching id wins; with no match, streamData and element stay
        // null and the player is still started.
        for (episode: EpisodeElement in episodeList) {
            if (episode.id == episodeId) {
                streamData = episode.streams
                element = episode
                break
            }
        }
        // Serializes the episode's streams even if null, so the player must handle an empty stream
        // string.
        val streamDataJson = Gson().toJson(streamData)
        val streamMetaJson = Gson().toJson(mStreamMeta)

        ProductElementCache.productElement = mProductElement

        val intent = Intent(this, TVPlayerActivity::class.java)
        intent.putExtra("kProductId", mProductId)
        intent.putExtra("kEpisodeId", episodeId)
        intent.putExtra("kMode", mProductElement?.kind)
        ProductElementCache.streamDataString = streamDataJson
        ProductElementCache.streamMetaString = streamMetaJson
        // Player title : series use the selected episode title
        if (mProductElement?.kind.equals("movie", ignoreCase = false)) {
            intent.putExtra("kPlayingTitle", mProductElement?.title)
        } else {
            intent.putExtra("kPlayingTitle", element?.title)
        }
        if (mEpisodeList != null) {
            val episodeListJson = Gson().toJson(mEpisodeList)
            TVPlayerActivity.episodeElementListJsonString = episodeListJson
        }
        startActivity(intent)
        SystemUtils.overrideTransition(this, R.anim.fade_in, R.anim.fade_out, false)
    }

    /**
     * The related and sequel lists travel as JSON extras; a null list is serialized as well.
     */
    private fun onRelatedButtonPressed() {
        val intent = Intent(this, TVSubListActivity::class.java)
        intent.putExtra(TVSubListActivity.kModeRelatedList, true)
        intent.putExtra(TVSubListActivity.kBannerUrl, mBannerUrl)

        // Uses the list from the related request when it succeeded, or the one from the product
        // detail otherwise.
        val relatedListJson = Gson().toJson(mRelatedList)
        intent.putExtra(TVSubListActivity.kRelatedListJsonString, relatedListJson)
        intent.putExtra(TVSubListActivity.kCollectionListJsonString, Gson().toJson(mCollectionList))
        intent.putExtra(TVSubListActivity.kCollectionName, mProductElement?.title)
        startActivity(intent)
        SystemUtils.overrideTransition(this, R.anim.fade_in, R.anim.fade_out, false)
    }

    /**
     * Plays the chosen resume target at its stored position, falling back to the default stream
     * when the resume episode has none.
     */
    private fun onResumeButtonPressed() {
        DataCache.clearHomeResponse()
        Timber.d("resume Stream : " + mResumeStreamData)
        // The fallback is stored back into mResumeStreamData, so later presses reuse it without
        // checking again.
        if (mResumeStreamData == null) {
            Timber.d("resume stream is null , fallback to first episode")
            mResumeStreamData = mStreamData
        }
        if (mResumeStreamData == null) {
            Toast.makeText(this, "Error , no stream", Toast.LENGTH_SHORT).show()
            return
        }
        val streamDataJson = Gson().toJson(mResumeStreamData)
        val streamMetaJson = Gson().toJson(mStreamMeta)

        ProductElementCache.productElement = mProductElement

        val intent = Intent(this, TVPlayerActivity::class.java)
        intent.putExtra("kProductId", mProductId)
        intent.putExtra("kEpisodeId", mResumeEpisodeId)
        intent.putExtra("kMode", mProductElement?.kind)
        ProductElementCache.streamDataString = streamDataJson
        ProductElementCache.streamMetaString = streamMetaJson

        // Player title : series use the resume episode title
        if (mProductElement?.kind.equals("movie", ignoreCase = false)) {
            intent.putExtra("kPlayingTitle", mProductElement?.title)
        } else {
            intent.putExtra("kPlayingTitle", mResumeEpisode?.title)
        }

        if (mResumeProgress != null) {
            // Converts stored seconds to milliseconds. Example: 600 seconds gives 600000; a null
            // second becomes 0.
            val millis: Long = (mResumeProgress!!.second?.toLong()?:0) * 1000
            Timber.d("setting playback position to : {$millis}")
            intent.putExtra("kPlaybackPosition", millis)
        }


        if (mEpisodeList != null) {
            val episodeListJson = Gson().toJson(mEpisodeList)
            TVPlayerActivity.episodeElementListJsonString = episodeListJson
        }
        startActivity(intent)
        SystemUtils.overrideTransition(this, R.anim.fade_in, R.anim.fade_out, false)
    }

    /**
     * Shares the play button path, so it starts the first episode or the movie from 0, not the
     * resume episode.
     */
    private fun onPlayFromStartButtonPressed() {
        onPlayButtonPressed()
    }

    // auto streams use the audio / subtitle selector, others the language selector
    private fun onLanguageSelectButtonPressed() {
        // The audio and subtitle lists come from the first auto entry of the default stream only.
        if (hasAutoStream()) {

            val intent = Intent(this, TVPlayerAudioSubtitleSelectorActivity::class.java)

            // get(0) is safe here because hasAutoStream returned true only for a non-empty auto
            // list.
            val autoAudioList = mStreamData?.dash?.auto?.get(0)?.audios
            val autoSubtitleList = mStreamData?.dash?.auto?.get(0)?.subtitles

            TVPlayerAudioSubtitleSelectorActivity.autoAudioList = autoAudioList
            TVPlayerAudioSubtitleSelectorActivity.autoSubtitleList = autoSubtitleList
            // The selector reads its lists from static fields set just above, so they must be
            // assigned before this launch.
            startActivityForResult(intent, 91000)
            SystemUtils.overrideTransition(this, R.anim.fade_in, R.anim.fade_out, false)

        } else {
            // The JSON extra is added only when there is a stream, so the selector may open
            // without one.
            val intent = Intent(this, TVPlayerLanguageSelectorActivity::class.java)
            if (mStreamData != null) {
                val streamDataJson = Gson().toJson(mStreamData)
                intent.putExtra(TVPlayerLanguageSelectorActivity.kStreamDataJsonString, streamDataJson)
            }
            startActivityForResult(intent, TVPlayerLanguageSelectorActivity.REQUEST_CODE)
            SystemUtils.overrideTransition(this, R.anim.fade_in, R.anim.fade_out, false)
        }


    }

    /**
     * Passes the whole product as JSON in a static field; returning with this request code arms a
     * detail reload.
     */
    private fun onCredisInfoButtonPressed() {
        val intent = Intent(this, TVProductDetailPeopleActivity::class.java)
        intent.putExtra(TVProductDetailPeopleActivity.kBannerUrl, mBannerUrl)
        TVProductDetailPeopleActivity.productJsonString = Gson().toJson(mProductElement)
        startActivityForResult(intent, TVProductDetailPeopleActivity.REQUEST_CODE)
        SystemUtils.overrideTransition(this, R.anim.fade_in, R.anim.fade_out, false)
    }

    /**
     * Clears the cached favourite list first so other screens refetch after the change.
     */
    private fun toggleFavourite() {
        Timber.d("Toggleing favourite button")

        // The request chosen depends on the current local flag; the flag itself changes only in
        // the callbacks.
        DataCache.clearFavList()

        if (isFavourite) {
            requestUnsetFavourite()
        } else {
            requestSetFavourite()
        }
    }

    /**
     * Wrapped in runOnUiThread so the button text and icon update on the main thread whichever
     * thread calls it.
     */
    private fun updateFavouriteUI() {
        runOnUiThread {
            if (isFavourite) {
                mFavouriteButton.setText(R.string.tv_detail_favourited)
                mFavouriteButton.setCompoundDrawablesWithIntrinsicBounds( ContextCompat.getDrawable(this, R.drawable.baseline_star), null, null, null);
            } else {
                mFavouriteButton.setText(R.string.tv_detail_favourite)
                mFavouriteButton.setCompoundDrawablesWithIntrinsicBounds( ContextCompat.getDrawable(this, R.drawable.baseline_star_border), null, null, null);
            }
        }
    }

    private fun requestSetFavourite() {
        MonoMaxAPI.addFavorite(this,
            mProductId,
            ::requestSetFavouriteSuccess,
            ::requestSetFavouriteFailed)
    }

    /**
     * On success the local flag becomes favourited.
     */
    internal fun requestSetFavouriteSuccess() {
        runOnUiThread {
            Toast.makeText(this, "Favourite Saved", Toast.LENGTH_SHORT).show()
            isFavourite = true
            updateFavouriteUI()
        }
    }

    /**
     * A failed add sets the flag back to not favourited, matching the state before the toggle.
     */
    internal fun requestSetFavouriteFailed(error: String?) {
        runOnUiThread {
            Toast.makeText(this, "Favourite not saved : " + error, Toast.LENGTH_SHORT).show()
            isFavourite = false
            updateFavouriteUI()
        }
    }

    private fun requestUnsetFavourite() {
        MonoMaxAPI.deleteFavorite(this,
            mProductId,
            ::requestUnsetFavouriteSuccess,
            ::requestUnsetFavouriteFailed)
    }

    /**
     * On success the local flag becomes not favourited.
     */
    internal fun requestUnsetFavouriteSuccess() {
        runOnUiThread {
            Toast.makeText(this, "Favourite deleted", Toast.LENGTH_SHORT).show()
            isFavourite = false
            updateFavouriteUI()
        }
    }

    /**
     * A failed delete restores the favourited state the toggle started from.
     */
    internal fun requestUnsetFavouriteFailed(error: String?) {
        runOnUiThread {
            Toast.makeText(this, "Favourited delete failed : " + error, Toast.LENGTH_SHORT).show()
            isFavourite = true
            updateFavouriteUI()
        }
    }

    // check Audio Subtitle
    private fun hasAutoStream(): Boolean {
        // True only when the default stream has a non-null, non-empty auto list; a null dash or
        // auto field gives false.
        if (mStreamData == null) {
            return false
        }

        return mStreamData?.dash?.auto?.isEmpty() == false
    }

    /**
     * Builds the episode summary. Example: 8 available of 12 with new_ep_on set and 2 new episodes
     * gives "<updated_to> 8/12 <Episodes> 2 <updated_every><day>".
     */
    private fun renderSeriesEpisodeDetail(): String {
        var msg = ""
        if (getAvailableEpisodeCount() >= (mProductElement?.num_episodes ?: 0)) {
            msg += "${mProductElement?.num_episodes}" + " " + getString(R.string.Episodes)
        } else {
            // The available count appears here as digits so the detail callback can find and
            // highlight it.
            msg += "${getString(R.string.updated_to)} "  +
                    "${getAvailableEpisodeCount()}/" +
                    "${mProductElement?.num_episodes} " +
                    "${getString(R.string.Episodes)}"
            // The update schedule is appended only when new_ep_on is non-empty; the day name is
            // localized from that value.
            if (!mProductElement?.new_ep_on.isNullOrEmpty()) {
                msg += " ${(mProductElement?.num_new_ep).toString()}" +
                        " ${getString(R.string.new_episode_updated_every)}" +
                        Utils.getLocalizedDayOfWeek(this, mProductElement?.new_ep_on.toString())
            }
        }
        return msg
    }

    /**
     * Counts episodes whose availability status is exactly true; a null or empty list gives 0.
     */
    private fun getAvailableEpisodeCount(): Int {
        if (mProductElement?.episodes.isNullOrEmpty()) {
            return 0
        }
        var availableCount = 0
        // Reads the product's own list, the same list object that mEpisodeList holds.
        for (epsiode in mProductElement?.episodes!!) {
            if (epsiode?.availability?.status == true) {
                availableCount++
            }
        }
        return availableCount
    }

    /**
     * Limits the text view to [maxLine] lines and ends it with a highlighted "more" text.
     *
     * @param context Context
     * @param textView TextView
     * @param originalString text
     * @param maxLine max lines
     */
    private fun setCollapsableTextView(context: Context, textView: TextView, originalString: String, maxLine: Int) {
        // Read before the layout pass below, so it may differ from the count seen inside the
        // posted runnable.
        originalLineCount = textView.lineCount
        // Posted so the line count and layout are read after the view has been measured.
        textView.post(Runnable {
            var s = originalString
            if (textView.lineCount > maxLine) {
                // Index just past the last visible character on line maxLine. Example: maxLine 3
                // reads the visible end of line index 2.
                val lineEndIndex = textView.layout.getLineVisibleEnd(maxLine - 1)
                textView.maxLines = maxLine
                val overFlowText = "  " + context.getString(R.string.more)
                try {
                    // Cuts room for the suffix plus three dots; if the result is negative the
                    // substring throws, and the catch keeps the full text.
                    s = s.substring(0, lineEndIndex - overFlowText.length - 3) + "...$overFlowText"
                } catch (e: Exception) {

                }
                var spannableString = SpannableString(s)
                // The first occurrence of the "more" text gets the red span; -1 makes setSpan
                // throw, which the catch ignores.
                val startIndex = s.indexOf(context.getString(R.string.more))
                try {
                    spannableString.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(this, R.color.redColor)),
                        startIndex,
                        startIndex + context.getString(R.string.more).length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } catch (e: Exception) {

                }
                try {
                    textView.text = spannableString
                } catch (e: Exception) {

                }
            }
        })
    }

    /**
     * Shows the starter tier button and the unlimited panel together and hides all play buttons.
     */
    private fun showStarterTierButtonGroup() {
        runOnUiThread {
            mErrorPanel.visibility = View.INVISIBLE
            mProgressBar.visibility = View.INVISIBLE
            mButtonGroup.visibility = View.VISIBLE
            mPlayButton.visibility = View.GONE
            mResumeButton.visibility = View.GONE
            mPlayFomStartButton.visibility = View.GONE
            mStarterTierButton.visibility = View.VISIBLE
            mUnlimitedPanel.visibility = View.VISIBLE
        }
    }

    /**
     * First request in the load chain; success and failure both continue to the product detail.
     */
    private fun loadProfile() {
        Timber.d("Loading profile")
        MonoMaxAPI.getProfile(this, ::onLoadProfileSuccess, ::onLoadProfileFailed)
    }

    /**
     * The product detail request is sent before the add-on panel logic, so both run whatever the
     * profile contains.
     */
    internal fun onLoadProfileSuccess(profileElement: ProfileElement?) {
        if (this.isDestroyed || this.isFinishing) {
            return
        }

        Timber.d("on load profile success")
        mProfileElement = profileElement

        // Starting the detail request here keeps the load chain running even when the return paths
        // below skip the add-on panel.
        getProductDetail()

        mAddonRemainPanel.visibility = View.GONE

        val mainPackage = profileElement?.package_registered
        val addonList = profileElement?.extra_packages
        // The panel needs both a main package and at least one add-on; otherwise it stays hidden.
        if (mainPackage == null || addonList.isNullOrEmpty()) {
            Timber.d("main package is null , or no extra package , do not render special case ")
            return
        }
        var fastTrackPackageElement: ExtraPackagesElement? = null
        // Takes the first add-on whose package type is "unlimit_fasttrack", ignoring case.
        for (packageElement: ExtraPackagesElement? in addonList) {
            val packageType = packageElement?.packages?.type
            if (packageType.equals("unlimit_fasttrack", ignoreCase = true)) {
                fastTrackPackageElement = packageElement
                break
            }
        }

        Timber.d("unlimited fast track package : $fastTrackPackageElement")

        if (fastTrackPackageElement == null) {
            Timber.d("no unlimited fast track found , aborting ")
            return
        }

        // main package expired but fast track add-on still active
        if (mainPackage.is_expired == true && fastTrackPackageElement.is_expired == false) {
            // Only an explicit true for the main package and an explicit false for the add-on show
            // the panel; null values keep it hidden.
            mAddonRemainPanel.visibility = View.VISIBLE
            val unlimitedTextView: TextView = findViewById(R.id.tv_detail_unlimited_text_view)
            unlimitedTextView.text = getString(R.string.to_continue_watching)
            val renewTextView: TextView = findViewById(R.id.tv_detail_register_text_view)
            renewTextView.text = getString(R.string.renew_package)
            mStarterTierButton.visibility = View.GONE
            // Shows remaining days in parentheses, for example "(5 <days>)"; a missing expiry date
            // is passed as an empty string.
            mAddonRemainTextView.text = "(${Utils.daysUntilExpiresAt(fastTrackPackageElement.expires_at ?: "")} ${getString(R.string.days)})"
        } else {
            mAddonRemainPanel.visibility = View.GONE
        }
    }

    /**
     * A failed profile still loads the detail, so the screen works without profile data.
     */
    internal fun onLoadProfileFailed(code: Int, errorMessage: String?) {
        if (this.isDestroyed || this.isFinishing) {
            return
        }

        Timber.d("load profile failed , code ; $code ,message : $errorMessage")
        // continue without profile
        getProductDetail()
    }
}
