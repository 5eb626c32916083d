/*
 * Shows a list of upcoming titles from one UpcomingResponse. Each row gets a poster, a "coming"
 * date label, a localized kind, a description and a reminder bell. Tapping the bell changes the
 * icon at once and sends an add or delete request through MonoMaxAPI; the reply either stores the
 * new state on the item or binds the row again. The holder can also build an ExoPlayer for the
 * trailer URL, picking HLS or DASH from the URL. It shares mute state with MBProductDetailActivity
 * through a static flag.
 */
package com.misazo.activity.mobile.ui.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.UpcomingData
import com.misazo.activity.api.model.UpcomingResponse
import com.misazo.activity.mobile.ui.activity.MBProductDetailActivity
import com.misazo.activity.util.Utils
import com.facebook.FacebookSdk
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import timber.log.Timber

class MBUpcomingAdapter constructor(var delegate: MBUpcomingAdapterDelegate, val upcomingResponse: UpcomingResponse) : RecyclerView.Adapter<MBUpcomingAdapter.MBUpcomingViewHolder>() {

    override fun getItemCount(): Int {
        // A null data list gives zero rows, so the list shows empty instead of failing.
        return upcomingResponse.data?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MBUpcomingViewHolder {
        val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.cell_mb_upcoming, parent, false)
        return MBUpcomingViewHolder(itemView, delegate)
    }

    override fun onBindViewHolder(holder: MBUpcomingViewHolder, position: Int) {
        // Any exception during binding is only logged, so a recycled row keeps whatever its views
        // held before; a null item at a position is skipped in the same way.
        try {
            val item = upcomingResponse.data?.get(position)
            if (item != null) {
                holder.bindUpcomingItem(item)
            }
        } catch (e: Exception) {
            Timber.e("Bind failed at position :" + position)
        }
    }


    /**
     * Holds one row's views plus its reminder and player state; the reminder state is reset from
     * the item on every bind.
     */
    class MBUpcomingViewHolder constructor(itemView: View, var delegate: MBUpcomingAdapterDelegate) : RecyclerView.ViewHolder(itemView) {
        var thumbnailImageView: ImageView = itemView.findViewById(R.id.cell_mb_upcoming_poster_image_view)
        private val titleTextView: TextView = itemView.findViewById(R.id.cell_mb_upcoming_title_text_view)
        private val kindTextView: TextView = itemView.findViewById(R.id.cell_mb_upcoming_kind_text_view)
        private val dateTextView: TextView = itemView.findViewById(R.id.cell_mb_upcoming_date_text_view)
        private val detailTextView: TextView = itemView.findViewById(R.id.cell_mb_upcoming_detail_text_view)
        private val remindButton: TextView = itemView.findViewById(R.id.cell_mb_upcoming_remind_button)
        private val infoButton: TextView = itemView.findViewById(R.id.cell_mb_upcoming_info_button)
        var progressBar: ProgressBar = itemView.findViewById(R.id.mb_upcoming_progress_bar)
        var trailerPlayerView: PlayerView = itemView.findViewById(R.id.cell_mb_upcoming_trailer_view)

        /**
         * Mirrors the bound item's has_reminder and decides whether a bell tap deletes or adds the
         * reminder.
         */
        private var mIsRemind = false
        private var mPlayer: SimpleExoPlayer? = null
        /**
         * Volume saved by mute() and given back by unMute(); starts at full volume.
         */
        private var mCurrentVolume = 1.0f
        private var mMuteButton: ImageButton? = null
        private var mUnMuteButton: ImageButton? = null
        private var mTrailerUrl: String? = null

        fun bindUpcomingItem(upcomingData: UpcomingData) {

            // An empty stream list yields a null trailer URL, so the rest of this bind still runs.
            mTrailerUrl = upcomingData.trailer?.streams?.hls?.auto?.getOrNull(0)?.link

            thumbnailImageView.visibility = View.VISIBLE
            Glide.with(thumbnailImageView).load(upcomingData.promo).centerCrop().into(thumbnailImageView)


            val string_list: Array<String>?

            val start_at = upcomingData.start_at
            // With no start_at, or a formatted date of fewer than three space-separated words (say
            // two), the label falls back to coming_soon; with five words only the first three are
            // used.
            if (start_at != null) {
                string_list = Utils.formatExpireDate(start_at).split(" ").toTypedArray()
            } else {
                string_list = null
            }

            // The first three words of the formatted date are shown after the "coming" label
            if (string_list != null && string_list.size >= 3) {
                dateTextView.text = itemView.context.getString(R.string.coming) + " " + string_list[0] + " " + string_list[1] + " " + string_list[2]
            } else {
                dateTextView.text = itemView.context.getString(R.string.coming_soon)
            }

            titleTextView.text = upcomingData.title

            // A null kind is passed as an empty string, so the lookup always gets a non-null
            // value.
            kindTextView.text = Utils.getLocalizedKind(kindTextView.context, upcomingData.kind.orEmpty())
            detailTextView.text = upcomingData.description

            // has_reminder is a string, so only the exact value "true" counts as set; null or any
            // other text shows the empty bell.
            if (upcomingData.has_reminder == "true") {
                mIsRemind = true
                remindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bell_fill, 0, 0)
                // The color is read through FacebookSdk's application context, not the row's
                // context.
                remindButton.setTextColor(ContextCompat.getColor(FacebookSdk.getApplicationContext(), R.color.primaryColor))
            } else {
                mIsRemind = false
                remindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bell, 0, 0)
                remindButton.setTextColor(ContextCompat.getColor(FacebookSdk.getApplicationContext(), R.color.new_design_text_mid_gray))
            }

            // Listeners are set again on every bind, so a recycled holder always acts on the item
            // it currently shows.
            remindButton.setOnClickListener { onRemindButtonPressed(upcomingData) }
            infoButton.setOnClickListener {
                delegate.onInfoSelect(upcomingData)
            }

            itemView.setOnClickListener {
                delegate.onUpcomingClicked()
            }
        }

        private fun setupPlayer() {
            // The previous player is released first, so a holder keeps at most one player alive.
            releasePlayer()


            val mPlayerBuilder = SimpleExoPlayer.Builder(itemView.context).build()
            mPlayer = mPlayerBuilder
            trailerPlayerView.player = mPlayer
            trailerPlayerView.controllerAutoShow = true
            // Playback controls hide after 3000 ms without touch.
            trailerPlayerView.controllerShowTimeoutMs = 3000

            val backButton: ImageButton = trailerPlayerView.findViewById(R.id.exo_back_button)
            backButton.visibility = View.GONE
            val liveIcon: ImageView = trailerPlayerView.findViewById(R.id.exo_live_icon)
            liveIcon.visibility = View.GONE

            mMuteButton = trailerPlayerView.findViewById(R.id.exo_mute_button)
            mMuteButton?.setOnClickListener { mute() }
            mUnMuteButton = trailerPlayerView.findViewById(R.id.exo_un_mute_button)
            mUnMuteButton?.setOnClickListener { unMute() }

            val fullScreenButton: ImageButton = trailerPlayerView.findViewById(R.id.exo_full_screen)
            fullScreenButton.visibility = View.GONE
            val exitFullScreenButton: ImageButton = trailerPlayerView.findViewById(R.id.exo_exit_full_screen)
            exitFullScreenButton.visibility = View.GONE


            // The mute flag is static on MBProductDetailActivity, so a choice made in one place
            // sets the starting state of the next player.
            if (MBProductDetailActivity.isTrailerMuted) {
                mute()
            } else {
                unMute()
            }

            val uri = Uri.parse(mTrailerUrl)
            val mediaSource = buildMediaSource(uri)
            mPlayer?.playWhenReady = true
            mPlayer?.prepare(mediaSource)
        }

        private fun releasePlayer() {
            mPlayer?.release()
            mPlayer = null
        }


        private fun buildMediaSource(uri: Uri): MediaSource {
            val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(itemView.context, Config.getInstance(itemView.context).userAgent)
            // Any URL that contains "m3u8" anywhere, for example ".../index.m3u8?token=x", goes to
            // HLS; every other URL is handed to DASH.
            return if (uri.toString().contains("m3u8")) {
                HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri))
            } else {
                DashMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri))
            }
        }

        private fun mute() {
            MBProductDetailActivity.isTrailerMuted = true
            // Saves the volume before silencing, so unMute() can give the same level back.
            mCurrentVolume = mPlayer?.volume ?: 0.0f
            mPlayer?.volume = 0.0f
            mMuteButton?.visibility = View.GONE
            mUnMuteButton?.visibility = View.VISIBLE
        }

        private fun unMute() {
            // Clears the shared flag as well, so players set up later start with sound.
            MBProductDetailActivity.isTrailerMuted = false
            mPlayer?.volume = mCurrentVolume
            mMuteButton?.visibility = View.VISIBLE
            mUnMuteButton?.visibility = View.GONE
        }

        /**
         * Changes the bell before the server answers. A null id throws at the !! after the icon
         * has already changed, and no request is sent.
         */
        private fun onRemindButtonPressed(upcomingData: UpcomingData) {
            val id = upcomingData.id

            if (mIsRemind) {
                Timber.e("UnRemind : $id : $mIsRemind")
                // The empty bell shows at once, before the delete request completes.
                remindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bell, 0, 0)
                remindButton.setTextColor(ContextCompat.getColor(FacebookSdk.getApplicationContext(), R.color.new_design_text_mid_gray))
                MonoMaxAPI.deleteRemindUpcoming(
                    itemView.context,
                    id!!, {
                        // Success writes the new value onto the shared item, so later binds of
                        // this position show the reminder as removed.
                        upcomingData.has_reminder = "false"
                        Toast.makeText(itemView.context, R.string.mb_upcoming_remind_delete, Toast.LENGTH_SHORT).show()
                    },
                    { error ->
                        Toast.makeText(itemView.context, error, Toast.LENGTH_SHORT).show()
                        // On failure has_reminder is unchanged, so binding this position again
                        // restores the filled bell and sets mIsRemind back from the item.
                        bindingAdapter?.notifyItemChanged(bindingAdapterPosition)
                    }
                )
            } else {
                Timber.e("Remind : $id : $mIsRemind")
                // The filled bell shows at once, before the add request completes.
                remindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bell_fill, 0, 0)
                remindButton.setTextColor(ContextCompat.getColor(FacebookSdk.getApplicationContext(), R.color.primaryColor))
                MonoMaxAPI.addRemindUpcoming(
                    itemView.context,
                    id!!, {
                        // Success stores "true" on the item, so the row stays filled when it is
                        // recycled and bound again.
                        upcomingData.has_reminder = "true"
                        Toast.makeText(itemView.context, R.string.mb_upcoming_remind_add_to_remind, Toast.LENGTH_SHORT).show()
                    },
                    { error ->
                        Toast.makeText(itemView.context, error, Toast.LENGTH_SHORT).show()
                        // On failure the row is bound again from the unchanged item, which brings
                        // back the empty bell.
                        bindingAdapter?.notifyItemChanged(bindingAdapterPosition)
                    }
                )
            }
            // The flag flips as soon as a request is sent; the item keeps the new state once the
            // request succeeds, and a failed request binds the row again from the item.
            mIsRemind = !mIsRemind
        }

    }
}
