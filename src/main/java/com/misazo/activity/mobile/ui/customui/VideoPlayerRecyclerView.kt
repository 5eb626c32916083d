/*
 * Plays one trailer at a time in a scrolling list, using a single shared ExoPlayer. When scrolling
 * stops, playVideo picks the most visible row, moves the player onto that row's PlayerView,
 * unbinds its neighbours and prepares an HLS or DASH source from the row's trailer link. Player
 * state callbacks show the progress bar while buffering and swap the thumbnail for video once
 * ready. Detaching the playing row unbinds it and pauses. setUpcomingResponse must run before any
 * trailer can be found, and releasePlayer is final because the player is built only in the
 * constructor.
 */
package com.misazo.activity.mobile.ui.customui

import android.content.Context
import android.graphics.Point
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.api.model.TrailerElement
import com.misazo.activity.api.model.UpcomingResponse
import com.misazo.activity.mobile.ui.adapter.MBUpcomingAdapter
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

import timber.log.Timber

class VideoPlayerRecyclerView : RecyclerView {

    /**
     * Starts at OFF, so trailers begin muted.
     */
    private enum class VolumeState {ON, OFF}

    // ui
    private var mThumbnail: ImageView? = null
    /**
     * These point at views of the row last bound by playVideo, and they keep pointing there until
     * the next successful bind.
     */
    private var mProgressBar: ProgressBar? = null
    private var mMuteButton: ImageButton? = null
    private var mUnMuteButton: ImageButton? = null
    /**
     * Compared with each detached child to spot the playing row leaving the window.
     */
    private var mViewHolderParent: View? = null
    private var mPlayerView: PlayerView? = null

    // vars
    private var mPlayer: SimpleExoPlayer? = null
    /**
     * Adapter position the player is bound to. -1 means none, which forces the next playVideo to
     * rebind.
     */
    private var mPlayPosition = -1
    /**
     * Set to the display width and used as a row's full video height when the row is cut off at
     * the top.
     */
    private var mVideoSurfaceDefaultHeight = 0
    private var mScreenDefaultHeight = 0
    private val mContext: Context
    private var mVolumeState: VolumeState = VolumeState.OFF
    /**
     * playVideo indexes its data by adapter position.
     */
    private var mUpcomingResponse: UpcomingResponse? = null

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        mContext = context
        // Read once here, in pixels. The shown code never refreshes it.
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val point = Point()
        display.getSize(point)
        mVideoSurfaceDefaultHeight = point.x
        mScreenDefaultHeight = point.y
        // The only player. Rows show it only while their PlayerView holds it through setPlayer.
        mPlayer = SimpleExoPlayer.Builder(context).build()

        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Rebinding happens once scrolling settles, not on every scrolled frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Timber.d("on scroll state changed : idle")

                    // playVideo hides the thumbnail again if the same row keeps playing or a new
                    // stream starts.
                    mThumbnail?.visibility = View.VISIBLE

                    // A positive direction checks downward scrolling, so false means the bottom is
                    // reached and the last row is chosen without measuring.
                    if (!recyclerView.canScrollVertically(20)) {
                        Timber.d("at end of list ")
                        playVideo(true)
                    } else {
                        Timber.d("can still scroll")
                        playVideo(false)
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })

        addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
            }

            override fun onChildViewDetachedFromWindow(view: View) {
                // Detaching any other row has no effect.
                if (mViewHolderParent != null && mViewHolderParent == view) {
                    resetVideoView(view)
                }
            }
        })

        mPlayer?.addListener(object : Player.Listener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                        Timber.d("onPlayerStateChanged: Buffering video.");
                        if (mProgressBar != null) {
                            mProgressBar?.visibility = View.VISIBLE;
                        }
                    }
                    Player.STATE_ENDED -> {
                        Timber.d("Video ended");
                        // With playWhenReady still true this restarts the trailer, so it loops.
                        mPlayer?.seekTo(0);
                    }
                    Player.STATE_READY -> {
                        Timber.d("player ready to play");
                        if (mProgressBar != null) {
                            mProgressBar?.visibility = View.GONE;
                        }
                        // The video replaces the thumbnail only once frames are ready, so the
                        // poster stays up while buffering.
                        addVideoView();
                    }
                    else -> {
                    }
                }
            }
        })
    }

    /**
     * Does nothing after releasePlayer.
     */
    private fun toggleVolume() {
        if (mPlayer != null) {
            if (mVolumeState == VolumeState.OFF) {
                Timber.d("togglePlaybackState: enabling volume.");
                setVolumeControl(VolumeState.ON);
            } else if (mVolumeState == VolumeState.ON) {
                Timber.d("togglePlaybackState: disabling volume.");
                setVolumeControl(VolumeState.OFF);
            }
        }
    }

    /**
     * The mute buttons are fetched per PlayerView, so the stored state is re-applied to the newly
     * bound row's buttons.
     */
    private fun applyVolume() {
        setVolumeControl(mVolumeState)
    }

    /**
     * The visible button is the one that switches state: muted shows the unmute button.
     */
    private fun setVolumeControl(state: VolumeState) {
        mVolumeState = state;
        if (state == VolumeState.OFF) {
            mPlayer?.setVolume(0f);
            mUnMuteButton?.visibility = View.VISIBLE
            mMuteButton?.visibility = View.GONE
        }
        else if (state == VolumeState.ON) {
            mPlayer?.setVolume(1f);
            mUnMuteButton?.visibility = View.GONE
            mMuteButton?.visibility = View.VISIBLE
        }
    }

    /**
     * Chooses a row, rebinds the shared player to it and starts its stream. It returns early if
     * the row is unchanged, has no trailer or isn't laid out.
     */
    public fun playVideo(isEndOfList: Boolean) {
        var targetPosition = -1
        if (!isEndOfList) {
            Timber.d("not end of list yet")
            // Assumes the layout manager is a LinearLayoutManager.
            val startPosition: Int = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            var endPosition: Int = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()

            // Only the first two visible rows compete. For example, first 3 and last 6 make
            // endPosition 4.
            if (endPosition - startPosition > 1) {
                endPosition = startPosition + 1
            }

            // something is wrong. return.
            if (startPosition < 0 || endPosition < 0) {
                return
            }

            // if there is more than 1 list-item on the screen
            if (startPosition != endPosition) {
                val startPositionVideoHeight: Int = getVisibleVideoSurfaceHeight(startPosition)
                val endPositionVideoHeight: Int = getVisibleVideoSurfaceHeight(endPosition)

                // The larger visible video area wins, and ties go to endPosition. For example, 300
                // px against 900 px picks endPosition.
                targetPosition = if (startPositionVideoHeight > endPositionVideoHeight) startPosition else endPosition
            } else {
                targetPosition = startPosition
            }
        } else {
            Timber.d("end of list calculation")
            // The last row of the data, or 0 when there is no data.
            targetPosition = mUpcomingResponse?.data?.let { it.size - 1 } ?: 0;
        }
        // No rebind for the same row. The thumbnail revealed on scroll idle is hidden again only
        // if the player is set to play.
        if (targetPosition == mPlayPosition) {
            Timber.d("video is already playing , returning")
            if (mPlayer?.playWhenReady == true) {
                mThumbnail?.visibility = View.GONE
            }
            return;
        }

        // Stored before the lookups, so a row without a trailer is not retried until the target
        // changes.
        mPlayPosition = targetPosition
        Timber.d("playVideo: target position: $targetPosition")

        val trailer: TrailerElement? = mUpcomingResponse?.data?.get(targetPosition)?.trailer

        if (trailer == null) {
            Timber.d("no trailer at target position , returning")
            // Stops the previous trailer playing under a row that has none.
            mPlayer?.pause();
            return;
        }

        // remove any old surface views from previously playing videos
        mPlayerView?.visibility = View.GONE

        // Null when the row at that position isn't laid out.
        val holder: MBUpcomingAdapter.MBUpcomingViewHolder? = (findViewHolderForAdapterPosition(targetPosition)) as MBUpcomingAdapter.MBUpcomingViewHolder?

        if (holder == null) {
            Timber.d("Holder is recycled at position : $targetPosition , returning")
            // Cleared so the next idle scroll retries this position.
            mPlayPosition = -1
            return;
        }

        // video holder
        mThumbnail = holder.thumbnailImageView
        mPlayerView = holder.trailerPlayerView
        mViewHolderParent = holder.itemView

        // The player leaves its old view here, and the neighbours below are unbound so they stop
        // showing it.
        mPlayerView?.setPlayer(mPlayer)
        mProgressBar = holder.progressBar

        // clear the holders next to the target
        val prevHolder = findViewHolderForAdapterPosition(targetPosition - 1) as MBUpcomingAdapter.MBUpcomingViewHolder?
        val nextHolder = findViewHolderForAdapterPosition(targetPosition + 1) as MBUpcomingAdapter.MBUpcomingViewHolder?
        prevHolder?.let {
            clearViewHolder(it)
        }
        nextHolder?.let {
            clearViewHolder(it)
        }

        // Controls appear automatically and hide after 3000 ms.
        mPlayerView?.controllerAutoShow = true
        mPlayerView?.controllerShowTimeoutMs = 3000

        // Hides player layout controls that the list doesn't use.
        mPlayerView?.findViewById<ImageButton>(R.id.exo_back_button)?.visibility = View.GONE
        mPlayerView?.findViewById<ImageView>(R.id.exo_live_icon)?.visibility = View.GONE

        // Looked up afresh in each newly bound PlayerView, so listeners and visibility follow the
        // current row.
        mMuteButton = mPlayerView?.findViewById<ImageButton>(R.id.exo_mute_button)
        mMuteButton?.setOnClickListener(OnClickListener {
            toggleVolume();
        });

        mUnMuteButton = mPlayerView?.findViewById<ImageButton>(R.id.exo_un_mute_button)
        mUnMuteButton?.setOnClickListener(OnClickListener {
            toggleVolume();
        });

        mPlayerView?.findViewById<ImageButton>(R.id.exo_full_screen)?.visibility = View.GONE
        mPlayerView?.findViewById<ImageButton>(R.id.exo_exit_full_screen)?.visibility = View.GONE

        mPlayerView?.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM)

        // Takes the first HLS auto stream. A null at any step skips playback.
        val streamUrl: String? = mUpcomingResponse?.data?.get(targetPosition)?.trailer?.streams?.hls?.auto?.firstOrNull()?.link

        Timber.d("Playing trailer url : $streamUrl")

        // Applied before prepare, so the new trailer starts at the stored volume.
        applyVolume()

        if (streamUrl != null) {
            Timber.d("Showing trailer")
            val videoUrl: Uri = Uri.parse(streamUrl)
            val videoSource = buildMediaSource(videoUrl)
            mPlayerView?.visibility = View.VISIBLE
            // Replaces whatever source the player had before.
            mPlayer?.prepare(videoSource)
            mPlayer?.playWhenReady = true
            mThumbnail?.visibility = View.GONE
            mThumbnail?.visibility = View.GONE
        } else {
            Timber.d("Media url is null , do nothing ")
        }
    }

    /**
     * Returns the visible region of the video surface on the screen.
     * if some is cut off, it will return less than the @videoSurfaceDefaultHeight
     */
    private fun getVisibleVideoSurfaceHeight(playPosition: Int): Int {
        // Index among the current children, counted from the first visible row.
        val at: Int = playPosition - (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        Timber.d("getVisibleVideoSurfaceHeight: at: $at")

        // With no child, 0 lets the other row win.
        val child: View = getChildAt(at) ?: return 0

        val location = IntArray(2)

        child.getLocationInWindow(location)

        // location[1] is the row's top in the window. A top of -200 with a default of 1080 gives
        // 880 visible. A top of 1500 on a 2340 px screen gives 840.
        return if (location[1] < 0) {
            location[1] + mVideoSurfaceDefaultHeight
        } else {
            mScreenDefaultHeight - location[1]
        }
    }

    private fun buildMediaSource(mUri: Uri): MediaSource {
        // The user agent comes from Config for every stream request.
        val userAgent = Config.getInstance(mContext).getUserAgent();
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(mContext, userAgent)
        val mediaSource: MediaSource
        // Any link containing "m3u8" gets HLS, and everything else is treated as DASH.
        if (mUri.toString().contains("m3u8")) {
            mediaSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(mUri))
        } else {
            mediaSource = DashMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(mUri))
        }
        return mediaSource
    }

    /**
     * Runs on each READY state, including after a seek or a resume reaches ready.
     */
    private fun addVideoView() {
        mPlayerView?.requestFocus()
        mPlayerView?.visibility = View.VISIBLE
        mPlayerView?.alpha = 1F
        mThumbnail?.visibility = View.GONE
    }

    /**
     * Finds the views by id inside the given item, because the fields may already belong to
     * another row.
     */
    private fun resetVideoView(view: View) {
        val playerView: PlayerView = view.findViewById(R.id.cell_mb_upcoming_trailer_view)
        val thumbnail: ImageView = view.findViewById(R.id.cell_mb_upcoming_poster_image_view)

        playerView.visibility = View.GONE;
        playerView.setPlayer(null);
        thumbnail.visibility = View.VISIBLE;

        // Forgets the position, so coming back to this row rebinds it.
        mPlayPosition = -1;
        mPlayer?.pause();

        Timber.d("resetting video view : $view , player view : $playerView , thumbnail : $thumbnail")
    }

    /**
     * Unlike resetVideoView, this leaves mPlayPosition and playback untouched.
     */
    private fun clearViewHolder(holder: MBUpcomingAdapter.MBUpcomingViewHolder) {
        val playerView: PlayerView = holder.trailerPlayerView
        val thumbnail: ImageView = holder.thumbnailImageView

        playerView.visibility = View.GONE;
        playerView.setPlayer(null);
        thumbnail.visibility = View.VISIBLE;

        Timber.d("resetting holder: $holder , holder : $holder, player view : $playerView , thumbnail : $thumbnail")
    }

    /**
     * mPlayer stays null afterwards, so playVideo binds a null player and the volume, resume and
     * pause calls do nothing.
     */
    fun releasePlayer() {
        if (mPlayer != null) {
            mPlayer?.release();
            mPlayer = null;
        }
        mViewHolderParent = null;
    }

    /**
     * Replacing the data doesn't reset mPlayPosition, so the same position is skipped until it
     * changes.
     */
    public fun setUpcomingResponse(upComingResponse: UpcomingResponse) {
        mUpcomingResponse = upComingResponse
    }

    /**
     * Only sets playWhenReady. The current binding stays.
     */
    public fun resumePlayer() {
        mPlayer?.playWhenReady = true
    }

    public fun pausePlayer() {
        mPlayer?.playWhenReady = false
    }
}
