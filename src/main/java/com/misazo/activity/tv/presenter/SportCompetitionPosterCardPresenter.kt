/*
 * Shows competition cards and a clear-filter or see-more card in a Leanback row, and toggles each
 * competition in the current sub-profile's saved selection. onCreateViewHolder builds a focusable
 * SportHomeImageCardView and wraps it in the nested holder, whose init reads the shared companion
 * context set just before. onBindViewHolder branches on the item type: a CompetitionResponse gets
 * its logo, name, ring styling and click and focus listeners, while a String becomes a special
 * card. Competition clicks update CommonConfig.selectedCompetitionsByProfile, save it and then
 * call the delegate, and the ring drawn on bind, click and focus is read from that same
 * per-profile set.
 */
package com.misazo.activity.tv.presenter

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.leanback.widget.Presenter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.misazo.activity.R
import com.misazo.activity.util.ViewUtil
import com.misazo.data.config.CommonConfig
import com.misazo.sport.data.model.vod.CompetitionResponse
import com.misazo.sport.presentation.tv.presenter.SportHomeImageCardView

import timber.log.Timber

/**
 * width and height size every bound card; layoutType decides whether a competition card shows the
 * circular logo layout and joins the selection handling.
 */
class SportCompetitionPosterCardPresenter(
    var activity: Activity,
    var context: Context,
    var delegate: SportCompetitionPosterCardPresenterDelegate?,
    var width: Int,
    var height: Int,
    var layoutType: String?
) :
    Presenter() {
    companion object {
        /**
         * Shared by all instances. It holds the parent context only while a holder is being
         * created, which the holder's init reads.
         */
        private var mContext: Context? = null
        private const val TAG = "SportCompetitionPosterCardPresenter"
    }

    /**
     * mContext is set before the holder is built and cleared right after, so the holder's init
     * must run inside this call; a holder built anywhere else would find mContext null and throw
     * on the !! in its init.
     */
    override fun onCreateViewHolder(parent: ViewGroup): SportCompetitionPosterViewHolder {
        mContext = parent.context
        val cardView = SportHomeImageCardView(mContext!!)
        // Both focus flags are set so that D-pad and touch focus reach the card, and the focus
        // listeners set in onBindViewHolder react to either.
        cardView.isFocusable = true
        cardView.isFocusableInTouchMode = true
        val holder = SportCompetitionPosterViewHolder(cardView)
        mContext = null
        return holder
    }

    /**
     * Leanback reuses holders, so each branch sets the listeners and visibility it depends on; an
     * item that is neither a CompetitionResponse nor a String leaves the holder as its last bind
     * left it.
     */
    override fun onBindViewHolder(
        viewHolder: ViewHolder,
        item: Any?
    ) {
        Timber.d("Handle on sport item : $item")
        when (item) {
            is CompetitionResponse -> {
                Timber.d("Handle on CompetitionResponse $width, $height")
                val sportCompetitionPosterViewHolder =
                    viewHolder as SportCompetitionPosterViewHolder
                val convertedCompetition = item as CompetitionResponse
                sportCompetitionPosterViewHolder.competition =
                    convertedCompetition
                // The view-more area is hidden for every competition card, whatever layoutType is.
                sportCompetitionPosterViewHolder.cardView.viewMoreLinearLayout
                    .visibility = View.GONE
                val layoutParams = FrameLayout.LayoutParams(width, height)

                // Stays null unless layoutType is "competition"; in that case the square logo is
                // used for both the circular image and the main image.
                var logoImage: String? = null
                // equals on a nullable String is Kotlin's null-safe extension, so a null
                // layoutType skips this block without throwing.
                if (layoutType.equals("competition")) {
                    // If logoSquare is null, Kotlin's toString() gives the text "null" rather than
                    // a null model.
                    logoImage = convertedCompetition.logoSquare.toString()
                    sportCompetitionPosterViewHolder.cardView.competitionRelativeLayout
                        .visibility = View.VISIBLE
                    sportCompetitionPosterViewHolder.cardView.matchRelativeLayout.visibility =
                        View.GONE
                    Glide.with(activity!!)
                        .load(logoImage)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .error(R.drawable.no_image)
                        .into(sportCompetitionPosterViewHolder.cardView.circularImageView)
                    sportCompetitionPosterViewHolder.cardView.circularTextView.text = if(convertedCompetition.name == null) "" else convertedCompetition.name
                    // Shorten the name to two lines ending with an ellipsis
                    sportCompetitionPosterViewHolder.cardView.circularTextView.post {
                        // The post runs after layout, so lineCount and layout are measured. For a
                        // name that wraps to three or more lines, the text is cut at the visible
                        // end of the second line minus three characters, and the ellipsis is
                        // added. Example: if line two ends at index 40, the text becomes the first
                        // 37 characters plus "...".
                        if((viewHolder as SportCompetitionPosterViewHolder).cardView.circularTextView.lineCount > 2) {
                            try {
                                val ellipsis = "..."
                                val lineEnd: Int = (viewHolder as SportCompetitionPosterViewHolder).cardView.circularTextView.layout.getLineVisibleEnd(
                                    1
                                )
                                // substring throws if lineEnd is below 3 or past the name's
                                // length. The catch logs the error and leaves the full name in
                                // place.
                                val truncatedText: String = ((item as CompetitionResponse).name?.substring(0, lineEnd - ellipsis.length)) + ellipsis
                                (viewHolder as SportCompetitionPosterViewHolder).cardView.circularTextView.text = truncatedText
                            }catch (e: Exception) {
                                Timber.d("keyword error : " + e.localizedMessage)
                            }
                        }
                    }

                    // Draws the starting ring with 150f, gray_242424, black_3A3A3AF and 2. The
                    // selection check further down replaces it with the white width-4 ring if this
                    // competition is already selected.
                    ViewUtil.setStrokeRadiusForView(sportCompetitionPosterViewHolder.cardView.circularView, activity, 150f, R.color.gray_242424, R.color.black_3A3A3AF, 2)



                    // Each click toggles this competition's slug in the set kept for the current
                    // sub-profile and redraws the ring to match. It then saves CommonConfig and
                    // only after that calls the delegate, so the delegate sees the updated
                    // selection.
                    sportCompetitionPosterViewHolder.cardView.setOnClickListener {
                        val convertedProfileSelectedCompetitions = CommonConfig.selectedCompetitionsByProfile
                        val convertedProfileSelected = CommonConfig.selectedSubProfileId.toString()

                        // A profile with no entry gets an empty mutable set inserted into the
                        // shared map. This way the add below is recorded in CommonConfig and not
                        // in a detached set.
                        val getting = convertedProfileSelectedCompetitions[convertedProfileSelected]
                        val convertedGetting: MutableSet<String>
                        if (getting == null) {
                            convertedGetting = mutableSetOf()
                            convertedProfileSelectedCompetitions[convertedProfileSelected] = convertedGetting
                        } else {
                            convertedGetting = getting
                        }


                        // The selection is keyed by the slug as text, so two competitions with the
                        // same slug toggle together.
                        val convertedSlug = convertedCompetition.slug.toString()
                        // If the slug is not yet selected, it is added and the white width-4 ring
                        // is drawn. Otherwise it is removed and the grayTertiaryHover ring is
                        // drawn, which is the focused, unselected look the focus listener uses.
                        if (!convertedGetting.contains(convertedSlug)) {
                            convertedGetting.add(convertedSlug)
                            ViewUtil.setStrokeRadiusForView(
                                (viewHolder as SportCompetitionPosterViewHolder).cardView.circularView,
                                activity,
                                150f,
                                R.color.grayTertiaryHover,
                                R.color.white,
                                4
                            )
                        } else {
                            convertedGetting.remove(convertedSlug)
                            ViewUtil.setStrokeRadiusForView(
                                (viewHolder as SportCompetitionPosterViewHolder).cardView.circularView,
                                activity,
                                150f,
                                R.color.grayTertiaryHover,
                                R.color.black_3A3A3AF,
                                4
                            )
                        }
                        // Saving comes before the delegate call, so the stored selection already
                        // includes this click.
                        CommonConfig.savePersistence()
                        delegate?.onClickSelectCompetition(convertedCompetition)
                    }
                    // On bind, the same lookup picks the starting ring: a selected competition
                    // gets the white width-4 ring. The lookup also inserts an empty set for a
                    // profile that has none.
                    val convertedProfileSelectedCompetitions2 = CommonConfig.selectedCompetitionsByProfile
                    val convertedProfileSelected2 = CommonConfig.selectedSubProfileId.toString()
                    val getting2 = convertedProfileSelectedCompetitions2[convertedProfileSelected2]
                    var convertedGetting2: MutableSet<String>
                    if (getting2 == null) {
                        convertedGetting2 = mutableSetOf()
                        convertedProfileSelectedCompetitions2[convertedProfileSelected2] = convertedGetting2
                    } else {
                        convertedGetting2 = getting2
                    }
                    if(convertedGetting2.contains(convertedCompetition.slug.toString())) {
                        ViewUtil.setStrokeRadiusForView(
                            sportCompetitionPosterViewHolder.cardView.circularView,
                            activity,
                            150f,
                            R.color.grayTertiaryHover,
                            R.color.white,
                            4
                        )
                    }

                }
                // Runs for every competition card, whatever layoutType is. thumbnail(0.1f) first
                // loads the same model at 10% of the target size while the full image loads.
                Glide
                    .with(activity!!)
                    .load(logoImage)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .error(R.drawable.no_image)
                    .thumbnail(0.1f)
                    .into(sportCompetitionPosterViewHolder.cardView.mainImageView)
                // The card gets its activity and item. Its layoutType is always "competition"
                // here, while the presenter's own layoutType goes into sectionType.
                sportCompetitionPosterViewHolder.cardView.activity = activity
                sportCompetitionPosterViewHolder.cardView.competitionElement = convertedCompetition
                sportCompetitionPosterViewHolder.cardView.layoutType = "competition"
                sportCompetitionPosterViewHolder.cardView.sectionType = layoutType
                sportCompetitionPosterViewHolder.cardView.setLayoutParams(
                    layoutParams
                )

                // Gaining focus scales the card to 1.1 over 150 ms, and losing focus scales it
                // back to 1.0. A selected competition keeps the white width-4 ring either way. An
                // unselected one switches between grayTertiaryHover width 4 when focused and
                // gray_242424 width 2 when not.
                sportCompetitionPosterViewHolder.cardView.onFocusChangeListener =
                    View.OnFocusChangeListener { view, b ->
                        val convertedProfileSelectedCompetitions =
                            CommonConfig.selectedCompetitionsByProfile
                        val convertedProfileSelected =
                            CommonConfig.selectedSubProfileId.toString()

                        // The selection is read again at each focus change, so clicks made since
                        // bind are reflected in the ring.
                        val getting = convertedProfileSelectedCompetitions[convertedProfileSelected]
                        val convertedGetting: MutableSet<String>
                        if (getting == null) {
                            convertedGetting = mutableSetOf()
                            convertedProfileSelectedCompetitions[convertedProfileSelected] =
                                convertedGetting
                        } else {
                            convertedGetting = getting
                        }
                        val convertedSlug =
                            (item as CompetitionResponse).slug.toString()
                        if (b) {
                            Timber.d("focus on ")
                            if (convertedGetting.contains(convertedSlug)) {
                                ViewUtil.setStrokeRadiusForView(
                                    (viewHolder as SportCompetitionPosterViewHolder).cardView.circularView,
                                    activity,
                                    150f,
                                    R.color.grayTertiaryHover,
                                    R.color.white,
                                    4
                                )
                            } else {
                                ViewUtil.setStrokeRadiusForView(
                                    (viewHolder as SportCompetitionPosterViewHolder).cardView.circularView,
                                    activity,
                                    150f,
                                    R.color.grayTertiaryHover,
                                    R.color.black_3A3A3AF,
                                    4
                                )
                            }
                            (viewHolder as SportCompetitionPosterViewHolder).cardView.apply {
                                animate().scaleX(1.1f).scaleY(1.1f).setDuration(150).start()
                            }
                        } else {
                            if (convertedGetting.contains(convertedSlug)) {
                                ViewUtil.setStrokeRadiusForView(
                                    (viewHolder as SportCompetitionPosterViewHolder).cardView.circularView,
                                    activity,
                                    150f,
                                    R.color.grayTertiaryHover,
                                    R.color.white,
                                    4
                                )
                            } else {
                                ViewUtil.setStrokeRadiusForView(
                                    (viewHolder as SportCompetitionPosterViewHolder).cardView.circularView,
                                    activity,
                                    150f,
                                    R.color.gray_242424,
                                    R.color.black_3A3A3AF,
                                    2
                                )
                            }
                            (viewHolder as SportCompetitionPosterViewHolder).cardView.apply {
                                animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start()
                            }
                        }
                    }
            }

            is String -> {
                // A String item becomes a special card, and the String itself is stored as the
                // holder's contentType.
                val nextType = item as String
                val layoutViewHolder = viewHolder as SportCompetitionPosterViewHolder

                layoutViewHolder.contentType = nextType
                Timber.d("Handle on see more : $nextType")
                // isMore is set for every String item, including "clear_competition".
                layoutViewHolder.cardView.isMore = true
                layoutViewHolder.cardView.activity = activity
                val layoutParams = FrameLayout.LayoutParams(width, height)
                layoutViewHolder.cardView.setLayoutParams(
                    layoutParams
                )
                // Only "clear_competition" gets the clear-filter image, text and click listener.
                // Other strings get the more flag, size and focus handling, with any earlier
                // competition click, logo and name cleared.
                if (nextType == "clear_competition") {
                    layoutViewHolder.cardView.layoutType = "competition"
                    layoutViewHolder.cardView.competitionRelativeLayout.visibility =
                        View.VISIBLE
                    layoutViewHolder.cardView.matchRelativeLayout.visibility = View.GONE
                    // Uses the unfocused ring values, gray_242424 and width 2, the same values the
                    // focus listener below restores when focus is lost.
                    ViewUtil.setStrokeRadiusForView(layoutViewHolder.cardView.circularView, activity,
                        150f,
                        R.color.gray_242424,
                        R.color.black_3A3A3AF,
                        2
                    )
                    Glide.with(activity!!)
                        .load(R.drawable.baseline_remove_filter_80)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .error(R.drawable.no_image)
                        .into(layoutViewHolder.cardView.circularImageView)
                    layoutViewHolder.cardView.circularTextView.text = context!!.getString(R.string.clear_filter)
                    // The click goes only to the delegate; this card does not touch the selection
                    // map.
                    layoutViewHolder.cardView.setOnClickListener {
                        delegate?.onClickClearCompetition()
                    }
                } else {
                    layoutViewHolder.competition = null
                    layoutViewHolder.cardView.setOnClickListener(null)
                    // The pending Glide request is cancelled before the drawable is nulled, so a
                    // load that finishes late cannot put a previous competition's logo back.
                    Glide.with(activity).clear(layoutViewHolder.cardView.circularImageView)
                    layoutViewHolder.cardView.circularImageView.setImageDrawable(null)
                    layoutViewHolder.cardView.circularTextView.text = ""
                }

                // Unlike the competition listener, this ring ignores selection. Focused is
                // grayTertiaryHover width 4 and unfocused is gray_242424 width 2, with the same
                // 1.1 and 1.0 scale animation.
                layoutViewHolder.cardView.onFocusChangeListener =
                    View.OnFocusChangeListener { _, b ->
                        if (b) {
                            Timber.d("focus on ")

                            ViewUtil.setStrokeRadiusForView(layoutViewHolder.cardView.circularView, activity, 150f, R.color.grayTertiaryHover, R.color.black_3A3A3AF, 4)
                            layoutViewHolder.cardView.apply {
                                animate().scaleX(1.1f).scaleY(1.1f).setDuration(150).start()
                            }
                        } else {
                            ViewUtil.setStrokeRadiusForView(layoutViewHolder.cardView.circularView, activity, 150f, R.color.gray_242424, R.color.black_3A3A3AF, 2)
                            layoutViewHolder.cardView.apply {
                                animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start()
                            }
                        }
                    }
            }
        }
    }

    /**
     * Nothing is released on unbind; listeners and images stay until the next bind replaces them.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder) {}
    override fun onViewAttachedToWindow(holder: ViewHolder) {}
    override fun setOnClickListener(
        viewHolder: ViewHolder?,
        listener: View.OnClickListener?
    ) {
        super.setOnClickListener(viewHolder, listener)
    }

    /**
     * Must be built inside onCreateViewHolder, because init reads the companion mContext that
     * exists only during that call.
     */
    class SportCompetitionPosterViewHolder(view: View) :
        ViewHolder(view) {
        val cardView: SportHomeImageCardView
        val defaultCardImage: Drawable
        /**
         * competition is set by competition binds and cleared by String binds other than
         * "clear_competition". contentType holds the last String item.
         */
        var competition: CompetitionResponse? = null
        var contentType: String? = null

        init {
            // Throws ClassCastException for any other view type; onCreateViewHolder always passes
            // a SportHomeImageCardView.
            cardView = view as SportHomeImageCardView
            defaultCardImage = mContext!!.resources.getDrawable(R.drawable.tv_splash)
        }
    }
}
