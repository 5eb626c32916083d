/*
 * Binds episode cards in a Leanback row and decides what clicking each card does. The choices are
 * play the episode, show an upgrade dialog, open a fast-track buy or cannot-buy screen, or ask the
 * delegate to show a dialog. onBindViewHolder works in a fixed order: it resets the recycled card,
 * sets the click for package and tier, overrides it for unavailable episodes, then overrides it
 * again for fast-track tiers, so the last branch that runs decides the click. Before launching
 * screens, the click handlers write static fields on TVPlayerActivity, TVPlayerEpisodeListActivity
 * and ProductElementCache.
 */
package com.misazo.activity.tv.presenter

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.leanback.widget.Presenter
import com.bumptech.glide.Glide
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.api.model.EpisodeElement
import com.misazo.activity.tv.ui.TVFastTrackBuySingleEpisodeActivityMode
import com.misazo.activity.tv.ui.TVFastTrackCannotBuyActivity
import com.misazo.activity.tv.ui.TVFastTrackQRActivity
import com.misazo.activity.tv.ui.TVPlayerEpisodeListActivity
import com.misazo.activity.tv.ui.TVPlayerActivity
import com.misazo.activity.tv.ui.TVPlayerActivityMode
import com.misazo.activity.util.ProductDetailUtils
import com.misazo.activity.util.ProductElementCache
import com.misazo.activity.util.Utils
import com.misazo.data.network.model.ActionButtonData
import com.misazo.data.network.model.ActionData
import com.misazo.data.network.model.ErrorData
import com.misazo.ui.xml.TVMessageDialogFragment
import com.google.gson.Gson
import java.util.Date
import timber.log.Timber

/**
 * width and height size every inflated card (100 by 100 when not given).
 * episodeElementListJsonString is parsed on each bind and handed to the player. activePackage and
 * packageTier decide which lock and fast-track branches run.
 */
class EpisodePosterPresenter(
        var tvPlayerEpisodeListActivity: TVPlayerEpisodeListActivity,
        var context: Context,
        var episodePresenterDelegate: EpisodePosterPresenterDelegate?,
        var productId: Int,
        var episodeElementListJsonString: String?,
        var activePackage: Boolean?,
        var packageTier: String?,
        var mMovieElementJson: String?,
        var width: Int = 100,
        var height: Int = 100
) : Presenter() {

    /**
     * Looks up the card's child views once when the holder is created. episodeElement and
     * mEpisodeElementList are replaced on every bind, because Leanback reuses holders for other
     * items.
     */
    class EpisodePosterViewHolder(view: View): ViewHolder(view) {
        var episodeBackgroundImageView: ImageView
        var episodeBackgroundView: View
        var lockImageView: ImageView
        var episodeBuyPackage: TextView
        var episodeName: TextView
        /**
         * The two audio labels are nullable and only reached through safe calls, so a layout
         * without them still binds.
         */
        var episodeOriginalAudio: TextView?
        var episodeTHAudio: TextView?
        var episodeDurationTextView: TextView
        var episodeElement: EpisodeElement? = null
        var mEpisodeElementList: List<EpisodeElement>? = null
        var fastTrackBadgeImageView: ImageView
        /**
         * Keeps the badge's original background as a ConstantState, so each bind can rebuild a
         * fresh drawable after the future fast-track branch replaced it with a solid grey colour.
         */
        var fastTrackBadgeBackgroundState: Drawable.ConstantState?
        init {
            episodeBackgroundImageView = view.findViewById(R.id.cell_tv_episode_background_image_view)
            episodeBackgroundView = view.findViewById(R.id.cell_tv_episode_background_view)
            lockImageView = view.findViewById(R.id.cell_tv_episode_lock_image_view)
            episodeBuyPackage = view.findViewById(R.id.cell_tv_episode_buy_package_text_view)
            episodeName = view.findViewById(R.id.cell_tv_episode_name_text_view)
            episodeOriginalAudio = view.findViewById(R.id.cell_tv_episode_original_audio_text_view)
            episodeTHAudio = view.findViewById(R.id.cell_tv_episode_th_audio_text_view)
            episodeDurationTextView = view.findViewById(R.id.cell_tv_episode_duration_text_view)
            fastTrackBadgeImageView = view.findViewById(R.id.cell_tv_episode_fast_track_badge_image_view)
            fastTrackBadgeBackgroundState = fastTrackBadgeImageView.background?.constantState
        }
    }

    override fun onCreateViewHolder(
            parent: ViewGroup
    ): ViewHolder {
            // Inflated without a parent, so no layout params come from the XML root; they are set
            // just below instead.
            var view = LayoutInflater.from(parent.context).inflate(R.layout.cell_tv_poster_episode, null, false)

        view.layoutParams = ViewGroup.LayoutParams(width, height)
            // Focusable in both modes so D-pad navigation reaches the card and fires the focus
            // listener set in onBindViewHolder.
            view.isFocusable = true
            view.isFocusableInTouchMode = true
            return EpisodePosterViewHolder(view)
    }

    override fun onBindViewHolder(
            viewHolder: ViewHolder,
            item: Any?
    ) {

        // Both casts throw if the adapter hands this presenter any other item or holder type.
        val episodeElement = item as EpisodeElement
        viewHolder as EpisodePosterViewHolder
        viewHolder.episodeElement = episodeElement

        val myGson = Gson()
        // Parses the whole episode list on every bind. The JSON string must be non-null, since
        // Gson returns null for a null string and asList would then fail.
        val episodeElementArrayList = myGson.fromJson(episodeElementListJsonString, Array<EpisodeElement>::class.java)
        viewHolder.mEpisodeElementList = episodeElementArrayList.asList()

        val thumbnailURL = episodeElement.thumbnail
        Glide.with(context).load(thumbnailURL).into(viewHolder.episodeBackgroundImageView)
        val config = Config.getInstance(context)

        // Undoes what an earlier bind of this recycled card may have left: a visible badge, the
        // grey badge background from the future fast-track branch, or the visible "available on"
        // overlay.
        viewHolder.fastTrackBadgeImageView.visibility = View.GONE
        viewHolder.fastTrackBadgeImageView.background = viewHolder.fastTrackBadgeBackgroundState?.newDrawable()
        viewHolder.episodeBackgroundView?.visibility = View.GONE

        // Compared with true, so a null flag hides the label just like false.
        if (episodeElement.has_original_audio == true) {
            viewHolder.episodeOriginalAudio?.visibility = View.VISIBLE
        } else {
            viewHolder.episodeOriginalAudio?.visibility = View.GONE
        }

        if (episodeElement.has_th_audio == true) {
            viewHolder.episodeTHAudio?.visibility = View.VISIBLE
        } else {
            viewHolder.episodeTHAudio?.visibility = View.GONE
        }

        viewHolder.episodeName.text = episodeElement.title

        val minuteStr = context.getString(R.string.Minutes)
        // For example, a duration of 45 becomes "45 " followed by the localized minutes string.
        // The fast-track branch below reuses this value.
        val durationStr = episodeElement.duration.toString() + " " + minuteStr
        viewHolder.episodeDurationTextView.text = durationStr

//      Focus Listener
        viewHolder.view.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->

            when(hasFocus){
                true -> viewHolder.episodeBackgroundImageView.background = ContextCompat.getDrawable(context, R.drawable.border_orange)
                else -> viewHolder.episodeBackgroundImageView.background = ContextCompat.getDrawable(context, R.drawable.focus_border)
            }
        }

        // Base click choice: no active package, or an active package whose tier may not watch this
        // episode, shows the lock and the upgrade dialog. If activePackage or watch_tier_allowed
        // is null, no branch runs and the recycled card keeps its earlier lock visibility and
        // click listener.
        if (activePackage == false) {
            viewHolder.lockImageView.visibility = View.VISIBLE
            viewHolder.episodeBuyPackage.visibility = View.VISIBLE
            viewHolder.view.setOnClickListener {
                openBuyPackage()
            }
        } else if (activePackage == true && episodeElement.watch_tier_allowed == false) {
            viewHolder.lockImageView.visibility = View.VISIBLE
            viewHolder.episodeBuyPackage.visibility = View.VISIBLE
            viewHolder.view.setOnClickListener {
                openBuyPackage()
            }
        } else if (activePackage == true && episodeElement.watch_tier_allowed == true) {
            viewHolder.lockImageView.visibility = View.GONE
            viewHolder.episodeBuyPackage.visibility = View.GONE
            viewHolder.view.setOnClickListener {
                openEpisode(episodeElement)
            }
        }

        // Unavailable episodes replace the duration with "available on" plus the start date, hide
        // the lock, show the overlay and drop any click listener.
        if (episodeElement.availability?.status == false) {

            val availabilityStartRawStr = episodeElement.availability?.start
            // formatExpireDate output is split on spaces, and the code below indexes four tokens,
            // so the formatted date must contain at least four.
            val availabilityStartStr = availabilityStartRawStr?.let { Utils.formatExpireDate(it) }
            val availabilityStartStrArr =  availabilityStartStr?.split(" ")?.toTypedArray()
            var str = ""
            // Thai keeps the tokens A B C D in order; every other language gives "B A, C D",
            // swapping the first two and adding a comma.
            if (config.getSelectedLanguageElement().code == "th") {
                str = availabilityStartStrArr!![0] + " " + availabilityStartStrArr[1] + " " + availabilityStartStrArr[2] + " " + availabilityStartStrArr[3]
            } else {
                str = availabilityStartStrArr!![1] + " " + availabilityStartStrArr[0] + ", " + availabilityStartStrArr[2] + " " + availabilityStartStrArr[3]
            }

            viewHolder.lockImageView.visibility = View.GONE


            viewHolder.episodeBackgroundView.visibility = View.VISIBLE
            var durationStr = context.getString(R.string.available_on)+ " " + str
            viewHolder.episodeDurationTextView.text = durationStr
            // The card stays unclickable unless the fast-track branch below sets a new listener.
            viewHolder.view.setOnClickListener(null)
        }

        //Fast track handler
        var fastTrackStartAtDateStr = episodeElement.fasttrack?.start_at
        // A missing start_at leaves the date null, and then neither fast-track case matches.
        var fastTrackStartAtDate: Date? = if (fastTrackStartAtDateStr != null) {
            Utils.formatISO8601DateString(fastTrackStartAtDateStr)
        } else {
            null
        }

        val now = Date()

        Timber.d("episode list ep. : ${episodeElement.episode} fastTrackStartAtDate : ${fastTrackStartAtDate}, now : ${now}")
        Timber.d("episode : ${episodeElement.episode} , can_buy : ${episodeElement.fasttrack?.can_buy} , start date , ${fastTrackStartAtDate}")

        // Fast track is only offered for the MINI and JUMBO tiers, and only for episodes that are
        // not yet available.
        if (packageTier == "MINI" || packageTier == "JUMBO") {

            if (episodeElement.availability?.status == false) {

                // Fast track has started (start time at or before now): the badge is shown, the
                // overlay hidden, and the text goes back to the minutes string from above. The
                // durationStr set inside the availability block is out of scope here. The click
                // then opens the buy or cannot-buy flow.
                if ((fastTrackStartAtDate != null) && (fastTrackStartAtDate.compareTo(now) <= 0)) {
                    //Yes, this episode can start-buy now but unavailable for free
                    Timber.d("Render fast track cell for episode : ${episodeElement.episode}")

                    viewHolder.fastTrackBadgeImageView.visibility = View.VISIBLE
                    viewHolder.episodeBackgroundView?.visibility = View.GONE
                    viewHolder.episodeDurationTextView.text = durationStr

                    viewHolder.view.setOnClickListener {

                        openFastTrack(episodeElement)
                    }


                } else if ((fastTrackStartAtDate != null) && (fastTrackStartAtDate.compareTo(now) > 0)) {
                    Timber.d("Render fast track cell for episode : ${episodeElement.episode}")

                    viewHolder.fastTrackBadgeImageView.visibility = View.VISIBLE
                    viewHolder.fastTrackBadgeImageView.setBackgroundColor(ContextCompat.getColor(context, R.color.new_design_text_light_gray))
                    viewHolder.episodeBackgroundView?.visibility = View.VISIBLE

                    val availabilityStartRawStr = episodeElement.availability?.start
                    val availabilityStartStr = availabilityStartRawStr?.let { Utils.formatExpireDate(it) }
                    val availabilityStartStrArr =  availabilityStartStr?.split(" ")?.toTypedArray()

                    val fastTrackStartAtRawStr = episodeElement.fasttrack?.start_at
                    val fastTrackStartAtStr = fastTrackStartAtRawStr?.let { Utils.formatExpireDate(it) }
                    val fastTrackStartAtStrArr =  fastTrackStartAtStr?.split(" ")?.toTypedArray()

                    var availOnStrReplace = ""
                    var fastTrackAvailOnStrReplace = ""

                    // Both dates use the same token order as the availability text above, Thai
                    // keeping it and other languages swapping the first two tokens.
                    if (config.getSelectedLanguageElement().code == "th") {
                        availOnStrReplace = availabilityStartStrArr!![0] + " " + availabilityStartStrArr[1] + " " + availabilityStartStrArr[2] + " " + availabilityStartStrArr[3]
                        fastTrackAvailOnStrReplace = fastTrackStartAtStrArr!![0] + " " + fastTrackStartAtStrArr[1] + " " + fastTrackStartAtStrArr[2] + " " + fastTrackStartAtStrArr[3]

                    } else {
                        availOnStrReplace = availabilityStartStrArr!![1] + " " + availabilityStartStrArr[0] + ", " + availabilityStartStrArr[2] + " " + availabilityStartStrArr[3]
                        fastTrackAvailOnStrReplace = fastTrackStartAtStrArr!![1] + " " + fastTrackStartAtStrArr[0] + ", " + fastTrackStartAtStrArr[2] + " " + fastTrackStartAtStrArr[3]
                    }

                    // The dialog text stacks the patience line, the fast-track date and the
                    // scheduled free date, with a blank line before the scheduled part.
                    var fastTrackDialogStr = context.getString(R.string.patient) +
                            "\n" +
                            context.getString(R.string.fast_track_available_on) +
                            "\n" +
                            fastTrackAvailOnStrReplace +
                            "\n\n" +
                            context.getString(R.string.scheduled_on) +
                            "\n" +
                            availOnStrReplace

                    viewHolder.view.setOnClickListener {
                        episodePresenterDelegate?.onFastTrackDialog(fastTrackDialogStr)
                    }

                }

            } else {
                // The episode is available, so no fast-track badge is shown and the click from the
                // package check stays in place.
                Timber.d("Render future episode for episode : ${episodeElement.episode}")
                viewHolder.fastTrackBadgeImageView.visibility = View.GONE

            }

        } else {
            // Other tiers never get the badge. An unavailable episode here keeps the null click
            // set above.
            Timber.d("Render future episode for episode : ${episodeElement.episode}")
            viewHolder.fastTrackBadgeImageView.visibility = View.GONE

        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
    }

    /**
     * Serializes the episode's streams into ProductElementCache and stores the full list JSON on
     * TVPlayerActivity before starting it. The intent extras carry the product, the episode id,
     * the title and an optional resume position.
     */
    private fun openEpisode(
            episodeElement: EpisodeElement
    ) {
                Timber.d("Presenter delegate is null, starting activity")
                Timber.d("opening episode : ${episodeElement}")
                val intent = Intent(context, TVPlayerActivity::class.java)
                val streamData = episodeElement.streams

                var myGson = Gson()
                val streamDataString = myGson.toJson(streamData)
                ProductElementCache.streamDataString = streamDataString

                intent.putExtra("kMode", TVPlayerActivityMode.SerieMode)
                intent.putExtra("kProductId", productId)
                intent.putExtra("kEpisodeId", episodeElement.id)
                intent.putExtra("kPlayingTitle", episodeElement.title)

                TVPlayerActivity.episodeElementListJsonString = episodeElementListJsonString


                // A resume position is only passed when there is progress that ProductDetailUtils
                // does not report as ended. Seconds become milliseconds, for example 90 becomes
                // 90000.
                if (episodeElement.progress != null && ProductDetailUtils.isEnded(episodeElement.progress, null) != true) {
                    intent.putExtra("kPlaybackPosition", episodeElement.progress!!.second!!.toLong() * 1000)
                }
                context.startActivity(intent)
                // Cleared right after the player is launched.
                TVPlayerEpisodeListActivity.shouldRefresh = false
    }

    /**
     * Builds a message dialog with an upgrade button that carries a deep link and a not-interested
     * button with an empty link. It is shown on the list activity's support fragment manager,
     * which is why that activity is passed in besides context.
     */
    private fun openBuyPackage() {

        var errorActionBtn = ActionButtonData(context.getString(R.string.upgrade), "monomax://package_list?category_id=2")
        var notInterestedActionBtn = ActionButtonData(context.getString(R.string.dialog_not_interested), "")
        var errorMessage = ErrorData(0, context.getString(R.string.subscription_monomax), context.getString(R.string.upgrade_to_content), null, null, ActionData(errorActionBtn, notInterestedActionBtn))
        var upgradePackageDialog = TVMessageDialogFragment(null, false, errorMessage)
        upgradePackageDialog.show((tvPlayerEpisodeListActivity).supportFragmentManager, TVMessageDialogFragment::class.java.simpleName)
    }

    private fun openFastTrack(episodeElement: EpisodeElement) {
        // Only an explicit true opens the buy flow; false or null opens the cannot-buy screen.
        if (episodeElement.fasttrack?.can_buy == true) {

            openFastTrackBuy(episodeElement)

        } else {

            openFastTrackCannotBuy(episodeElement)
        }
    }

    private fun openFastTrackQrCode(episodeElement: EpisodeElement) {
        Timber.d("on fast track episode select : , product id : ${productId}")
        TVPlayerEpisodeListActivity.overrideSelectedIndex = getEpisodeIndex(episodeElement)

        var intent = Intent(context, TVFastTrackQRActivity::class.java)
        intent.putExtra("kEpisodeID", productId.toString())
        context.startActivity(intent)
    }

    /**
     * Stores the episode's list index statically, then opens the buy option screen with the movie
     * JSON and this episode as JSON in episode-list mode.
     */
    private fun openFastTrackBuy(episodeElement: EpisodeElement) {
        Timber.d("open fast track buy : ${episodeElement}")

        TVPlayerEpisodeListActivity.overrideSelectedIndex = getEpisodeIndex(episodeElement)

        var episodeString = Gson().toJson(episodeElement)
        Utils.openTVFastTrackBuyOptionSelectActivity(context, mMovieElementJson, episodeString,TVFastTrackBuySingleEpisodeActivityMode.EpisodeListMode)

    }

    /**
     * Chooses the cannot-buy message in this order: not logged in, then no active package (false
     * only), then a future fast-track start showing both dates, and otherwise the
     * must-buy-previous message. The chosen message goes to the cannot-buy screen as kMessage.
     */
    private fun openFastTrackCannotBuy(episodeElement: EpisodeElement) {
        Timber.d("Show cannot buy episode : ${episodeElement}")

        // 1. find which episode is selected index
        TVPlayerEpisodeListActivity.overrideSelectedIndex = getEpisodeIndex(episodeElement)

        val startAtDateStr = episodeElement.fasttrack?.start_at
        val startAtDate: Date? = if (startAtDateStr != null) {
            Utils.formatISO8601DateString(startAtDateStr)
        } else {
            null
        }

        val now = Date()
        Timber.d("start at str : ${startAtDateStr} ,start at date : ${startAtDate}")

        //Get message string here
        var message = ""
        // Reads the logged-in state from Config.getInstanceRef() instead of
        // Config.getInstance(context), which the bind step uses.
        val isLogIn = Config.getInstanceRef().isLogIn()

        if (isLogIn == false) {
            message = context.getString(R.string.need_login) ?: ""
        } else {
            if (activePackage == false) {
                message = context.getString(R.string.need_subscription_package) ?: ""
            } else {
                // 2. fast track start is now or start already, Put message "you must buy episode x before continue"
                //so check now date compare with start at date
                // If start date is still not arrive, we just show the date that start at
                if ((startAtDate != null) && (startAtDate.compareTo(now) > 0)) {
                    Timber.d("start date is not yet , show fast track start date ")
                    message = context.getString(R.string.fast_track_available_at) ?: ""
                    message += " \n"
                    // A missing date is passed to formatExpireDate as an empty string rather than
                    // skipped.
                    message += Utils.formatExpireDate(episodeElement.fasttrack?.start_at ?: "")
                    message += " \n\n"
                    message += context.getString(R.string.fast_track_normal_available_at)
                    message += " \n"
                    message += Utils.formatExpireDate(episodeElement.availability?.start ?: "")


                } else {
                    // start date is either now or already passed
                    Timber.d("start date is either now , or already passed, so it's previous episode not buy yet ")
                    // The episode label is the localized "episode" string joined with
                    // getEpisodeIndex, so episode 5 gives that string followed by 4.
                    message = context.getString(R.string.fasttrack_must_buy_previous_episode, context.getString(R.string.episode) + getEpisodeIndex(episodeElement))

                }
            }
        }

        val cannotBuyIntent = Intent(context, TVFastTrackCannotBuyActivity::class.java)
        cannotBuyIntent.putExtra("kMessage", message)

        // 3. launch activity
        context.startActivity(cannotBuyIntent)
    }

    private fun getEpisodeIndex(episodeElement: EpisodeElement): Int {
        // zero-based index of the episode, 0 when the episode number is missing
        var i: Int = 0
        // For example, episode 3 gives 2, while a null, zero or negative number gives 0, the same
        // as episode 1.
        if ((episodeElement.episode ?: 0) > 0) {
            episodeElement.episode?.let {
                i = it - 1
            }
        }
        return i
    }
}
