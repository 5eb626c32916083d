/*
 * Shows a live TV screen made of a grid of channels fetched through MonoMaxAPI, an inline
 * ExoPlayer view that plays the chosen channel's HLS stream, and a collapsible program list for
 * that channel. A home request fills the grid and remembers the first channel. A channel tap, a
 * tab selection or a return from full screen then goes through playChannel, which drops any old
 * player, builds a new SimpleExoPlayer and requests that channel's programs. The player is
 * released on pause, stop and tab deselection, while mCurrentChannel keeps what to replay. A
 * failed home request swaps the channel panel for a login or package prompt, chosen by Config's
 * login state.
 */
package com.misazo.activity.mobile.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.LiveHomeChannel
import com.misazo.activity.api.model.LiveProgramElement
import com.misazo.activity.mobile.ui.activity.MBBuyPackageActivity
import com.misazo.activity.mobile.ui.activity.MBLiveFullScreenPlayerActivity
import com.misazo.activity.mobile.ui.activity.MBOnboardingActivity
import com.misazo.activity.mobile.ui.adapter.MBChannelProgramAdapter
import com.misazo.activity.mobile.ui.adapter.MBLiveAdapter
import com.misazo.activity.mobile.ui.adapter.MBLiveAdapterDelegate
import com.misazo.activity.util.ItemOffsetDecoration
import com.misazo.activity.util.MonoTracker
import com.misazo.activity.util.MonoTrackerAction
import com.misazo.activity.util.MonoTrackerCategory
import com.misazo.activity.util.ViewUtil
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import timber.log.Timber

/**
 * Acts as the MBLiveAdapterDelegate handed to MBLiveAdapter, so channel taps in the grid arrive
 * here through onChannelSelect.
 */
class MBLiveFragment : Fragment(), MBLiveAdapterDelegate {
    val TAG = "MBLiveFragment"
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mPlayerView: PlayerView
    /**
     * Holds the channel last passed to playChannel, or else the first channel of a successful
     * load; onTabSelected replays it and enterFullScreen sends its id.
     */
    private var mCurrentChannel: LiveHomeChannel? = null
    /**
     * Volume saved by mute and put back by unMute; it carries across player rebuilds because each
     * new player is created fresh.
     */
    private var mCurrentVolume = 0f
    private var mChannelNameTextView: TextView? = null
    /**
     * True while the program list is expanded; toggleProgram flips it and drives the indicator's
     * rotation direction from it.
     */
    private var isProgramVisible = false
    private var mChannelProgramRecyclerView: RecyclerView? = null
    private lateinit var mExpandIndicatorImageView: ImageView
    /**
     * These controller buttons stay null until the first playChannel call, and a null mMuteButton
     * is what triggers the one-time lookup there.
     */
    private var mMuteButton: ImageButton? = null
    private var mUnMuteButton: ImageButton? = null
    private var mFullScreenButton: ImageButton? = null
    private var mExitFullScreenButton: ImageButton? = null
    private var mSelectedChannelPosition = 0
    private lateinit var mChannelPanel: LinearLayout
    private lateinit var mNeedPackagePanel: LinearLayout
    private lateinit var mNeedPackageTextView: TextView
    private lateinit var mBuyPackageButton: Button

    private var mPlayer: SimpleExoPlayer? = null
    private var mCurrentUri: Uri? = null
    private var mChannelAdapter: MBLiveAdapter? = null
    /**
     * Set only after a successful home response, so onResume skips refetching after that, while
     * failed requests leave it false and every resume retries.
     */
    private var isAlreadyLoad = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_mb_live, container, false)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        mSwipeRefreshLayout = view.findViewById(R.id.mb_live_swipe_refresh_layout)
        // Pull-to-refresh refetches even when isAlreadyLoad is already true.
        mSwipeRefreshLayout.setOnRefreshListener {
            ViewUtil.performHapticOnActivity(requireActivity())
            getLiveTVHome()
        }
        mRecyclerView = view.findViewById(R.id.mb_live_recycler_view)
        mRecyclerView.layoutManager = GridLayoutManager(activity, 4)
        mRecyclerView.addItemDecoration(ItemOffsetDecoration(requireContext(), R.dimen.margin_padding_size_small))
        mPlayerView = view.findViewById(R.id.mb_live_player_view)
        mChannelNameTextView = view.findViewById(R.id.mb_live_channel_name_text_view)
        mChannelNameTextView?.setOnClickListener {
            toggleProgram()
        }
        mChannelProgramRecyclerView = view.findViewById(R.id.cell_mb_live_channel_program_recycler_view)
        mChannelProgramRecyclerView?.layoutManager = LinearLayoutManager(requireActivity())
        mExpandIndicatorImageView = view.findViewById(R.id.mb_live_expand_indicator_image_view)
        mExpandIndicatorImageView.setOnClickListener {
            toggleProgram()
        }
        mChannelPanel = view.findViewById(R.id.mb_live_channel_panel)
        mNeedPackagePanel = view.findViewById(R.id.mb_live_need_package_panel)
        mNeedPackageTextView = view.findViewById(R.id.mb_live_need_package_text_view)
        mBuyPackageButton = view.findViewById(R.id.mb_live_buy_package_button)
        // The channel panel is the default state; only a failed home request replaces it.
        showChannelPanel()
    }

    private fun showChannelPanel() {
        mChannelPanel.visibility = View.VISIBLE
        mNeedPackagePanel.visibility = View.GONE
    }

    private fun showNeedPackagePanel() {
        mNeedPackagePanel.visibility = View.VISIBLE
        mChannelPanel.visibility = View.GONE
        mBuyPackageButton.text = getString(R.string.need_subscription_package)
        mNeedPackageTextView.text = getString(R.string.need_subscription_package)
        // The listener is replaced on each call, so the button's target follows whichever prompt
        // panel was shown last.
        mBuyPackageButton.setOnClickListener {
            val intent = Intent(requireActivity(), MBBuyPackageActivity::class.java)
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)
        }
    }

    private fun showNeedLoginPanel() {
        mNeedPackagePanel.visibility = View.VISIBLE
        mChannelPanel.visibility = View.GONE
        mBuyPackageButton.text = getString(R.string.login)
        mNeedPackageTextView.text = getString(R.string.need_login)
        mBuyPackageButton.setOnClickListener {
            val intent = Intent(requireActivity(), MBOnboardingActivity::class.java)
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)
        }
    }

    /**
     * Flips the expanded flag, animates the program list in or out, then turns the indicator about
     * its centre: 0 to 180 degrees when opening, 180 to 0 when closing.
     */
    private fun toggleProgram() {
        Timber.d("toggle program")
        isProgramVisible = !isProgramVisible
        mChannelProgramRecyclerView?.let {
            ViewUtil.animateVisibility(it, isProgramVisible)
        }
        val animationSet = AnimationSet(true)
        animationSet.interpolator = DecelerateInterpolator()
        // fillAfter keeps the final angle after the animation ends, so the arrow stays turned
        // while the list is open.
        animationSet.fillAfter = true
        animationSet.isFillEnabled = true
        val from = if (isProgramVisible) {
            0f
        } else {
            180f
        }
        val to = if (isProgramVisible) {
            180f
        } else {
            0f
        }
        val rotateAnimation = RotateAnimation(from, to,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation.duration = 300
        rotateAnimation.fillAfter = true
        animationSet.addAnimation(rotateAnimation)
        mExpandIndicatorImageView.startAnimation(animationSet)
    }

    /**
     * Does nothing until a load has set mCurrentChannel, because a successful response with an
     * empty list never sets it.
     */
    fun onTabSelected() {
        Timber.d("On tab selected")
        mCurrentChannel?.let {
            playChannel(it)
        }
    }

    fun onTabDeSelected() {
        Timber.d("on tab deselected")
        // Stops and frees the stream so a hidden tab keeps no decoder or network playback running.
        releasePlayer()
    }

    override fun onResume() {
        super.onResume()
        Timber.d("is already load = $isAlreadyLoad")
        // The first resume loads the channel list; later resumes after a success rely on the list
        // already shown.
        if (!isAlreadyLoad) {
            getLiveTVHome()
        }
    }

    override fun onStop() {
        super.onStop()
        // releasePlayer clears mPlayer, so running it in both onPause and onStop leaves the second
        // call with nothing to do.
        releasePlayer()
    }

    override fun onPause() {
        super.onPause()
        releasePlayer()
    }

    /**
     * Returns early when the fragment is detached, since requireActivity would throw; the spinner
     * is turned on after the request has been issued.
     */
    private fun getLiveTVHome() {
        if (activity == null) {
            return
        }
        Timber.d("Getting live home()")
        MonoMaxAPI.getLiveTVHome(requireActivity(), ::onGetLiveTVHomeSuccess, ::onGetLiveTVHomeFailed)
        mSwipeRefreshLayout.isRefreshing = true
    }

    /**
     * Marks the data as loaded even when the list is null, and in that case the previous adapter
     * stays in place; nothing plays here until onTabSelected is called.
     */
    private fun onGetLiveTVHomeSuccess(channels: List<LiveHomeChannel>?) {
        if (activity == null) {
            return
        }
        showChannelPanel()
        mSwipeRefreshLayout.isRefreshing = false
        isAlreadyLoad = true
        Timber.d("Get live tv home success , channels : $channels")
        if (channels == null) {
            Timber.d("channel is null , aborting")
            return
        }
        mChannelAdapter = MBLiveAdapter(channels, this)
        mRecyclerView.adapter = mChannelAdapter
        // Remember the first channel so it plays when the tab is selected
        if (channels.isNotEmpty()) {
            mCurrentChannel = channels[0]
        }
    }

    /**
     * A failure is read as missing access: a logged-in user is sent to buy a package, and anyone
     * else is sent to log in.
     */
    private fun onGetLiveTVHomeFailed(code: Int, message: String?) {
        if (activity == null) {
            return
        }
        mSwipeRefreshLayout.isRefreshing = false
        Timber.tag(TAG).d("get live tv home failed , code : $code , message : $message")
        if (Config.instanceRef.isLogIn()) {
            showNeedPackagePanel()
        } else {
            showNeedLoginPanel()
        }
    }

    override fun onChannelSelect(channel: LiveHomeChannel, selectedPosition: Int) {
        Timber.d("on channel select : $channel")
        // Playback starts first; then the whole grid is rebound so the adapter can move its
        // highlight to selectedPosition.
        playChannel(channel)
        // Update UI
        mSelectedChannelPosition = selectedPosition
        mChannelAdapter?.selectedPosition = selectedPosition
        mChannelAdapter?.notifyDataSetChanged()
        // Collapses an open program list, because playChannel has just started loading the program
        // list for the new channel.
        if (isProgramVisible) {
            toggleProgram()
        }
    }

    private fun playChannel(channel: LiveHomeChannel) {
        // Releases the previous player first so that at most one SimpleExoPlayer exists at a time.
        releasePlayer()
        mCurrentChannel = channel
        mChannelNameTextView?.text = channel.title
        // Log Live TV Watched
        try {
            // Tracking sits in its own try block, so a logging failure never stops the channel
            // from playing.
            val monoTrackerLabel = channel.id.toString()
            Timber.d("Logging live tv watch , channel id : $monoTrackerLabel")
            MonoTracker.log(requireActivity(), MonoTrackerCategory.Player, MonoTrackerAction.LiveTVWatched, monoTrackerLabel)
        } catch (e : Exception) {
            Timber.d("Error while logging live tv watched")
        }
        // Programs are requested before the stream check, so the list and title update even for a
        // channel with no playable link.
        getProgramForChannelID(channel.id)
        Timber.d("Playing channel :  $channel")
        mPlayer = SimpleExoPlayer.Builder(requireContext()).build()
        mPlayerView.player = mPlayer
        mPlayerView.controllerAutoShow = false
        // Once shown, the controls hide again after two seconds.
        mPlayerView.controllerShowTimeoutMs = 2000
        // Controller buttons are looked up and wired only once
        if (mMuteButton == null) {
            mMuteButton = mPlayerView.findViewById<ImageButton?>(R.id.exo_mute_button)
            mMuteButton?.setOnClickListener {
                mute()
            }
            mUnMuteButton = mPlayerView.findViewById<ImageButton?>(R.id.exo_un_mute_button)
            mUnMuteButton?.setOnClickListener {
                unMute()
            }
            // A new screen starts unmuted, so only the mute button is visible.
            mUnMuteButton?.visibility = View.GONE
            mFullScreenButton = mPlayerView.findViewById<ImageButton?>(R.id.exo_full_screen)
            mFullScreenButton?.setOnClickListener {
                enterFullScreen()
            }
            mExitFullScreenButton = mPlayerView.findViewById<ImageButton?>(R.id.exo_exit_full_screen)
            // The inline view hides the exit and back controls; only entering full screen applies
            // here.
            mExitFullScreenButton?.visibility = View.GONE
            mPlayerView.findViewById<ImageButton>(R.id.exo_back_button).visibility = View.GONE
        }

        // Only the default HLS link is used; if any part of that chain is null, the new player is
        // released and nothing plays, though the title and programs still change.
        val url = channel.streams?.hls?.default?.link
        if (url == null) {
            releasePlayer()
            return
        }
        val uri = Uri.parse(url)
        // Kept so enterFullScreen can hand the same stream to the full-screen activity.
        mCurrentUri = uri
        val mediaSource = buildMediaSource(uri)
        // Keep the muted state shown by the controls on the fresh player.
        if (mUnMuteButton?.visibility == View.VISIBLE) {
            // If the viewer muted the previous channel, the unmute button is still visible, so the
            // new player starts at volume 0 and unMute later restores the saved volume.
            mPlayer?.volume = 0f
        }
        // playWhenReady is set before prepare so playback begins as soon as enough of the stream
        // is buffered.
        mPlayer?.playWhenReady = true
        mPlayer?.prepare(mediaSource)
    }

    private fun releasePlayer() {
        mPlayer?.let {
            it.release()
            // Clearing the reference marks the player as gone, so repeated releases are harmless
            // and the next playChannel builds a fresh player.
            mPlayer = null
        }
    }

    private fun mute() {
        // With no player, the saved volume becomes 0f; with a player at volume 1.0, 1.0 is saved,
        // output drops to 0, and unMute later sets it back to 1.0.
        mCurrentVolume = mPlayer?.volume ?: 0f
        mPlayer?.volume = 0f
        mMuteButton?.visibility = View.GONE
        mUnMuteButton?.visibility = View.VISIBLE
    }

    private fun unMute() {
        mPlayer?.volume = mCurrentVolume
        mMuteButton?.visibility = View.VISIBLE
        mUnMuteButton?.visibility = View.GONE
    }

    private fun enterFullScreen() {
        // The full-screen activity gets the stream URL as a string and the channel id, and it is
        // started for a result so the return can be caught by request code 100.
        val intent = Intent(requireActivity(), MBLiveFullScreenPlayerActivity::class.java)
        Timber.d("Entering full screen url : $mCurrentUri")
        intent.putExtra(MBLiveFullScreenPlayerActivity.kStreamUrl, mCurrentUri.toString())
        intent.putExtra(MBLiveFullScreenPlayerActivity.kChanngelId, mCurrentChannel?.id)
        startActivityForResult(intent, 100)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Opening full screen pauses this fragment, which releases the inline player, so on return
        // the current channel is replayed through onTabSelected.
        if (requestCode == 100) {
            onTabSelected()
        }
    }

    private fun buildMediaSource(uri: Uri): MediaSource {
        // Every HLS request for the stream goes out with the user agent from Config.
        val userAgent = Config.getInstance(requireActivity()).userAgent
        val dataSourceFactory = DefaultDataSourceFactory(requireActivity(), userAgent)
        return HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri))
    }

    private fun getProgramForChannelID(channelID: Int) {
        Timber.d("Getting program for channel : $channelID")
        // Results come back through the two callbacks below, and both check for a detached
        // fragment before touching views.
        MonoMaxAPI.getLiveProgramForChannelID(channelID, requireContext(), ::onGetProgramSuccess, ::onGetProgramFailed)
    }

    private fun onGetProgramSuccess(programList: List<LiveProgramElement>?) {
        // A null list leaves the previous program adapter in place.
        if (activity == null || programList == null) {
            return
        }
        Timber.d("Get program success : $programList")
        val adapter = MBChannelProgramAdapter(programList)
        mChannelProgramRecyclerView?.adapter = adapter
    }

    private fun onGetProgramFailed(code: Int, message: String?) {
        if (activity == null) {
            return
        }
        Timber.d("Get program failed  , code : $code,  message : $message")
        // Clearing the adapter keeps an earlier channel's programs from appearing under the new
        // channel's title.
        mChannelProgramRecyclerView?.adapter = null
    }
}
