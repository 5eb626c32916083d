/*
 * Builds a TV poster card for the sport home screen by inflating one layout and caching its child
 * views, then restyles itself whenever its selection state changes. Callers set the data fields,
 * the activity and the optional background manager before selection happens. setSelected reads
 * them to ask the manager for a delayed background change on focus. For competition layouts, it
 * strokes the circular view according to whether the item's slug is in the current sub-profile's
 * set of selected competitions.
 */
package com.misazo.sport.presentation.tv.presenter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.misazo.data.config.CommonConfig
import com.misazo.sport.R
import com.misazo.sport.data.model.home.SportsHomeItem
import com.misazo.sport.data.model.vod.CompetitionResponse
import com.misazo.ui.util.ViewUtil

import timber.log.Timber

class SportHomeImageCardView(context: Context) : FrameLayout(context) {

    /**
     * Must be assigned before a competition card is selected or deselected, because the stroke
     * calls read it and an unassigned lateinit throws.
     */
    lateinit var activity: Activity

    lateinit var matchRelativeLayout: RelativeLayout
    lateinit var competitionRelativeLayout: RelativeLayout
    lateinit var mainImageView: ImageView
    lateinit var competitionTextView: TextView
    lateinit var nameTextView: TextView
    lateinit var timeTextView: TextView
    lateinit var liveTextView: TextView
    lateinit var startInTextView: TextView
    lateinit var vdoTimeTextView: TextView
    lateinit var viewMoreLinearLayout: LinearLayout
    lateinit var viewMoreImageView: ImageView
    lateinit var viewMoreTextView: TextView

    lateinit var circularView: View
    lateinit var circularImageView: ImageView
    lateinit var circularTextView: TextView
    lateinit var vipImageView: ImageView

    init {
        // Attaching to this FrameLayout makes the inflated views children of the card, which is
        // why the findViewById calls below resolve on this.
        LayoutInflater.from(context).inflate(R.layout.cell_tv_poster_sport_home_match, this, true)
        matchRelativeLayout = findViewById(R.id.call_tv_poster_match_relative_layout)
        competitionRelativeLayout = findViewById(R.id.call_tv_poster_competition_relative_layout)
        mainImageView = findViewById(R.id.cell_tv_poster_image_view)
        competitionTextView = findViewById(R.id.cell_tv_competition_text_view)
        nameTextView = findViewById(R.id.cell_tv_name_text_view)
        timeTextView = findViewById(R.id.cell_tv_time_text_view)
        liveTextView = findViewById(R.id.cell_tv_live_text_view)
        startInTextView = findViewById(R.id.cell_tv_start_in_text_view)
        vdoTimeTextView = findViewById(R.id.cell_tv_vod_time_text_view)
        viewMoreLinearLayout = findViewById(R.id.cell_tv_poster_viewmore_linear_layout)
        viewMoreImageView = findViewById(R.id.cell_tv_poster_viewmore_image_view)
        viewMoreTextView = findViewById(R.id.cell_tv_poster_viewmore_text_view)
        circularView = findViewById(R.id.cell_tv_poster_circular_view)
        circularImageView = findViewById(R.id.cell_tv_poster_circular_image_view)
        circularTextView = findViewById(R.id.cell_tv_poster_circular_title_text_view)
        vipImageView = findViewById(R.id.cell_tv_vip_image_view)
    }

    var sportElement: SportsHomeItem? = null
    var competitionElement: CompetitionResponse? = null
    var isMore: Boolean = false  // Whether this card is a "More" item
    var sectionTitle: String? = null
    var layoutType: String? = null
    var sectionType: String? = null
    /**
     * When null, selection triggers no background update and deselection has nothing to cancel.
     */
    var glideBackgroundSportHomeManager: GlideBackgroundSportHomeManager? = null

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        Timber.d("I got selected  : " + selected + " sport : " + sportElement)
        // Selected competitions are kept per sub-profile
        val selectedCompetitions = CommonConfig.selectedCompetitionsByProfile.getOrPut(CommonConfig.selectedSubProfileId.toString()) { mutableSetOf() }
        // A null element or slug becomes the string "null" here, so the set is searched for that
        // text rather than skipped.
        val slug = sportElement?.slug.toString()
        if (selected) {
            // The non-null assertions below require sportElement, sectionType and sectionTitle to
            // be set on every non-More card that has a manager; otherwise selection throws.
            if (glideBackgroundSportHomeManager != null && !isMore) {
                Timber.d("Calling on selected callback")
                glideBackgroundSportHomeManager?.updateBackgroundWithDelay(
                    sportElement!!,
                    sectionType!!,
                    sectionTitle!!
                )
            }
            // The match is case-sensitive, and a null layoutType compares unequal, so either case
            // takes the border-drawable branch.
            if (layoutType.equals("competition", ignoreCase = false)) {
                // Competition cards show focus only through the circular stroke, so the
                // rectangular border is cleared.
                background = null
                if (selectedCompetitions.contains(slug)) {

                    // The focused branches differ only in the second colour: white when the slug
                    // is already chosen, black_3A3A3AF when it is not.
                    ViewUtil.setStrokeRadiusForView(
                        circularView,
                        activity,
                        150f,
                        R.color.grayTertiaryHover,
                        R.color.white,
                        4
                    )
                } else {
                    ViewUtil.setStrokeRadiusForView(
                        circularView,
                        activity,
                        150f,
                        R.color.grayTertiaryHover,
                        R.color.black_3A3A3AF,
                        4
                    )

                }
            } else {
                background = ContextCompat.getDrawable(context, R.drawable.select_border)
            }
        } else {
            // This runs on every deselection, including More cards, which never start an update
            // above.
            glideBackgroundSportHomeManager?.cancelTimer()
            if (layoutType.equals("competition", ignoreCase = false)) {
                // A chosen competition keeps exactly the focused styling when it loses selection,
                // so it stays marked as chosen.
                if (selectedCompetitions.contains(slug)) {

                    ViewUtil.setStrokeRadiusForView(
                        circularView,
                        activity,
                        150f,
                        R.color.grayTertiaryHover,
                        R.color.white,
                        4
                    )
                } else {
                    // An unchosen competition drops back to gray_242424 with width 2, compared
                    // with grayTertiaryHover and width 4 while focused.
                    ViewUtil.setStrokeRadiusForView(
                        circularView,
                        activity,
                        150f,
                        R.color.gray_242424,
                        R.color.black_3A3A3AF,
                        2
                    )

                }
            } else {
                // Removes the select_border drawable that was set when this card gained focus.
                background = null
            }
        }
    }

}
