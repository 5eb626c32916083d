/*
 * Shows a TV screen of upcoming titles that a leanback BrowseSupportFragment hosts as its main
 * fragment. It fetches the list through MonoMaxAPI, puts one ListRow of poster cards into a
 * VerticalGridView, and fills the header text and background banner from the first item.
 * onCreateView binds the views, and onViewCreated then builds a GlideBackgroundUpcomingManager
 * from those views and this fragment and starts the load. Each card presenter gets that manager.
 * setupPlayer plays mTrailerUrl in the player view in place of the banner, and the banner comes
 * back when playback ends, on pause, or through showStaticBG. lastBannerUrl lives on the fragment
 * instance, so a recreated view can show the last banner again right away.
 */
package com.misazo.activity.tv.ui

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.VerticalGridView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.UpcomingData
import com.misazo.activity.api.model.UpcomingResponse
import com.misazo.activity.tv.customui.GlideBackgroundUpcomingManager
import com.misazo.activity.tv.presenter.GridItemPresenter
import com.misazo.activity.tv.presenter.MovieListRowPresenter
import com.misazo.activity.tv.presenter.UpcomingPosterCardPresenter
import com.misazo.activity.util.Utils
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

import jp.wasabeef.blurry.Blurry

import timber.log.Timber

/**
 * Provides mMainFragmentAdapter so a BrowseSupportFragment can host this fragment as its main
 * content.
 */
class TVUpcomingFragment : Fragment(), BrowseSupportFragment.MainFragmentAdapterProvider {

    /**
     * These lateinit views are assigned in onCreateView, and reading any of them before then
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mVerticalGridView: VerticalGridView
    lateinit var mLoadingProgressBar: ProgressBar
    lateinit var mConnotConnectLinearLayout: LinearLayout
    lateinit var mTitleTextView: TextView
    lateinit var mDescriptionTextView: TextView
    lateinit var mTypeTextView: TextView
    lateinit var mYearTextView: TextView
    lateinit var mDurationTextView: TextView
    lateinit var mComingTextView: TextView
    lateinit var mRetryButton: Button

    /**
     * The banner image and the player view fill the same area, and showTrailerView and
     * showStaticBG switch which one is visible.
     */
    private lateinit var mBackgroundBannerImageView: ImageView
    /**
     * setupPlayer sets this to true and releasePlayer sets it back to false.
     */
    var isTrailerPlaying = false

    private lateinit var mPlayerView: PlayerView
    /**
     * Non-null only between setupPlayer and the next releasePlayer.
     */
    private var mPlayer: SimpleExoPlayer? = null
    lateinit var mErrorCodeTextView: TextView


    /**
     * Guards loadFirstItemBannerOnce so the header is filled once per load; loadData resets it
     * before each network load.
     */
    var isLoadFirstItem = false

    /**
     * A constant that makes loadData choose between the generated rows of loadTestData and the
     * network feed.
     */
    val isTest = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Timber.d("on create view , saved instance : $savedInstanceState")
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_tv_upcoming, container, false)
        mVerticalGridView = view.findViewById(R.id.tv_upcoming_vertical_grid_view)
        mTitleTextView = view.findViewById(R.id.tv_upcoming_title_text_view)
        mDescriptionTextView = view.findViewById(R.id.tv_upcoming_description_text_view)
        mTypeTextView = view.findViewById(R.id.tv_upcoming_type_text_view)
        mYearTextView = view.findViewById(R.id.tv_upcoming_year_text_view)
        mDurationTextView = view.findViewById(R.id.tv_upcoming_duration_text_view)
        mComingTextView = view.findViewById(R.id.tv_upcoming_coming_text_view)
        mLoadingProgressBar = view.findViewById(R.id.tv_upcoming_loading_progress_bar)
        mBackgroundBannerImageView = view.findViewById(R.id.tv_upcoming_main_banner)
        mPlayerView = view.findViewById(R.id.tv_upcoming_trailer_player_view)

        mConnotConnectLinearLayout = view.findViewById(R.id.tv_cannot_connect_linear_layout)
        mRetryButton = view.findViewById(R.id.tv_retry_button)
        mErrorCodeTextView = view.findViewById(R.id.tv_code_message_text_view)

        mRetryButton.setOnClickListener { onRetryPressed() }


        // The grid layout is set here, before any adapter is attached to it.
        setupVerticalGridView()

        // On a first creation lastBannerUrl is still null, so nothing loads until the feed
        // arrives.
        restoreBanner()
        return view
    }


    private fun setupVerticalGridView() {
        // The focus key line sits at half the grid height with no pixel offset, and low-edge
        // alignment keeps the first rows at the top instead of pulling them to that line.
        mVerticalGridView.windowAlignment = VerticalGridView.WINDOW_ALIGN_LOW_EDGE
        mVerticalGridView.windowAlignmentOffset = 0
        mVerticalGridView.setWindowAlignmentOffsetPercent(50F)
        Timber.d("default spacing : ${mVerticalGridView.verticalSpacing}")
        // Spacing between rows is 20 pixels.
        mVerticalGridView.verticalSpacing = 20
        // With clipping off, focused cards can draw past the grid's bounds.
        mVerticalGridView.setClipChildren(false)


    }


    private fun restoreBanner() {

        Timber.d("restoreBanner()")
        if (lastBannerUrl == null) {
            Timber.d("last banner url is null ,returning")
            return
        }
        Timber.d("restoring last banner url")
        Glide.with(requireContext())
            .load(lastBannerUrl)
            .into(mBackgroundBannerImageView)

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("On Create , bundle is : $savedInstanceState")


    }

    var mContext: Context? = null
    var mGlideBackgroundManager: GlideBackgroundUpcomingManager? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Timber.d("Setting glide background manager attach to activity : ${this.activity} , title text view : $mTitleTextView")
        // The views from onCreateView must already be bound here. A new manager is made for each
        // view and dropped in onDestroyView.
        mGlideBackgroundManager = GlideBackgroundUpcomingManager(requireActivity(), this, mBackgroundBannerImageView ,mPlayerView, mTitleTextView, mDescriptionTextView, mTypeTextView, mYearTextView, mDurationTextView, mComingTextView)


        // Applies again the state that was stored, which defaults to true unless the host changed
        // it through the adapter.
        this.setEntranceTransitionState(mEntranceTransitionState)
        loadData()

    }

    override fun onResume() {
        super.onResume()
        try {
            // Removes any Blurry overlay from the root view; a null view makes the cast throw, and
            // that error is logged and ignored.
            Blurry.delete(this.view?.rootView as ViewGroup)
        }catch (e: Exception){
            Timber.e("Blurry error : $e")
        }

        this.activity
    }




    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the manager's pending work before the reference is cleared, so a late success
        // callback finds it null and returns.
        mGlideBackgroundManager?.cancelEveryting()
        mGlideBackgroundManager = null
    }

    private fun showLoading() {
        mLoadingProgressBar.visibility = View.VISIBLE
        mVerticalGridView.visibility = View.GONE
    }

    private fun hideLoading() {
        mLoadingProgressBar.visibility = View.GONE
        mVerticalGridView.visibility = View.VISIBLE
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }


    /**
     * Before each network load, isLoadFirstItem is reset so the first item of the new result fills
     * the header.
     */
    private fun loadData() {
        if (isTest == true) {
            loadTestData()
        } else {
            isLoadFirstItem = false
            loadUpcoming()
        }

    }

    /**
     * Builds 10 header rows of 10 string items each and needs mContext, which onAttach sets.
     */
    private fun loadTestData() {
        val rowPresenter = ListRowPresenter()
        val rowsAdapter = ArrayObjectAdapter(rowPresenter)

        for (i in 1..10) {
            val listRowAdapter = ArrayObjectAdapter(GridItemPresenter(mContext!!))
            for (j in 1..10) {
                listRowAdapter.add("Item $j")
            }
            val header = HeaderItem("Header$i")
            rowsAdapter.add(ListRow(i.toLong(), header, listRowAdapter))
        }
        val adapter = ItemBridgeAdapter(rowsAdapter)
        mVerticalGridView.adapter = adapter
    }



    /**
     * The grid stays hidden behind the progress bar until one of the two callbacks runs.
     */
    private fun loadUpcoming() {
        Timber.d("loading home feed")
        showLoading()
        MonoMaxAPI.getUpcoming(requireActivity(), this::onLoadUpcomingSuccess, this::onLoadUpcomingFailed)
    }

    private fun onLoadUpcomingSuccess(upcomingResponse: UpcomingResponse?) {
        Timber.d("Get home feed success")
        mConnotConnectLinearLayout.visibility = View.INVISIBLE
        // If the fragment has no activity, no context, or no manager, the callback returns before
        // hideLoading, and the progress bar stays on screen.
        var activity = if(getActivity() == null) {
            Timber.d("Get upcoming mContext : $mContext")
            return
        }else getActivity()
        if(mContext == null) {
            Timber.d("Get upcoming mContext : $mContext")
            return
        }
        // Null once the view is destroyed; onViewCreated loads again for the next view.
        val glideBackgroundManager = mGlideBackgroundManager ?: return
        hideLoading()
        val list = upcomingResponse?.data
        // A null or empty list only shows a toast, and the grid keeps whatever adapter it had.
        if (list == null || list.isEmpty()) {
            activity?.runOnUiThread {
                android.widget.Toast.makeText(activity, "Section list is null or empty", android.widget.Toast.LENGTH_SHORT).show()
            }
            return
        }

        val rowPresenter = MovieListRowPresenter()
        val rowsAdapter = ArrayObjectAdapter(rowPresenter)
            // All cards share one presenter, sized from the card dimensions and holding the
            // background manager.
            val listRowAdapter = ArrayObjectAdapter(UpcomingPosterCardPresenter(requireActivity(),
                resources.getDimensionPixelSize(R.dimen.tv_upcoming_card_width),
                resources.getDimensionPixelSize(R.dimen.tv_upcoming_card_height),
                glideBackgroundManager
            ))

        var firstElement: UpcomingData? = null
            for (data in list) {
                // Copies each item and replaces null fields with 0 or "", for example a null year
                // becomes 0 and shows as "0". trailer is passed on unchanged.
                val homeFeedData = UpcomingData(
                    data.id ?: 0,
                    data.title ?: "",
                    data.description ?: "",
                    data.kind ?: "",
                    data.year ?: 0,
                    data.rate ?: "",
                    data.updated ?: "",
                    data.poster ?: "",
                    data.banner ?: "",
                    data.promo ?: "",
                    data.url ?: "",
                    data.duration ?: 0,
                    data.num_episodes ?: 0,
                    data.trailer,
                    data.has_reminder ?: "",
                    data.start_at ?: ""
                )
                // Only the first item in list order is kept for the header.
                if(firstElement == null){
                    firstElement = homeFeedData
                }
                listRowAdapter.add(homeFeedData)
            }

        val header = HeaderItem(getString(R.string.Upcoming))
        // The whole feed becomes a single row with id 0.
        rowsAdapter.add(ListRow(0, header, listRowAdapter))


        val adapter = ItemBridgeAdapter(rowsAdapter)
        mVerticalGridView.adapter = adapter

        // Focus is requested after the adapter is set, so the D-pad lands on the new row.
        this.loadFirstItemBannerOnce(firstElement)
        mVerticalGridView.requestFocus()



    }

    /**
     * Shows the error panel with text such as "code : 500, message : null". hideLoading also makes
     * the grid visible behind it.
     */
    private fun onLoadUpcomingFailed(code: Int, message: String?) {
        Timber.d("Get home feed failed")
        mConnotConnectLinearLayout.visibility = View.VISIBLE
        mLoadingProgressBar.visibility = View.GONE
        mErrorCodeTextView.text = "code : $code, message : $message"
        hideLoading()
    }


    /**
     * Held by the fragment instance, not by its view, so it survives onDestroyView for
     * restoreBanner.
     */
    var lastBannerUrl: String? = null

    private fun loadFirstItemBannerOnce(firstElement: UpcomingData?){
        // context is null once the fragment is detached, and the view fields may then be stale.
        if(context == null){
            return
        }
        Timber.d("loadfiestItembanneronce()")
        if(isLoadFirstItem == true) {
            Timber.d("already load first item , returning")
            return
        }
        isLoadFirstItem = true
        if(firstElement == null){
            Timber.d("First item is null,  setting blank")
            mTitleTextView.text = ""
            mTypeTextView.text = ""
            mDescriptionTextView.text = ""

        }else{
            Timber.d("first item is NOT null , setting detail")

            // The formatted start date is shown as its first three space-separated parts
            var ss: Array<String>? = null
            val startAt = firstElement.start_at
            // Only the first three space-separated parts of the formatted start time are shown, so
            // a four-part result loses its last part, and fewer than three parts falls back to the
            // coming_soon text.
            if(startAt != null){
                val formatString = Utils.formatExpireDate(startAt)
                ss = formatString.split(" ").toTypedArray()
            }

            if(ss != null && ss.size >= 3){
                mComingTextView.text = "${getString(R.string.coming)} ${ss[0]} ${ss[1]} ${ss[2]}"
            }else{
                mComingTextView.text = "${getString(R.string.coming_soon)}"
            }
            mTitleTextView.text = firstElement.title
            mDescriptionTextView.text = firstElement.description
            // kind is compared without regard to case, and any other value, "" included, shows as
            // Series.
            mTypeTextView.text = getString(if (firstElement.kind.equals("movie", true)) R.string.Movie else R.string.Series)
            mYearTextView.text = "${firstElement.year}"
            // A duration of 95 shows as "95" followed by the minutes string.
            mDurationTextView.text = "${firstElement.duration} ${getString(R.string.minutes)}"
            // Shows the gradient placeholder while loading, cross-fades in the banner, and shows
            // black if loading fails.
            var builder = Glide.with(requireContext())
                .load(firstElement.banner)
                .centerCrop()
                .placeholder(R.drawable.left_to_right_black_gradient)
                .transition(DrawableTransitionOptions.withCrossFade())
                .error(R.color.black)
                builder.into(mBackgroundBannerImageView)

            lastBannerUrl = firstElement.banner
        }



    }

    /**
     * Stored only; onViewCreated passes it back to setEntranceTransitionState.
     */
    internal var mEntranceTransitionState = true


    fun setEntranceTransitionState(state: Boolean) {
        mEntranceTransitionState = state
    }

    /**
     * Always returns the single adapter created with the fragment.
     */
    override fun getMainFragmentAdapter(): BrowseSupportFragment.MainFragmentAdapter<*> {
        return mMainFragmentAdapter
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Returns if the fragment is not added, because requireActivity would throw. runOnUiThread
     * runs the block at once on the main thread and posts it from any other thread.
     */
    fun showStaticBG(){
        if(this.isAdded == false){
            return
        }
      requireActivity().runOnUiThread {
          mBackgroundBannerImageView.visibility = View.VISIBLE
          mPlayerView.visibility = View.GONE
          releasePlayer()
        }

    }

    /**
     * Does not change thread, so it must be called on the main thread.
     */
    fun showTrailerView(){
        mBackgroundBannerImageView.visibility = View.GONE
        mPlayerView.visibility = View.VISIBLE
    }


    internal val mMainFragmentAdapter = HomeUpcomingFragmentAdapterImpl(this)

    /**
     * Forwards the host's entrance-transition state to the fragment and turns off scaling, so the
     * browse host does not scale this fragment.
     */
    inner class HomeUpcomingFragmentAdapterImpl(fragment: TVUpcomingFragment) :
        BrowseSupportFragment.MainFragmentAdapter<TVUpcomingFragment>(fragment) {
        override fun setEntranceTransitionState(state: Boolean) {
            fragment.setEntranceTransitionState(state)
        }

        init {
            setScalingEnabled(false)
        }
    }

    val TAG = "TVUpcomingFragment"

    /**
     * Public and mutable, so a caller can set the stream before setupPlayer reads it.
     */
    var mTrailerUrl = "https://stream.example/streams/20210601/trailer.m3u8"
    /**
     * Releases any existing player first so only one instance plays, then switches to the player
     * view, builds and binds the new player, and prepares the stream.
     */
    fun setupPlayer(){
        releasePlayer()
        showTrailerView()
        isTrailerPlaying = true
        // player will be null once release method is called in onPause. So recreate it.
        mPlayer = SimpleExoPlayer.Builder(requireContext()).build()

        // Bind the player to the view.
        mPlayerView.setPlayer(mPlayer)
        //hide default controller i.e play, pause, etc
        mPlayerView.useController = false
        mPlayerView.controllerAutoShow = false
        mPlayerView.setControllerShowTimeoutMs(2000)

        mPlayer?.addListener(object :Player.Listener{
            override fun onPlayerStateChanged(
                playWhenReady: Boolean,
                playbackState: Int
            ) {
                // When playback ends, the banner comes back and showStaticBG releases the player.
                if(playbackState == Player.STATE_ENDED){
                    if(isAdded == false){
                        return
                    }
                    Timber.d("trailer ended, showing bg")
                    showStaticBG()
                }
            }
        })

        val uri = Uri.parse(mTrailerUrl)
        val mediaSource = buildMediaSource(uri)
        // With playWhenReady set before prepare, playback starts once enough of the stream is
        // buffered.
        mPlayer?.playWhenReady = true
        mPlayer?.prepare(mediaSource)

    }

    /**
     * Safe to call more than once, because a null player is skipped, and it always clears
     * isTrailerPlaying.
     */
    public fun releasePlayer(){
        if (mPlayer != null) {
            mPlayer?.release()
            mPlayer = null
        }
        isTrailerPlaying = false
    }

    /**
     * Picks HLS if "m3u8" appears anywhere in the URI string, query included, and otherwise DASH;
     * a .mpd URL therefore goes to DASH.
     */
    private fun buildMediaSource(uri: Uri): MediaSource {
        val userAgent =
            Config.getInstance(requireContext()).userAgent
        val dataSourceFactory =
            DefaultDataSourceFactory(requireContext(), userAgent)
        val uriString: String = uri.toString()

        return if ("m3u8" in uriString){
            HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri))
        }else {
            DashMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri))
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the manager's timer, then returns to the banner. releasePlayer is also called
        // directly, so the player is freed even if showStaticBG returns early because the fragment
        // is not added.
        mGlideBackgroundManager?.cancelTimer()
        showStaticBG()
        releasePlayer()
    }




    /**
     * Hides the error panel and reloads; loadUpcoming also calls showLoading, which hides the
     * grid.
     */
    private fun onRetryPressed() {
        mConnotConnectLinearLayout.visibility = View.INVISIBLE
        mLoadingProgressBar.visibility = View.VISIBLE


        loadUpcoming()
    }


        companion object {
        const val kGenreSelectRequestCode = 1112

    }


}
